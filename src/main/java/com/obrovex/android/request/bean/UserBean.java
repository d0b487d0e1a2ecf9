/*
 * Holds only the session token String, which getToken returns unchanged.
 */
package com.obrovex.android.request.bean;

public class UserBean extends BaseBean {
    private String token;

    public String getToken() {
        return token;
    }
}
