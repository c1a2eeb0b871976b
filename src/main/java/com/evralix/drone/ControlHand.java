package com.evralix.drone;

/**
 * 遥控器控制手 (stick mode). The key is the code of the RC setting command: setRCControlHand
 * sends it and getRCSet answers with it.
 */
public enum ControlHand {
    //美国手
    HAND_AMERICA(1),
    //日本手
    HAND_JAPAN(2),
    //中国手
    HAND_CHINA(3);

    int key;

    ControlHand(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
