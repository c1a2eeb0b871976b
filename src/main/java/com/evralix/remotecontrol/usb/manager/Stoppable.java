/*
 * Contract for objects that expose a single no-argument stop call.
 */
package com.evralix.remotecontrol.usb.manager;

public interface Stoppable {
    void stop();
}
