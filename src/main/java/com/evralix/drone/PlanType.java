/*
 * Product plan constants, each with an integer code, a display name and a model-name string; get
 * turns a code back into a constant.
 */
package com.evralix.drone;

/**
 * 主要是无人机的产品型号的对象
 */

public enum PlanType {

    S100(1, "S100", "AR8020"),
    W300(2, "W300", "AR8020"),
    S600(3, "S600", "AR8020"),
    MGP12(4, "S400", "AR8020"),
    S700(5, "S700", "AR8020"),
    S220(6, "S220", "AR8020"),
    S450(7, "S450", "AR9201"),
    S480(8, "S480", "AR9201"),
    S200(9, "S200", "AR8020"),
    S220Pro(10, "S220Pro", "AR8020"),
    S280(11, "S280", "AR8020"),
    /**
     * Display names repeat, as S220Pro for codes 10, 12, 13, 17, 18 and 19, and MGP12 shows S400,
     * so only the key is unique.
     */
    S220ProS(12, "S220Pro", "AR8020"),
    S220ProH(13, "S220Pro", "AR8020"),

    S220BDS(14, "S220", "AR8020"),
    S200BDS(15, "S200", "AR8020"),
    S280BDS(16, "S280", "AR8020"),
    S220ProBDS(17, "S220Pro", "AR8020"),
    S220ProSBDS(18, "S220Pro", "AR8020"),
    S220ProHBDS(19, "S220Pro", "AR8020"),

    /**
     * The only constant with an empty model name.
     */
    O2Plan_Normal(-16, "Other", ""),
    Z4C(-18, "Z4C", "AR8020"),
    QX(-25, "QXY-X4", "AR8020"),
    Jouav(-32, "PH-7E", "AR8020"),

    Common(-33, "common", "AR8020");

    int key;
    String value;
    String modelName;

    PlanType(int key, String value, String modelName) {
        this.key = key;
        this.value = value;
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }


    /**
     * Linear scan over values(); a code with no constant, such as 0 or 20, returns null.
     */
    public static PlanType get(int key) {
        for (PlanType e : values()) {
            if (e.getKey() == key) {
                return e;
            }
        }
        return null;
    }
}
