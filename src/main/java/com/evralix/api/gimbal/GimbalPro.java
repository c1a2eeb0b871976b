/*
 * Gimbal variant that adds nothing and only forwards the communication link to Gimbal.
 */
package com.evralix.api.gimbal;

import com.evralix.gdusocket.GduCommunication3;

public class GimbalPro extends Gimbal {
    public GimbalPro(GduCommunication3 communication) {
        super(communication);
    }
}
