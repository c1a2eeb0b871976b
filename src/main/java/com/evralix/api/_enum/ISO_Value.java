package com.evralix.api._enum;

/**
 * ISO感光度. index is the code on the wire, not ordinal().
 */
public enum ISO_Value {
    ISO_auto(0, "auto"),
    ISO_100(1, "100"),
    ISO_200(2, "200"),
    ISO_400(3, "400"),
    ISO_800(4, "800"),
    ISO_1600(5, "1600"),
    ISO_3200(6, "3200"),
    ISO_50(7, "50"),
    ISO_6400(8, "6400"),
    ISO_12800(9, "12800");

    private String value;
    private int index;

    ISO_Value(int index, String value) {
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
