package com.evralix.sdk.customkey;

public enum CustomKey {
    /**
     * 自定义按键 L1
     */
    KEY_L1(3),

    /**
     * 自定义按键 L2
     */
    KEY_L2(4),

    /**
     * 自定义按键 R1
     */
    KEY_R1(5),

    /**
     * 自定义按键 R2
     */
    KEY_R2(6);

    /**
     * Used as the row id in RC_CUSTOM_KEY_BEAN, so each key keeps one stored setting.
     */
    public long type;


    CustomKey(int type) {
        this.type = type;
    }
}
