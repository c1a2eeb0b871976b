/*
 * Abstract gimbal layer that passes the communication link up and gives subclasses an empty
 * onDestroy hook.
 */
package com.evralix.api.gimbal;

import com.evralix.gdusocket.GduCommunication3;

public abstract class GimbalBase extends Gimbal {
    public GimbalBase(GduCommunication3 communication) {
        super(communication);
    }

    protected void onDestroy() {

    }
}
