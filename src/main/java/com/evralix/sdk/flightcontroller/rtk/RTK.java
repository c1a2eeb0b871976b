/*
 * Exposes RTK state and control for a flight controller. The constructor subscribes to RTK packets
 * on the given socket, and each packet makes a fresh RTKState snapshot from the shared
 * GlobalVariable fields, which is passed to the callback set most recently. The packet object
 * itself is never read, so every snapshot reflects whatever those global fields hold at that
 * moment. Reference-station selection goes to RtkNetManager as a numeric source code, and the RTK
 * data type goes through the socket manager's communication object. Both report success as a null
 * error and any failure as COMMON_TIMEOUT.
 */
package com.evralix.sdk.flightcontroller.rtk;

import com.evralix.api.RtkNetManager;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.drone.LocationCoordinate2D;
import com.evralix.drone.RTK_Model;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.gdusocket.ce.IGduSocket;
import com.evralix.rtk.HeadingSolution;
import com.evralix.rtk.PositioningSolution;
import com.evralix.rtk.RTKState;
import com.evralix.rtk.ReceiverInfo;
import com.evralix.rtk.ReferenceStationSource;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;

public class RTK {

    private RTKState rtkState;
    private ReferenceStationSource referenceStationSource;
    /**
     * Shared manager from RtkNetManager.getInstance(), also used by RTKNetworkServiceProvider;
     * startRtk is sent through it.
     */
    private RtkNetManager controller = RtkNetManager.getInstance();
    private RTKState.Callback stateCallback;

    private GduCESocket3 socket;
    private GduCommunication3 communication;

    public RTK(GduCESocket3 socket) {
        this.socket = socket;
        // The communication object is fetched once here and reused by every setUseRTKDataType
        // call.
        this.communication = GduSocketManager.getInstance().getCommunication();
        registerDataListener();
    }

    private void registerDataListener() {
        // With a null socket no listener is registered, so the state callback is never invoked.
        if (socket != null) {
            socket.setRTKReceivedListener(new IGduSocket.OnDataReceivedListener() {
                @Override
                public void onDataReceived(Object object) {
                    // Copying the field to a local means a destroy() that clears it between the
                    // null check and the call cannot cause a null dereference.
                    RTKState.Callback callback = stateCallback;
                    if (callback != null) {
                        callback.onUpdate(buildRtkState());
                    }
                }
            });
        }
    }

