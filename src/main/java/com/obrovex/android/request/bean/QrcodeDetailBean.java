/*
 * Holds one QR code's detail for a task: its name, image, sequence, price with a display text,
 * status with a display text, creation time, task link and share texts. Most values stay raw
 * Strings, with the price a float and the ownership flag an int read through isMyTask. As a
 * BaseBean it can be written to JSON, where keys follow the field names.
 */
package com.obrovex.android.request.bean;

public class QrcodeDetailBean extends BaseBean {
    private String taskDescription;
    private String qrcodeName;
    private String qrcodeImgUrl;
    private String qrcodeSeq;
    private String _id;
    /**
     * Numeric price; qrcodePriceDesc is stored separately and is never derived from this float
     * here.
     */
    private float qrcodePrice;
    /**
     * Status code kept as a String; qrcodeStatusDesc holds its display text, and nothing here maps
     * one to the other.
     */
    private String qrcodeStatus;
    private String taskUrl;
    private String qrcodePriceDesc;
    private String createdOn;
    private String qrcodeStatusDesc;
    private int isMyTask;
    private String shareTitle;
    private String shareDesc;
    private String shareLink;

    public String getQrcodeSeq() {
        return qrcodeSeq;
    }

    public void setQrcodeSeq(String qrcodeSeq) {
        this.qrcodeSeq = qrcodeSeq;
    }

    public String getQrcodeName() {
        return qrcodeName;
    }

    public void setQrcodeName(String qrcodeName) {
        this.qrcodeName = qrcodeName;
    }

    public float getQrcodePrice() {
        return qrcodePrice;
    }

    public void setQrcodePrice(float qrcodePrice) {
        this.qrcodePrice = qrcodePrice;
    }

    public String getQrcodeImgUrl() {
        return qrcodeImgUrl;
    }

    public void setQrcodeImgUrl(String qrcodeImgUrl) {
        this.qrcodeImgUrl = qrcodeImgUrl;
    }

    public String getQrcodeStatus() {
        return qrcodeStatus;
    }

    public void setQrcodeStatus(String qrcodeStatus) {
        this.qrcodeStatus = qrcodeStatus;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getQrcodePriceDesc() {
        return qrcodePriceDesc;
    }

    public void setQrcodePriceDesc(String qrcodePriceDesc) {
        this.qrcodePriceDesc = qrcodePriceDesc;
    }

    public String getQrcodeStatusDesc() {
        return qrcodeStatusDesc;
    }

    public void setQrcodeStatusDesc(String qrcodeStatusDesc) {
        this.qrcodeStatusDesc = qrcodeStatusDesc;
    }

    /**
     * True only when the flag equals 1; any other value, including the default 0, means false.
     */
    public boolean isMyTask() {
        return isMyTask == 1;
    }

    /**
     * Named after the boolean accessor but writes the int field, so callers pass 1 for isMyTask to
     * return true.
     */
    public void setMyTask(int myTask) {
        isMyTask = myTask;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }
}
