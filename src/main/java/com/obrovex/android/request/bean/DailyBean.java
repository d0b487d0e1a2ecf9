/*
 * One day's gold amount, with the date kept as text.
 */
package com.obrovex.android.request.bean;

public class DailyBean extends BaseBean {
    private String date;
    private float gold;

    public String getDate() {
        return date;
    }

    public float getGold() {
        return gold;
    }
}
