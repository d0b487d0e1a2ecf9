/*
 * Read-only user identity: a numeric id plus name, avatar and phone as Strings.
 */
package com.obrovex.android.request.bean;

public class UserInfoBean extends BaseBean {
    /**
     * Being an int, id reads as 0 when the value was never set.
     */
    private int id;
    private String name;
    private String avatar;
    private String phone;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }
}
