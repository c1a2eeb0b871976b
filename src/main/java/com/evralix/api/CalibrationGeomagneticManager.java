/*
 * Runs a geomagnetic (compass) calibration and reports each stage to one listener. startCalibrate
 * creates a Handler and sends a start request; the reply posts either xyStart or failed to that
 * Handler. On xyStart a CommunicationMonitor is created and started, and it feeds further states
 * back as zStart or sendStatus messages. zStarted records whether the Z stage began, and so picks
 * which failure is reported and when the run ends. Every step runs on the Handler's thread.
 * onDestory nulls the Handler and stops the monitor, after which new replies and states are
 * dropped.
 */
package com.evralix.api;

import android.os.Handler;
import android.os.Message;

import com.evralix.api.Util.CommunicationMonitor;
import com.evralix.drone.CalibrationState;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;

/**
 * 地磁校准管理
 */
public class CalibrationGeomagneticManager {

    private GduCommunication3 communication;
    private CommunicationMonitor calibrator;
    private OnCalibrateGeomagneticListener listener;

    /**
     * Last state received through sendStatus; only read within that case.
     */
    private CalibrationState state;
    /**
     * Chooses between reporting XY or Z failure and gates the teardown on the final Z states.
     */
    private boolean zStarted;
    private boolean active;

    /**
     * Handler message codes; they only need to differ from one another.
     */
    private final int xyStart = 2;
    private final int failed = 3;
    private final int reserved7 = 7;
    private final int zStart = 8;
    private final int reserved9 = 9;
    private final int sendStatus = 10;

    private Handler handler;
    private GduDroneApi droneApi;

    /**
     * Only takes the shared communication object from the GduDroneApi singleton; nothing is sent
     * until startCalibrate.
     */
    public CalibrationGeomagneticManager() {
        droneApi = GduDroneApi.getInstance();
        communication = droneApi.getCommunication2();
    }

    public void setOnCalibrateGeomagneticListener(OnCalibrateGeomagneticListener listener) {
        this.listener = listener;
    }

    /**
     * 开始地磁校准
     */
    public void startCalibrate(){
        // Reset so that a failure early in a new run is reported as an XY failure, not a Z failure
        // left over from the previous run.
        zStarted = false;
        // Must come before the request, because the reply is dropped when handler is null; new
        // Handler() binds to the calling thread's Looper, so this must run on a Looper thread such
        // as the main thread.
        initHandler();
        sendNorthCheck((byte) 1);

    }

    /**
     * 停止地磁校准
     */
    public void stopCalibrate(){
        // If startCalibrate never ran, or onDestory already cleared the handler, the reply is
        // ignored and the listener hears nothing.
        sendNorthCheck((byte) 0);

    }

    /**
     * Only a reply with resultCode 0 to a non-zero request starts the XY phase. Every stop
     * request, and every non-zero code, posts failed instead, which ends the run.
     */
    private void sendNorthCheck(final byte value) {
        communication.sendCheckNorth(value, new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                if (handler != null) {
                    if (resultCode == 0 && value != 0) {
                        handler.obtainMessage(xyStart).sendToTarget();
                    }else {
                        handler.obtainMessage(failed).sendToTarget();
                    }
                }
            }
        });
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case xyStart:
                        // Created once per run and reused if another xyStart arrives; onDestory
                        // nulls it so the next run builds a fresh monitor.
                        if (calibrator == null) {
                            calibrator = new CommunicationMonitor(communication);
                            calibrator.setOnStateListener(newState -> {
                                // The handler field is read into a local, so the null check and
                                // the send use the same object even if onDestory clears the field
                                // in between.
                                Handler h = handler;
                                if (h != null) {
                                    // Z_CALIBRATE_START is routed to zStart so the XY end can be
                                    // reported first; every other state goes to sendStatus with
                                    // the state in msg.obj.
                                    h.obtainMessage(newState == CalibrationState.Z_CALIBRATE_START ? zStart : sendStatus, newState).sendToTarget();
                                }
                            });
                        }
                        calibrator.start2();
                        listener.onCalibrateStatusChanged(CalibrationState.XY_CALIBRATE_START);
                        break;
                    case zStart:
                        // The listener sees XY_CALIBRATE_END immediately followed by
                        // Z_CALIBRATE_START.
                        listener.onCalibrateStatusChanged(CalibrationState.XY_CALIBRATE_END);
                        listener.onCalibrateStatusChanged(CalibrationState.Z_CALIBRATE_START);
                        zStarted = true;
                        break;
                    case failed:
                        if (listener != null) {
                            // Before the Z stage this reports XY_CALIBRATE_FAILED; once zStarted
                            // is true it reports Z_CALIBRATE_FAILED.
                            listener.onCalibrateStatusChanged(zStarted ? CalibrationState.Z_CALIBRATE_FAILED : CalibrationState.XY_CALIBRATE_FAILED);
                        }
                        onDestory();
                        break;
                    case sendStatus:
                        state = (CalibrationState) msg.obj;
                        if (listener != null) {
                            listener.onCalibrateStatusChanged(state);
                        }
                        // States that arrive before the Z stage never end the run here, even if
                        // they are failures; only Z_CALIBRATE_FAILED or Z_CALIBRATED after zStart
                        // do.
                        if (zStarted && (state == CalibrationState.Z_CALIBRATE_FAILED || state == CalibrationState.Z_CALIBRATED)) {
                            onDestory();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 销毁
     */
    public void onDestory() {
        // Nulling the field stops new posts, but messages already queued keep their Handler as
        // target and are still handled.
        if (this.handler != null) {
            this.handler = null;
        }
        if (calibrator != null) {
            calibrator.stop();
            calibrator = null;
        }
    }

    /**
     * Called on the handler's thread with each stage change, including the start, end and failure
     * of both stages.
     */
    public interface OnCalibrateGeomagneticListener {
        /**
         * 内部回调
         * @param state -
         */
        void onCalibrateStatusChanged(CalibrationState state);
    }
}
