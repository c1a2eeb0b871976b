/*
 * Serializable holder of a message string and an integer alarm level, with plain accessors; a
 * fresh instance has a null message and level 0.
 */
package com.evralix.healthmanager;

import java.io.Serializable;

public class MessageBean implements Serializable {
    private String msg;
    private int alarmLevel;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getAlarmLevel() {
        return alarmLevel;
    }

    public void setAlarmLevel(int alarmLevel) {
        this.alarmLevel = alarmLevel;
    }
}
