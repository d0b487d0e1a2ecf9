/*
 * One withdrawal: the amount as a float, and the date and status as Strings, each exposed only
 * through its getter.
 */
package com.obrovex.android.request.bean;

public class WithdrawRecordBean extends BaseBean {
    private float amount;
    private String date;
    private String status;

    public float getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
