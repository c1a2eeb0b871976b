/*
 * Holds one health record's id, sensor index, component id and warning level; only the id has a
 * getter and a setter.
 */
package com.evralix.healthmanager;

public class DeviceHealthInformation {

    private long informationId;
    private int sensorIndex;
    private int componentId;
    private WarningLevel warningLevel;


    public long getInformationId() {
        return this.informationId;
    }

    public void setInformationId(long informationId) {
        this.informationId = informationId;
    }
}
