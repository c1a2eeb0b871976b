package com.evralix.api._enum;

/**
 * EV曝光 of the O2 camera. index is the code on the wire.
 */
public enum EvValue_o2 {
    ev0(0, "0");

    private String value;
    private int index;

    EvValue_o2(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