    private RTKState buildRtkState() {

        // A new object per call gives each callback invocation its own snapshot; this local hides
        // the unread field of the same name.
        RTKState rtkState = new RTKState();

        rtkState.setBsAltitude((float) GlobalVariable.sStationAlt);

        rtkState.setBsLocation(new LocationCoordinate2D(GlobalVariable.sStationLat,
                GlobalVariable.sStationLng));

        ReceiverInfo receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.sStationGalileoNum);
        // Only the base-station receivers are marked as constellation-supported; the rover
        // receivers built further down leave that flag unset.
        receiverInfo.setConstellationSupported(true);
        rtkState.setBsReceiverGalileoInfo(receiverInfo);

        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.sStationBDNum);
        receiverInfo.setConstellationSupported(true);
        rtkState.setBsReceiverBeiDouInfo(receiverInfo);

        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.sStationGPSNum);
        receiverInfo.setConstellationSupported(true);
        rtkState.setBsReceiverGPSInfo(receiverInfo);

        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.sStationGlonassNum);
        receiverInfo.setConstellationSupported(true);
        rtkState.setBsReceiverGLONASSInfo(receiverInfo);

        rtkState.setAircraftAltitude(GlobalVariable.altitude_drone);

        rtkState.setEllipsoidHeight(GlobalVariable.ellipsoid_height);

        // Fusion altitude takes the same ellipsoid height as the line above, not the drone
        // altitude.
        rtkState.setMsFusionAltitude(GlobalVariable.ellipsoid_height);

        rtkState.setMsFusionLocation(new LocationCoordinate2D(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon));

        rtkState.setTakeOffAltitude(GlobalVariable.altitude_drone_land);

        HeadingSolution headingSolution;
        // Heading comes from the second RTK status and is reported only when that status exists
        // and rtk2_mode_state is 0; otherwise it is NONE. For example, "3D_F" maps to
        // SINGLE_POINT, and any unlisted text such as "Single" maps to UNKNOWN.
        if (GlobalVariable.rtk2_status != null && GlobalVariable.rtk2_mode_state == 0) {
            String status = GlobalVariable.rtk2_status.getRtk2_status();
            if (status.equals("Fixed")) {
                headingSolution = HeadingSolution.FIXED_POINT;
            } else if (status.equals("Float")) {
                headingSolution = HeadingSolution.FLOAT;
            } else if (status.equals("2D") || status.equals("3D") || status.equals("3D_F")) {
                headingSolution = HeadingSolution.SINGLE_POINT;
            } else {
                headingSolution = HeadingSolution.UNKNOWN;
            }
        } else {
            headingSolution = HeadingSolution.NONE;
        }
        rtkState.setHeadingSolution(headingSolution);

        PositioningSolution positioningSolution;
        // Positioning uses the same string mapping as heading, applied to the first RTK status; a
        // null model gives NONE. Reading the global once into a local keeps the null check and the
        // use on the same object.
        RTK_Model rtkModel = GlobalVariable.rtk_model;
        if (rtkModel != null) {
            String status = rtkModel.getRtk1_status();
            if (status.equals("Fixed")) {
                positioningSolution = PositioningSolution.FIXED_POINT;
            } else if (status.equals("Float")) {
                positioningSolution = PositioningSolution.FLOAT;
            } else if (status.equals("2D") || status.equals("3D") || status.equals("3D_F")) {
                positioningSolution = PositioningSolution.SINGLE_POINT;
            } else {
                positioningSolution = PositioningSolution.UNKNOWN;
            }
        } else {
            positioningSolution = PositioningSolution.NONE;
        }
        rtkState.setPositioningSolution(positioningSolution);

        // Receiver 1 of the mobile station is filled from the main antenna's satellite counts, and
        // receiver 2 from the assist antenna's.
        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.main_antenna_bd_satellite);
        rtkState.setMsReceiver1BeiDouInfo(receiverInfo);

        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.main_antenna_gps_satellite);
        rtkState.setMsReceiver1GPSInfo(receiverInfo);

        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.main_antenna_galileo_satellite);
        rtkState.setMsReceiver1GalileoInfo(receiverInfo);

        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.main_antenna_glonass_satellite);
        rtkState.setMsReceiver1GLONASSInfo(receiverInfo);

        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.assist_antenna_bd_satellite);
        rtkState.setMsReceiver2BeiDouInfo(receiverInfo);

        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.assist_antenna_gps_satellite);
        rtkState.setMsReceiver2GPSInfo(receiverInfo);

        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.assist_antenna_galileo_satellite);
        rtkState.setMsReceiver2GalileoInfo(receiverInfo);

        receiverInfo = new ReceiverInfo();
        receiverInfo.setSatelliteCount(GlobalVariable.assist_antenna_glonass_satellite);
        rtkState.setMsReceiver2GLONASSInfo(receiverInfo);

        return rtkState;
    }

    public void setReferenceStationSource(ReferenceStationSource value, CommonCallbacks.CompletionCallback callback) {
        // The source is stored before the device answers, so it keeps the requested value even if
        // startRtk then fails.
        this.referenceStationSource = value;
        // Source code sent to the device; 0 when the source is not one of the known ones
        int sourceType = 0;
        if (value == ReferenceStationSource.CUSTOM_NETWORK_SERVICE) {
            sourceType = 1;
        } else if (value == ReferenceStationSource.BASE_STATION) {
            sourceType = 2;
        } else if (value == ReferenceStationSource.ONBOARD_RTK) {
            sourceType = 3;
        }
        controller.startRtk((byte) sourceType, new RtkNetManager.RtkStateCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                // Every unsuccessful result is reported as COMMON_TIMEOUT, whatever the cause; the
                // callback must be non-null.
                if (isSuccess) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    public void setUseRTKDataType(byte type, CommonCallbacks.CompletionCallback callback) {
        communication.setUseRTKDataType(type, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 frame) {
                // A result byte of 0 means success; any other value, such as 1, is reported as
                // COMMON_TIMEOUT.
                if (result == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    public void setStateCallback(RTKState.Callback callback) {
        // There is a single slot, so setting a callback replaces the previous one, and null stops
        // updates.
        this.stateCallback = callback;
    }

    public void destroy() {
        // The socket listener stays registered; after this it finds no callback and drops each
        // packet.
        this.stateCallback = null;
    }
}
