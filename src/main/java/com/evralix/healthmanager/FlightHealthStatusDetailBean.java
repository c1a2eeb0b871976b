/*
 * Serializable holder of two strings, warStr and optStr, exposed through plain getters and
 * setters; both are null until set.
 */
package com.evralix.healthmanager;

import java.io.Serializable;

public class FlightHealthStatusDetailBean implements Serializable{
    private String warStr;
    private String optStr;


    public String getWarStr() {
        return warStr;
    }

    public void setWarStr(String warStr) {
        this.warStr = warStr;
    }

    public String getOptStr() {
        return optStr;
    }

    public void setOptStr(String optStr) {
        this.optStr = optStr;
    }
}
