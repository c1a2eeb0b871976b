/*
 * Relays obstacle-avoidance data and switching to an ObstacleListener. The constructor registers a
 * cycle-ACK callback for id 55 on the shared communication; each frame yields a distance from
 * content bytes 9 and 10 and, when content byte 0 is 0x05, a warning, both posted to uiHandler so
 * the listener runs on the handler's thread. uiHandler is built after registration, so frames
 * arriving before then are skipped by the null checks. setObstacleAlg sends the main obstacle
 * switch and reports through onObstacleEnabled or onObstacleDisabled, chosen by the requested
 * state.
 */
package com.evralix.api;

import android.os.Handler;
import android.os.Message;

import com.evralix.drone.SwitchType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;

public class ObstacleManager {
    private ObstacleListener listener;
    private GduCommunication3 communication;
    private GduDroneApi droneApi;
    /**
     * Message codes for uiHandler: FIRST_TYPE carries the distance as a Float, SECOND_TYPE a
     * warning with no payload.
     */
    private final int FIRST_TYPE = 1;
    private final int SECOND_TYPE = 2;
    private Handler uiHandler;

    public ObstacleManager() {
        droneApi = GduDroneApi.getInstance();
        communication = droneApi.getCommunication2();
        registerCycleAck();
        initHandler();
    }

    private void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FIRST_TYPE:
                        // The listener is read when the message is handled, so one set after
                        // posting still receives it; while it is null, messages are dropped.
                        if (listener == null) return;
                        listener.onDistanceChanged((float)msg.obj);
                    break;
                    case SECOND_TYPE:
                        if (listener == null) return;
                        listener.onWarning();
                    break;
                    default:
                        break;
                }
            }
        };
    }

    public void setListener(ObstacleListener listener) {
        this.listener = listener;
    }

    /**
     * Open the obstacle alg or not.
     * @param isOpen open or not.
     */
    public void setObstacleAlg(final boolean isOpen) {

        communication.obstacleALG(isOpen, SwitchType.OBSTACLE_TYPE_MAIN, new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 gduFrame) {

                // With no listener the reply is ignored, and a listener set later gets no result
                // for this request.
                if (listener == null) return;
                // Return type 0 with a reply frame reports true to the callback picked by isOpen;
                // anything else reports false to the same one.
                if (returnType == 0 && gduFrame != null) {
                    boolean isSwitchSucceed = false;
                    switch (returnType) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            isSwitchSucceed = true;
                            break;
                    }
                    if (isSwitchSucceed) {
                        if (isOpen) {
                            listener.onObstacleEnabled(true);
                        } else {
                            listener.onObstacleDisabled(true);
                        }
                    } else {
                        if (isOpen) {
                            listener.onObstacleEnabled(false);
                        } else {
                            listener.onObstacleDisabled(false);
                        }
                    }

                } else {
                    if (isOpen) {
                        listener.onObstacleEnabled(false);
                    } else {
                        listener.onObstacleDisabled(false);
                    }
                }
            }
        });
    }

    /**
     * Open the cycle ack callback, notice the bytes length.
     */
    public void registerCycleAck() {
        if (communication == null) return;
        communication.addCycleACKCB((byte) 55, ackCallback);
    }

    /**
     * Removes by id 55, the same id registerCycleAck uses.
     */
    public void unregisterCycleAck() {
        if (communication == null) return;
        communication.removeCycleACKCB((byte) 55);
    }

    private SocketCallBack ackCallback = new SocketCallBack() {
        @Override
        public void callBack(byte returnType, GduFrame frame) {

            if (frame == null || frame.frame_content == null) {
                return;
            }
            byte[] args = frame.frame_content;
            if (uiHandler != null) {
                // Bytes 9 and 10 are a low-byte-first short in hundredths, so 250 becomes 2.5f,
                // delivered through onDistanceChanged.
                int distance = ByteUtilsLowBefore.byte2short(args, 9);
                float height = distance * 1.0f / 100;
                uiHandler.obtainMessage(FIRST_TYPE, height).sendToTarget();
            }
            // Posted after the distance message on the same handler, so the listener sees the
            // distance before the warning.
            if (uiHandler != null && frame.frame_content[0] == (byte) 0x05) {
                uiHandler.sendEmptyMessage(SECOND_TYPE);
            }
        }
    };


    public interface ObstacleListener {
        void onDistanceChanged(float distance);

        void onWarning();

        void onObstacleEnabled(boolean state);

        void onObstacleDisabled(boolean state);
    }
}
