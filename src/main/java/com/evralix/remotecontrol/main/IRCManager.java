package com.evralix.remotecontrol.main;

import com.evralix.gdusocketmodel.RCUSBType;

public interface IRCManager {

    interface OnRCManagerListener {
        void onAOACheck(String message);

        void onUsbOpen(RCUSBType type);

        void onUsbClose();

        /**
         * Every callback is empty, so a listener extending this overrides only the events it
         * needs.
         */
        class RCListenerAdapter implements OnRCManagerListener {

            @Override
            public void onAOACheck(String message) {

            }

            @Override
            public void onUsbOpen(RCUSBType type) {

            }

            @Override
            public void onUsbClose() {

            }
        }
    }
}
