/*
 * Maps each remote controller type to a fixed model string, which callers read through
 * getModelStr.
 */
package com.evralix.gdusocketmodel;

public enum RCUSBType {
    RC_O2("demo_"),
    RC_SAGA("AR8020"),
    RC_O2PLUS_OLD("AccessoryPassthrough"),
    RC_Z4B("gdu_z4b");


    private String modelStr;

    private RCUSBType(String modelStr) {
        this.modelStr = modelStr;
    }

    public String getModelStr() {
        return modelStr;
    }
}
