/*
 * Starts the flight-control simulator by turning an InitializationData into one setParam call on
 * the socket communication and reporting the reply through a completion callback. A single lazily
 * created instance holds that communication object, fetched from the socket manager when the
 * instance is built. Whether simulation is active is read from a global flag rather than kept in
 * this class.
 */
package com.evralix.sdk.simulator;

import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.manager.GDUSDKManager;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;

public class Simulator {
    private static Simulator instance;
    private GduCommunication3 communication;

    public static synchronized Simulator getInstance() {
        if (instance == null) {
            synchronized (GDUSDKManager.class) {
                if (instance == null)
                    instance = new Simulator();
            }
        }
        return instance;
    }

    private Simulator() {
        communication = GduSocketManager.getInstance().getCommunication();
    }

    public void destroy() {

    }

    public boolean isSimulatorActive() {
        return GlobalVariable.flyControlSimulation;
    }

    public void start(InitializationData data, CommonCallbacks.CompletionCallback callback) {
        // Null data is rejected before anything is sent, and the callback receives the
        // illegal-parameter error.
        if (null == data) {
            callback.onResult(GDUError.COMMON_PARAM_ILLEGAL);
            return;
        }
        // Maps the positioning solution to a numeric code: SINGLE_POINT gives 3, FLOAT 4 and
        // FIXED_POINT 5, and any other solution keeps the default 3.
        int gps = 3;
        switch (data.getLocationStatus()) {
            case SINGLE_POINT:
                gps = 3;
                break;
            case FLOAT:
                gps = 4;
                break;
            case FIXED_POINT:
                gps = 5;
                break;
        }
        // Altitude is cast to int, which drops any fraction, so 12.7 is sent as 12.
        communication.setParam(
                true,
                data.getHeadAngle(),
                data.getLocation().getLongitude(),
                data.getLocation().getLatitude(),
                data.getSatelliteCount(),
                (byte) gps,
                (int) data.getLocation().getAltitude(),
                new SocketCallBack3() {
                    @Override
                    public void callBack(byte code, GduFrame3 gduFrame) {
                        // A reply code of 0 counts as success and yields a null error; any other
                        // code is reported as the illegal-parameter error.
                        if (0 == code)
                            callback.onResult(null);
                        else
                            callback.onResult(GDUError.COMMON_PARAM_ILLEGAL);
                    }
                });
    }
}
