/*
 * Carries the user's profit summary as floats, with an integer withdrawal minimum and an account
 * flag. toJsonString uses the field names as JSON keys, so renaming banlance or any other field
 * changes the stored JSON.
 */
package com.obrovex.android.request.bean;

public class ProfitInfoBean extends BaseBean {
    private float banlance;
    private float income;
    private float gold;
    private float today;
    private float yesterday;
    private float exchange;
    private int withdraw_min;
    private int hasAccount; //是否有提现账号

    /**
     * Only the value 1 counts; 0, or a reply without the field leaving the default 0, returns
     * false.
     */
    public boolean hasAccount() {
        return hasAccount == 1;
    }

    public void setHasAccount(int hasAccount) {
        this.hasAccount = hasAccount;
    }

    public float getExchange() {
        return exchange;
    }

    public void setExchange(float exchange) {
        this.exchange = exchange;
    }

    public int getWithdraw_min() {
        return withdraw_min;
    }

    public void setWithdraw_min(int withdraw_min) {
        this.withdraw_min = withdraw_min;
    }

    public float getBanlance() {
        return banlance;
    }

    public void setBanlance(float banlance) {
        this.banlance = banlance;
    }

    public float getIncome() {
        return income;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    public float getGold() {
        return gold;
    }

    public void setGold(float gold) {
        this.gold = gold;
    }

    public float getToday() {
        return today;
    }

    public void setToday(float today) {
        this.today = today;
    }

    public float getYesterday() {
        return yesterday;
    }

    public void setYesterday(float yesterday) {
        this.yesterday = yesterday;
    }
}
