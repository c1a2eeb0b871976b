/*
 * Serializable bean that holds one participant's id and type, plus flags for connection, lock,
 * live state, control authority and AP role; each field has a plain getter and setter.
 */
package com.evralix.remotecontroller;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * renaming fields breaks reading streams written earlier.
 */
public class MultiControlInfo implements Serializable {
    /**
     * Each field stays at 0 or false until its setter runs.
     */
    private int id;
    private boolean isConnect;
    private int type;
    private boolean lockStatus;
    private boolean isLiving;
    private boolean isControlAuthority;
    private boolean isAP;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(boolean lockStatus) {
        this.lockStatus = lockStatus;
    }

    public boolean isLiving() {
        return isLiving;
    }

    public void setLiving(boolean living) {
        isLiving = living;
    }

    public boolean isControlAuthority() {
        return isControlAuthority;
    }

    public void setControlAuthority(boolean controlAuthority) {
        isControlAuthority = controlAuthority;
    }

    public boolean isAP() {
        return isAP;
    }

    public void setAP(boolean AP) {
        isAP = AP;
    }
}
