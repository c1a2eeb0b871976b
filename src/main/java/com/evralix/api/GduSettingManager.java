package com.evralix.api;

import com.evralix.api.Util.DroneUtils;
import com.evralix.api.gimbal.Gimbal;
import com.evralix.api.gimbal.Gimbal4K;
import com.evralix.api.gimbal.GimbalGtir800;
import com.evralix.api.gimbal.GimbalLite;
import com.evralix.api.gimbal.GimbalPro;
import com.evralix.api.gimbal.GimbalZoom10x;
import com.evralix.api.gimbal.GimbalZoom30x;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.C1C2Type;
import com.evralix.drone.ControlHand;
import com.evralix.drone.GduSD;
import com.evralix.drone.PhotoResolution;
import com.evralix.drone.PreviewResolution;
import com.evralix.drone.VideoSize;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.map.LatLng;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.DataUtil;

/**
 * Gdu Remote drone settings manager
 */

public class GduSettingManager {

    /**
     * Callback for every setter and getter here. T is the type of the delivered value. Plain
     * setters deliver the integer 0 on success, not the value that was set.
     */
    public interface OnSettingListener<T> {
        /**
         * Setting correct call this and return setting data.
         *
         * @param t parameter.
         */
        void onSetSucceed(T t);

        /**
         * Setting failed callback.
         */
        void onSetFailed();
    }

    private GduDroneApi droneApi;
    private GduCommunication3 communication;
    private OnSettingListener listener;

    private int defaultTimeout = 120;
    private int defaultDelay = 1000;

    private RtcmHeartbeatSender simulator;

    /**
     * The communication object is fetched once from the GduDroneApi singleton. The heartbeat
     * sender and every request of this manager share it.
     */
    public GduSettingManager() {
        droneApi = GduDroneApi.getInstance();
        communication = droneApi.getCommunication2();
        simulator = new RtcmHeartbeatSender(communication);
    }
    
