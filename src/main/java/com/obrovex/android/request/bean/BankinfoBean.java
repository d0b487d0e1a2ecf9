/*
 * Holder name, bank name and account number, all kept as strings.
 */
package com.obrovex.android.request.bean;

public class BankinfoBean extends BaseBean {
    private String name;
    private String bank;
    private String account;

    public String getName() {
        return name;
    }

    public String getBank() {
        return bank;
    }

    public String getAccount() {
        return account;
    }
}
