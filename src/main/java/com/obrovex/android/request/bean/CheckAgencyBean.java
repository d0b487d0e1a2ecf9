/*
 * Holds the agency check reply; isAgency is true only when is_agency is exactly 1.
 */
package com.obrovex.android.request.bean;

public class CheckAgencyBean {
    private int is_agency;

    public boolean isAgency() {
        return is_agency == 1;
    }

    public void setIs_agency(int is_agency) {
        this.is_agency = is_agency;
    }
}
