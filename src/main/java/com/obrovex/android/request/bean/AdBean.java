/*
 * Ad payload holding an image address, a target link, and two callback addresses, one for clicks
 * and one for display.
 */
package com.obrovex.android.request.bean;

public class AdBean extends BaseBean {
    private String imgUrl;
    private String link;
    private String clickCallback;
    private String showCallback;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getClickCallback() {
        return clickCallback;
    }

    public String getShowCallback() {
        return showCallback;
    }
}
