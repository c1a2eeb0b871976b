/*
 * Mutable holder for a compute stick's connection flag, false until set, and its version string,
 * null until set.
 */
package com.evralix.drone;

public class ComputeStickInfo {

    private boolean isConnected;

    private String version;

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
