/*
 * Pairs each white-balance preset and fixed colour temperature with its protocol index.
 * Gimbal.setWB sends the index as one byte, and getCameraArgs maps reply byte 2 back to a
 * constant.
 */
package com.evralix.api._enum;

public enum WB_Value {
    wb_auto(0, "auto"),
    wb_incandescent(1, "incandescent"),
    wb_CFL(2, "CFL"),
    wb_sunlight(3, "sunlight"),
    wb_overcast(4, "overcast"),
    wb_d4000(5, "D4000"),
    wb_d5000(6, "D5000"),
    wb_indoor(7, "indoor"),
    wb_outDoor(8, "outdoor"),
    wb_tailAfter(9, "tailAfter"),
    wb_self(10, "self"),

    /**
     * The Kelvin settings start at 101 instead of continuing from 10. The highest, 112, still fits
     * a signed byte, so the cast in setWB leaves it unchanged.
     */
    wb_2000K(101, "2000K"),
    wb_3000K(102, "3000K"),
    wb_3500K(103, "3500K"),
    wb_3800K(104, "3800K"),
    wb_4500K(105, "4500K"),
    wb_5000K(106, "5000K"),
    wb_5500K(107, "5500K"),
    wb_6000K(108, "6000K"),
    wb_6500K(109, "6500K"),
    wb_7000K(110, "7000K"),
    wb_7500K(111, "7500K"),
    wb_8000K(112, "8000K");

    private String value;

    WB_Value(int index, String value) {
        this.value = value;
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