    /**
     * RCC1 joystick
     */
    public void setRCC1AndC2(C1C2Type c1, C1C2Type c2, OnSettingListener listener) {
        // A null selector becomes NONE, so getKey() always has a receiver and null clears that
        // button.
        if (c1 == null) {
            c1 = C1C2Type.NONE;
        }
        if (c2 == null) {
            c2 = C1C2Type.NONE;
        }
        communication.setRCC1AndC2(c1.getKey(), c2.getKey(), new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                handleResult(returnType, frame, listener);
            }
        });
    }

    /**
     * Get joystick
     *
     * @param listener setting listener.
     */
    public void getRCC1AndC2(OnSettingListener listener) {
        communication.getRCSet(new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {

                // Bytes 2 and 3 of the reply hold the C1 and C2 keys. They are delivered as a
                // two-element array, C1 first. A nonzero return type reports failure.
                if (returnType == 0) {
                    byte[] data = frame.frameContent;
                    if (data.length > 3) {
                        byte arg1 = data[2];
                        byte arg2 = data[3];
                        C1C2Type[] types = new C1C2Type[2];
                        types[0] = C1C2Type.get(arg1);
                        types[1] = C1C2Type.get(arg2);
                        listener.onSetSucceed(types);
                        return;
                    }
                }
                listener.onSetFailed();
            }
        });
    }

    /**
     * Set control hand
     */
    public void setControlHand(ControlHand hand, OnSettingListener listener) {
        // hand.getKey() runs before setRCControlHand is entered, so a null hand throws before any
        // request goes out.
        communication.setRCControlHand(new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                handleResult(returnType, frame, listener);
            }
        }, (byte) hand.getKey());
    }

    /**
     * Reads the same getRCSet reply as getRCC1AndC2, using byte 1 as the hand code. It also
     * updates the shared GlobalVariable.controlHand.
     */
    public void getControlHand(OnSettingListener<ControlHand> listener) {
        communication.getRCSet(new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                if (returnType == 0) {
                    byte[] data = frame.frameContent;
                    // 1 is America, 2 is Japan and 3 is China. Any other code leaves the global
                    // unchanged, and that earlier value is delivered as the result.
                    switch (data[1]) {
                        case 0x01:
                            GlobalVariable.controlHand = ControlHand.HAND_AMERICA;
                            break;
                        case 0x02:
                            GlobalVariable.controlHand = ControlHand.HAND_JAPAN;
                            break;
                        case 0x03:
                            GlobalVariable.controlHand = ControlHand.HAND_CHINA;
                            break;
                    }
                    listener.onSetSucceed(GlobalVariable.controlHand);
                } else {
                    listener.onSetFailed();
                }
            }
        });
    }

    ///////////////////////   flight settings   ///////////////////////////////////////////////////////////////////////
    // Query condition
    private static final int LIMIT_DISTANCE_QUERY = 1;
    /**
     * Limit selectors are handed to DroneUtils.getFrameValue. Camera selectors (16 to 19) are
     * switched on in queryCameraArgs. Keep the two groups distinct.
     */
    private static final int LIMIT_HEIGHT_QUERY = 2;
    private static final int RESOLUTION_QUERY = 16;
    private static final int VIDEO_SIZE_QUERY = 17;
    private static final int PHOTO_RESOLUTION_QUERY = 18;
    private static final int STORAGE_QUERY = 19;

    /**
     * Set limit height and distance
     */
    public void setLimitHeightAndDistance(int height, int distance, OnSettingListener listener) {
        // Height first; the distance goes out only once the height is accepted.
        setLimitHeight(height, new OnSettingListener() {
            @Override
            public void onSetSucceed(Object o) {
                setLimitDistance(distance, listener);
            }

            @Override
            public void onSetFailed() {
                listener.onSetFailed();
            }
        });
    }

    /*
     * Set limit height
     *
     * @param args The limit height want to set.
     * @param listener the callback about set or query result.
     */
    public void setLimitHeight(int args, OnSettingListener listener) {
        communication.setDroneLimitHeight(true, (short) DroneUtils.keepValue(args * 100), new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                handleResult(returnType, frame, listener);
            }
        });
    }

    /**
     * Get the limit height now in drone.
     *
     * @param listener the callback about set or query result.
     */
    public void getLimitHeight(OnSettingListener listener) {
        queryLimitArgs(LIMIT_HEIGHT_QUERY, listener);
    }

    /**
     * Switch anti magnetic mode.
     */
    public void setAntiMagnetic(final boolean open, final OnSettingListener listener){
        communication.setAntiMagnetic(open, new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                // Success needs both return type 0 and a non-null frame. It delivers 0.
                if (returnType == 0 && frame != null) {
                    listener.onSetSucceed(0);
                } else{
                    listener.onSetFailed();
                }
            }
        });
    }
    /**
     * Get the limit height and limit distance in drone.
     *
     * @param listener the callback about set or query result.
     */
    public void getLimitHeightAndDistance(OnSettingListener<int[]> listener) {
        communication.getDroneLimitArgs(new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 args) {
                if (returnType == 0) {
                    // Delivers the int[] that DroneUtils.getFramePair builds from the reply,
                    // unchanged.
                    int[] height = DroneUtils.getFramePair(returnType, args);
                    listener.onSetSucceed(height);
                } else {
                    listener.onSetFailed();
                }
            }
        });

    }

    /**
     * Lmit distance can fly
     *
     * @param args distance of limit_mode.
     */
    public void setLimitDistance(int args, OnSettingListener listener) {
        // The value is scaled by 100 before keepValue, so 5 becomes 500.
        int change = args * 10 * 10;
        change = DroneUtils.keepValue(change);
        communication.setDroneLimitDistance(true, (short) change, new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                handleResult(returnType, frame, listener);
            }
        });
    }

    /**
     * the max distance that drone can fly if limit distance switch is open.
     *
     * @param listener the callback about set or query result.
     */
    public void getLimitDistance(OnSettingListener listener) {
        queryLimitArgs(LIMIT_DISTANCE_QUERY, listener);
    }

    /**
     * Set the height to return
     *
     * @param args the value want to set.
     * @param listener the result callback
     */
    public void setReturnHeight(int args, OnSettingListener listener) {
        // Height goes out in tenths, so 30 is sent as 300. Inputs above 3276 wrap to a negative
        // short.
        communication.setDroneBackHeight((short) (args * 10), new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                handleResult(returnType, frame, listener);
            }
        });
    }

    /**
     * the height will fly to when go back home
     */
    public int getReturnHeight() {
        // Reads the cached GlobalVariable.backHeight, stored in tenths, without asking the drone.
        // Integer division truncates, so 305 gives 30.
        return GlobalVariable.backHeight / 10;
    }

    public void setDroneLimitSwitch(boolean state, OnSettingListener listener) {
        // The distance limit is switched with the last distance the drone reported, or 1000 m as
        // GDUFlightController does when none is known.
        communication.setDroneLimitDistance(state, (short) (GlobalVariable.limitDiatsnce > 0 ? GlobalVariable.limitDiatsnce : 1000), new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                handleResult(returnType, frame, listener);
            }
        });
    }

    /**
     * Get drone home location.
     */
    public void getDroneHome(final OnSettingListener<LatLng> listener) {
        droneApi.getCommunication2().getDroneHome(new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 backArgs) {
                if (returnType == 0
                        && backArgs != null) {
                    // After the result byte, bytes 1 to 4 hold longitude and bytes 5 to 8 latitude.
                    // Both are low-byte-first ints in 1e-7 degrees, so 1163971230 gives 116.397123.
                    double lng = DataUtil.byte2IntLowBefore(backArgs.frameContent, 1) / 1e7;
                    double lat = DataUtil.byte2IntLowBefore(backArgs.frameContent, 5) / 1e7;
                    // LatLng takes latitude first, the reverse of the frame order.
                    LatLng lastLocation = new LatLng(lat, lng);
                    listener.onSetSucceed(lastLocation);
                } else {
                    listener.onSetFailed();
                }
            }
        });
    }

    /**
     * switch simulate fly mode.
     */
    public void switchSimulateFlight(final boolean isSimulate, final OnSettingListener listener) {
        communication.switchSimulateFight(isSimulate, new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame3) {
                if (returnType == 0) {
                    listener.onSetSucceed(0);
                } else {
                    listener.onSetFailed();
                }
            }
        });
        // The heartbeat is started or stopped right after the request is sent, without waiting for
        // the reply.
        if (simulator != null) {
            if (isSimulate) {
                simulator.startHeartbeat();
            } else {
                simulator.stopHeartbeat();
            }
        }
    }

    /**
     * Set simulate flight init information.
     */
    public void setSimulateFlightInitParam(short battery, double latitude, double longitude,
                        byte satellite, int bar, int height, OnSettingListener listener) {
        // The simulation parameter command has no battery or barometer field; heading 0, GPS
        // single point (3).
        communication.setParam(true, (short) 0, longitude, latitude, satellite, (byte) 3, height, new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                handleResult(returnType, frame, listener);
            }
        });
    }

    /**
     * 设置海拔高度的type
     *
     * @param commandId 海拔的type
     */
    public void setElevationType(byte commandId, OnSettingListener listener) {
        communication.setElevationType(commandId, new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 gduFrame) {
                if (returnType == 0) {
                    listener.onSetSucceed(0);
                } else {
                    listener.onSetFailed();
                }
            }
        });
    }

    /**
     * Get elevation type.
     */
    public void getElevationType(OnSettingListener listener) {
        communication.getElevationType(new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 returnData) {
                if (returnType == 0 && returnData != null) {
                    // Delivers content byte 1 as the type, boxed as a Byte.
                    listener.onSetSucceed(returnData.frameContent[1]);

                } else {
                    listener.onSetFailed();
                }
            }
        });
    }

    //////////////   Camera settings ///////////////////////////////////////////////////////////////////////
    /**
     * Queries the camera args and returns the value selected by setting.
     */
    private void queryCameraArgs(final int setting, final OnSettingListener listener) {
        // One camera-args reply serves all four queries, and setting picks the field. Byte 4 is
        // video size, byte 5 preview resolution, bytes 6 to 7 total storage, bytes 8 to 9 used
        // storage and byte 10 photo resolution.
        communication.getCameraArgs(new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {

                if (returnType == 0) {
                    byte[] data = frame.frameContent;
                    // Byte 10 is the highest index read, so the content needs at least 11 bytes.
                    // A shorter reply fails.
                    if (data.length <= 10) {
                        listener.onSetFailed();
                        return;
                    }
                    switch (setting) {
                        case RESOLUTION_QUERY:
                            listener.onSetSucceed(toPreviewResolution(data[5]));
                            break;
                        case VIDEO_SIZE_QUERY:
                            listener.onSetSucceed(toVideoSize(data[4]));
                            break;
                        case PHOTO_RESOLUTION_QUERY:
                            listener.onSetSucceed(toPhotoResolution(data[10]));
                            break;
                        case STORAGE_QUERY:
                            GduSD gduSD = new GduSD();
                            // Storage shorts are scaled by 10, so 1200 is reported as 12000.
                            gduSD.setUsedCardSum(DataUtil.byte2short(frame.frameContent, 8) * 10);
                            gduSD.setTotalCardSum(DataUtil.byte2short(frame.frameContent, 6) * 10);
                            listener.onSetSucceed(gduSD);
                            break;
                    }
                } else {
                    listener.onSetFailed();
                }
            }
        });
    }

    /**
     * Codes outside 0 to 3 fall back to HD_MODE.
     */
    private PreviewResolution toPreviewResolution(int sett) {
        switch (sett) {
            case 0:
                return PreviewResolution.SMOOTH_MODE;
            case 1:
                return PreviewResolution.SD_MODE;
            case 2:
                return PreviewResolution.HD_MODE;
            case 3:
                return PreviewResolution.FHD_MODE;
            default:
                return PreviewResolution.HD_MODE;
        }
    }

    /**
     * Only codes 0, 2 and 7 are mapped. Any other code falls back to P1080_30.
     */
    private VideoSize toVideoSize(int sett) {
        switch (sett) {
            case 0:
                return VideoSize.P720_30;
            case 2:
                return VideoSize.P1080_30;
            case 7:
                return VideoSize.P4K_30;
            default:
                return VideoSize.P1080_30;
        }
    }

    /**
     * Codes outside 0 to 2 fall back to P1920_1080.
     */
    private PhotoResolution toPhotoResolution(int sett) {
        switch (sett) {
            case 0:
                return PhotoResolution.P4208_3120;
            case 1:
                return PhotoResolution.P3840_2160;
            case 2:
                return PhotoResolution.P1920_1080;
            default:
                return PhotoResolution.P1920_1080;
        }
    }

    /**
     * Set camera preview resolution ratio.
     *
     * @param resolution the resolution enum what want to set.
     * @param listener   the set listener.
     */
    public void setResolution(PreviewResolution resolution, final OnSettingListener listener) {
        // The key is the code the camera args report (byte 5); type 0 is the main stream.
        communication.setPreVideoSize((byte) 0, (byte) resolution.getKey(), new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                handleResult(returnType, frame, listener);
            }
        });
    }

    /**
     * Query preview resolution ratio, delivered as {@link PreviewResolution}.
     */
    public void getResolution(OnSettingListener listener) {
        queryCameraArgs(RESOLUTION_QUERY, listener);
    }

    /**
     * Set video size.
     *
     * @param size enum about video size.
     */
    public void setVideoSize(VideoSize size, OnSettingListener listener) {
        communication.setRecordResolution(size.getKey(), new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                handleResult(returnType, frame, listener);
            }
        });
    }

    /**
     * Get VideSize, delivered as {@link VideoSize}.
     */
    public void getVideoSize(OnSettingListener listener) {
        queryCameraArgs(VIDEO_SIZE_QUERY, listener);
    }

    /**
     * Set photo resolution ratio(像素).
     *
     * @param resolution the resolution enum what want to set.
     */
    public void setPhotoResolutionRatio(PhotoResolution resolution, final OnSettingListener listener) {
        // The enum key is narrowed to a byte. A null resolution throws before the request is sent.
        communication.setPhotoSize((byte) resolution.getKey(), new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame) {
                handleResult(returnType, frame, listener);
            }
        });
    }

    /**
     * Get photo resolution ratio.
     */
    public void getPhotoResolutionRatio(OnSettingListener listener) {
        queryCameraArgs(PHOTO_RESOLUTION_QUERY, listener);
    }

    /**
     * Get storage used and total space.
     *
     * @param listener the callback about get query result.
     */
    public void getStorage(OnSettingListener listener) {
        queryCameraArgs(STORAGE_QUERY, listener);
    }

    /**
     * Clear media, photos and videos
     *
     * @param listener the callback about set listener.
     */
    public void clearStorage(final OnSettingListener listener) {
        communication.clearMedia(new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 frame3) {
                handleResult(returnType, frame3, listener);
            }
        });
    }

    /// Common part ////////////////////////////////////////////////////////////////////////////////
    private void queryLimitArgs(final int setting, final OnSettingListener listener) {
        // setting picks which limit field getFrameValue reads. The result passes through keepValue
        // whichever field was chosen.
        communication.getDroneLimitArgs(new SocketCallBack3() {
            @Override
            public void callBack(byte returnType, GduFrame3 args) {
                if (returnType == 0) {
                    int height = DroneUtils.keepValue(DroneUtils.getFrameValue(returnType, args, setting));
                    listener.onSetSucceed(height);
                } else {
                    listener.onSetFailed();
                }
            }
        });
    }

    /**
     * Synchronized on this manager, so results from concurrent callbacks reach listeners one at a
     * time. Success needs return type 0 and a non-null frame, and always delivers 0.
     */
    private synchronized void handleResult(byte returnType, GduFrame3 frame, OnSettingListener listener) {
        if (returnType == 0 && frame != null) {
            listener.onSetSucceed(0);
        } else{
            listener.onSetFailed();
        }
    }

    /////////////////////   Usb settings  ///////////////////////////////////////////////////////////
    /**
     * Open or close adb via usb
     */
    public void switchADB(boolean state, OnSettingListener listener) {

    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    public Gimbal getGimbal() {
        // Builds a new gimbal on every call from the global gimbal type. Unmatched types return
        // null, so callers must check. A null type throws when switched on.
        switch (GlobalVariable.gimbalType) {
            case ByrdT_4k:
            case ByrdT_4kc:
                return new Gimbal4K(communication);
            case ByrdT_10X_Zoom:
            case ByrdT_10X_C_Zoom:
                return new GimbalZoom10x(communication);
            case ByrdT_30X_Zoom:
                return new GimbalZoom30x(communication);
            case ByrdT_Loudspeaker:
                return new GimbalLite(communication);
            case ByrdT_Searchlight:
                return new GimbalPro(communication);
            case ByrdT_GTIR800:
                return new GimbalGtir800(communication);
        }
        return null;
    }

}
