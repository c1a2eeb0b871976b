package com.evralix.api.Util;

import com.evralix.drone.CalibrationState;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;

/**
 * Watches the compass-calibration state frames (cycle 16842944, the same report Compass reads)
 * while a calibration runs, and turns each code into a CalibrationState: 1 horizontal (XY), 2 and
 * 4 vertical (Z, the first one reported as Z_CALIBRATE_START), 0 done, 5 to 7 failed.
 */
public class CommunicationMonitor {

    private static final int CALIBRATION_STATE_CMD = 16842944;

    private GduCommunication3 communication;
    private OnStateListener listener;
    private boolean zPhase;

    public CommunicationMonitor(GduCommunication3 communication) {
        this.communication = communication;
    }

    public void setOnStateListener(OnStateListener listener) {
        this.listener = listener;
    }

    public void start2() {
        zPhase = false;
        communication.addCycleACKCB(CALIBRATION_STATE_CMD, new SocketCallBack3() {
            @Override
            public void callBack(byte code, GduFrame3 frame) {
                if (frame == null || frame.frameContent == null || frame.frameContent.length == 0 || listener == null) {
                    return;
                }
                CalibrationState state = null;
                switch (frame.frameContent[0]) {
                    case 0:
                        state = CalibrationState.Z_CALIBRATED;
                        break;
                    case 1:
                        state = CalibrationState.XY_CALIBRATING;
                        break;
                    case 2:
                    case 4:
                        state = zPhase ? CalibrationState.Z_CALIBRATING : CalibrationState.Z_CALIBRATE_START;
                        zPhase = true;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        state = zPhase ? CalibrationState.Z_CALIBRATE_FAILED : CalibrationState.XY_CALIBRATE_FAILED;
                        break;
                }
                if (state != null) {
                    listener.onStateChanged(state);
                }
            }
        });
    }

    public void stop() {
        communication.removeCycleACKCB(CALIBRATION_STATE_CMD);
    }

    public interface OnStateListener {
        void onStateChanged(CalibrationState state);
    }
}
