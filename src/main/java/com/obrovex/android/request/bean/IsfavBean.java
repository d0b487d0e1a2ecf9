/*
 * Holds the favourite flag as a raw int, and callers compare it themselves.
 */
package com.obrovex.android.request.bean;

public class IsfavBean extends BaseBean {
    private int isfav;

    public int getIsfav() {
        return isfav;
    }
}
