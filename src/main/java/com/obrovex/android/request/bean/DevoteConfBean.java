/*
 * Holds two rates as unparsed Strings from the server; extending BaseBean lets it be written to
 * JSON and stored through saveToLocal.
 */
package com.obrovex.android.request.bean;

public class DevoteConfBean extends BaseBean {
    private String tudiDevoteRate;
    private String tusunDevoteRate;

    public String getTudiDevoteRate() {
        return tudiDevoteRate;
    }

    public void setTudiDevoteRate(String tudiDevoteRate) {
        this.tudiDevoteRate = tudiDevoteRate;
    }

    public String getTusunDevoteRate() {
        return tusunDevoteRate;
    }

    public void setTusunDevoteRate(String tusunDevoteRate) {
        this.tusunDevoteRate = tusunDevoteRate;
    }
}
