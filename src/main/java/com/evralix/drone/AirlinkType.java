package com.evralix.drone;

/**
 * 控制链路类型: the key is what GDULTE.setType switches on and sends with setAirlinkType.
 */
public enum AirlinkType {
    //图传链路
    AIR_LINK(0),
    //4G链路
    LTE(1),
    //自动选择
    AUTO(2);

    int key;

    AirlinkType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
