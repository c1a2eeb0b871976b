/*
 * Plain mutable record of one entry's id, MAC string, signal strength, type, pairing and status
 * codes.
 */
package com.evralix.remotecontroller;

public class IMChildPointInfo {
    public int id;
    public String mac;
    public int rssi;
    public int type;
    public int connectStatus;
    public int pairId;
    public int lockStatus;
}
