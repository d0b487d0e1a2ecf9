/*
 * Server reply envelope with status code rc, message rm, payload data and optional popup text used
 * by BaseActivity.checkPopup.
 */
package com.obrovex.android.request;

public class BaseResponse<T> {
    private int rc;
    private String rm;
    private T data;
    private String popup;

    /**
     * Only rc 0 counts as success.
     */
    public boolean isSuccess() {
        return rc == 0;
    }

    public String getRm() {
        return rm;
    }

    public T getData() {
        return data;
    }

    public String getPopup() {
        return popup;
    }
}
