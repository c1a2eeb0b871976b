/*
 * Drives a GPS follow-me flight over a GduCommunication3 link. startMission picks either the
 * high-precision track command or the plain GPS-track command, and that choice is kept so
 * stopMission and updateFollowingTarget use the matching commands. Each command reply becomes a
 * CompletionCallback result: null on result byte 0, COMMON_TIMEOUT otherwise. Two periodic status
 * messages feed one handler, which updates the state, the running flag and the GlobalVariable
 * follow flags and notifies listeners of start, progress and finish. initCommunication must be
 * called first, because it creates the listener list and registers that handler.
 */
package com.evralix.sdk.mission.followme;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.common.mission.followme.FollowMeGimbalPitch;
import com.evralix.common.mission.followme.FollowMeHeading;
import com.evralix.common.mission.followme.FollowMeMission;
import com.evralix.common.mission.followme.FollowMeMissionEvent;
import com.evralix.common.mission.followme.FollowMeMissionState;
import com.evralix.drone.LocationCoordinate2D;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.MathUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File_receiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FollowMeMissionOperator {

    /**
     * Set by statusCallback and recomputed by getCurrentState from global flight flags.
     */
    private FollowMeMissionState state = FollowMeMissionState.READY_TO_EXECUTE;

    private GduCommunication3 communication;

    private List<FollowMeMissionOperatorListener> listeners;

    /**
     * Last target sent to the drone, or null until startMission or updateFollowingTarget; read by
     * stopMission and by distance reports.
     */
    private LocationCoordinate2D followingTarget;

    /**
     * True from the first executing status until a finishing one; it decides whether a status
     * fires start or update, and whether a finish is reported at all.
     */
    private boolean missionRunning;

    /**
     * Set by each startMission; it picks the stop command and blocks target updates.
     */
    private boolean highPrecision;

    /**
     * Calling this again replaces the list, which drops listeners already added, and calls
     * addCycleACKCB again.
     */
    public void initCommunication(GduCommunication3 communication) {
        this.communication = communication;
        registerCallbacks();
    }

    /**
     * Add a listener for followMe mission execution.
     *
     * @param listener listener
     */
    public void addListener(@NonNull FollowMeMissionOperatorListener listener) {
        // The list accepts duplicates, so a listener added twice is notified twice per event;
        // before initCommunication the list is null and this throws.
        listeners.add(listener);
    }

    /**
     * Remove a listener for followMe mission execution.
     *
     * @param listener listener
     */
    public void removeListener(@NonNull FollowMeMissionOperatorListener listener) {
        // Removes a single occurrence, so a listener added twice stays registered once.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Start a followMe mission.
     *
     * @param mission  a followMe mission to start
     * @param callback callback
     */
    public void startMission(@NonNull FollowMeMission mission, @Nullable CommonCallbacks.CompletionCallback callback) {

        RonLog2File_receiver.getSingle().saveData("Follow startMission  isUseHigh =  "+mission.isUseHighPrecision());

        // The high-precision command also carries height and distance settings, each enable flag
        // encoded as byte 1 or 0.
        if (mission.isUseHighPrecision()){
            highPrecision=true;
            int heading;
            // TOWARD_FOLLOW_POSITION maps to 0 and every other heading, SET_HEADING_ANGLE
            // included, to 1; setFollowMeHeading uses a different three-way code.
            if (mission.getHeading() == FollowMeHeading.TOWARD_FOLLOW_POSITION) {
                heading = 0;
            } else {
                heading = 1;
            }
            int setHeight;
            if (mission.isSetHeightEnable()) {
                setHeight = 1;
            } else {
                setHeight = 0;
            }

            int setDistance;
            if (mission.isSetDistanceEnable()) {
                setDistance = 1;
            } else {
                setDistance = 0;
            }
            followingTarget = new LocationCoordinate2D(mission.getLatitude(), mission.getLongitude());
            communication.startHighPrecisionGPSTrack(mission.getLatitude(), mission.getLongitude(),
                    (byte) heading,
                    (byte) setHeight,
                    mission.getFrontAndBackDistance(),
                    mission.getLeftAndRightDistance(),
                    (byte) setDistance,
                    mission.getHeight(),
                    new SocketCallBack3() {
                        @Override
                        public void callBack(byte b, GduFrame3 gduFrame3) {
                            // Reply handling shared by every command here: a null callback drops
                            // the reply, result byte 0 is success, and any other byte is reported
                            // as COMMON_TIMEOUT.
                            if (callback == null) return;
                            if (b == 0x00) {
                                callback.onResult(null);
                            } else {
                                callback.onResult(GDUError.COMMON_TIMEOUT);
                            }
                        }
                    });
        }
        else {
            highPrecision=false;
            int heading;
            if (mission.getHeading() == FollowMeHeading.TOWARD_FOLLOW_POSITION) {
                heading = 0;
            } else {
                heading = 1;
            }
            // Kept for stopMission and for distance reports. The high-precision branch stores it
            // too.
            followingTarget = new LocationCoordinate2D(mission.getLatitude(), mission.getLongitude());
            // Sends the mission altitude rather than its height, with a fixed byte 3 before the
            // heading byte.
            communication.setGPSTrackEnable(true, mission.getLatitude(), mission.getLongitude(), mission.getAltitude(), (byte) 3, (byte) heading, new SocketCallBack3() {
                @Override
                public void callBack(byte b, GduFrame3 gduFrame3) {
                    if (callback == null) return;
                    if (b == 0x00) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * Stop a followMe mission.
     *
     * @param callback callback
     */
    public void stopMission(@Nullable CommonCallbacks.CompletionCallback callback) {
        // If no target was ever stored, the disable command carries latitude and longitude 0.
        double oldLat = 0;
        double oldLong = 0;
        if (followingTarget != null) {
            oldLat = followingTarget.getLatitude();
            oldLong = followingTarget.getLongitude();
        }
        RonLog2File_receiver.getSingle().saveData("Follow stop  isUseHigh =  "+highPrecision);

        // Follows the mode of the last started mission, not anything the drone reports.
        if(highPrecision){
            communication.stopHighPrecisionGPSTrack(new SocketCallBack3() {
                @Override
                public void callBack(byte b, GduFrame3 gduFrame3) {
                    if (callback == null) return;
                    if (b == 0x00) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
        else {
            // The plain track is stopped with the same command that started it, with enable false
            // and altitude and bytes zeroed.
            communication.setGPSTrackEnable(false, oldLat, oldLong, 0, (byte) 0, (byte) 0, new SocketCallBack3() {
                @Override
                public void callBack(byte b, GduFrame3 gduFrame3) {
                    if (callback == null) return;
                    if (b == 0x00) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
        // Cleared as soon as the command is sent, before any reply arrives; statusCallback clears
        // it again when a finishing status comes in.
        GlobalVariable.isFollowMeDoing=false;
    }

    /**
     * @return Return the current state of the followMe mission.
     */
    @NonNull
    public FollowMeMissionState getCurrentState()
    {
        // Start is allowed only when droneFlyState is not 1 and flyMode is 1. Then CAN_NOT_START
        // relaxes to READY_TO_EXECUTE and EXECUTING is kept. Otherwise state becomes
        // CAN_NOT_START, even during a run, until the next status frame sets it again.
        if(GlobalVariable.droneFlyState != 1 && GlobalVariable.flyMode == 1)
        {
            if(state == FollowMeMissionState.CAN_NOT_START)
            {
                state = FollowMeMissionState.READY_TO_EXECUTE;
            }
        }
        else
        {
            state = FollowMeMissionState.CAN_NOT_START;
        }

        RonLog.LogD("FollowMe CurrentState "+state.getName()+
                " droneFlyState "+GlobalVariable.droneFlyState+
                " flyMode "+GlobalVariable.flyMode);
        return state;
    }

    /**
     * Update the currently followed target.
     *
     * @param target   the location that you want the drone to follow
     * @param callback callback
     */
    public void updateFollowingTarget(@NonNull LocationCoordinate2D target, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Target updates apply only to the plain GPS track; in high-precision mode the call fails
        // at once with COMMON_PARAM_ILLEGAL and nothing is sent.
        if(highPrecision){
            if (callback != null) callback.onResult(GDUError.COMMON_PARAM_ILLEGAL);
            return;
        }
        // Stored before the reply arrives, so distance reports use the new target even if the
        // command fails.
        followingTarget = target;

        communication.updateGPSTarget(target.getLatitude(), target.getLongitude(), new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (callback == null) return;
                if (b == 0x00) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Set the heading of the drone during the execution of the followMe mission.
     *
     * @param heading  the heading type
     * @param angle    the heading angle when the heading type is {@link FollowMeHeading#SET_HEADING_ANGLE}
     * @param callback callback
     */
    public void setFollowMeHeading(FollowMeHeading heading, float angle, @Nullable CommonCallbacks.CompletionCallback callback) {
        int b;

        // Codes 0, 1 and 2 for the three heading types, with any other value falling back to 0.
        switch (heading) {
            case TOWARD_FOLLOW_POSITION:
                b = 0;
                break;
            case CONTROLLED_BY_REMOTE_CONTROLLER:
                b = 1;
                break;
            case SET_HEADING_ANGLE:
                b = 2;
                break;
            default:
                b = 0;
                break;
        }
        // The angle goes in hundredths of a degree, truncated toward zero, so 45.678 becomes 4567;
        // it is sent whatever the heading type.
        communication.setGPSTrackHeading((byte) b, (short) (angle * 100), new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (callback == null) return;
                if (b == 0x00) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Set the gimbal pitch of the drone during the execution of the followMe mission.
     *
     * @param gimbalPitch the gimbal heading type
     * @param angel       the gimbal pitch angle when the heading type is {@link FollowMeGimbalPitch#SET_GIMBAL_PITCH}
     * @param callback    callback
     */
    public void setFollowMeGimbalPitch(FollowMeGimbalPitch gimbalPitch, int angel, @Nullable CommonCallbacks.CompletionCallback callback) {
        int b;
        // These codes differ from the heading codes: SET_GIMBAL_PITCH is 1 and
        // CONTROLLED_BY_REMOTE_CONTROLLER is 2, and unknown values fall back to 0.
        switch (gimbalPitch) {
            case CONTROLLED_BY_REMOTE_CONTROLLER:
                b = 2;
                break;
            case SET_GIMBAL_PITCH:
                b = 1;
                break;
            case TOWARD_FOLLOW_POSITION:
                b = 0;
                break;
            default:
                b = 0;
                break;
        }
        // The pitch goes as a plain short with no scaling, unlike the heading angle.
        communication.setGPSTrackGimbalPitch((byte) b, (short) angel, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (callback == null) return;
                if (b == 0x00) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });


    }

    /**
     * Remove all listeners.
     */
    public void removeAllListeners() {
        // The null check makes this callable before initCommunication; destroy clears the same
        // list without that check.
        if (listeners != null)
            listeners.clear();
    }

    /**
     * Return the current followed target's location.
     *
     * @return the current followed target's location
     */
    @NonNull
    public LocationCoordinate2D getFollowingTarget() {
        // Null until a mission is started or a target is updated.
        return followingTarget;
    }

    /**
     * destroy
     */
    public void destroy() {
        listeners.clear();
    }

    private void registerCallbacks() {
        listeners = new CopyOnWriteArrayList<>();
        // Both periodic messages share one handler, which reads the status from the first content
        // byte.
        communication.addCycleACKCB(0x11D000D, statusCallback);
        communication.addCycleACKCB(0x11D000F, statusCallback);
    }

    private SocketCallBack3 statusCallback = new SocketCallBack3() {
        @Override
        public void callBack(byte b, GduFrame3 gduFrame3) {
            // Frames with a nonzero result byte or no content are ignored and change no state.
            if (b == 0x00 && gduFrame3 != null && gduFrame3.frameContent != null) {
                byte status = gduFrame3.frameContent[0];
                RonLog2File_receiver.getSingle().saveData("Follow status = " + status + ", isStart = " + missionRunning);
                // The raw status is published globally before it is interpreted.
                GlobalVariable.gpsFollowState = status;
                // Statuses 1 and 2 count as executing: the first one after an idle period fires
                // onExecutionStart, and later ones fire onExecutionUpdate with the current
                // distance.
                if (status == 1 || status == 2) {
                    if (!missionRunning) {
                        if (listeners != null) {
                            for (FollowMeMissionOperatorListener listener : listeners) {
                                listener.onExecutionStart();
                            }
                        }
                    } else {
                        FollowMeMissionEvent event = new FollowMeMissionEvent();
                        event.setCurrentState(FollowMeMissionState.EXECUTING);
                        event.setDistanceToTarget(getDistanceToTarget());
                        if (listeners != null) {
                            for (FollowMeMissionOperatorListener listener : listeners) {
                                listener.onExecutionUpdate(event);
                            }
                        }
                    }
                    state = FollowMeMissionState.EXECUTING;
                    missionRunning = true;
                    GlobalVariable.isFollowMeDoing = true;
                } else if (status == 4 || status == 5) {
                    if (missionRunning && listeners != null) {
                        for (FollowMeMissionOperatorListener listener : listeners) {
                            listener.onExecutionFinish(null);
                        }
                    }
                    missionRunning = false;
                    state = FollowMeMissionState.READY_TO_EXECUTE;
                    GlobalVariable.isFollowMeDoing = false;

                } else {
                    if (missionRunning && listeners != null) {
                        for (FollowMeMissionOperatorListener listener : listeners) {
                            listener.onExecutionFinish(GDUError.FAILED);
                        }
                    }
                    state = FollowMeMissionState.READY_TO_EXECUTE;
                    missionRunning = false;
                    GlobalVariable.isFollowMeDoing = false;
                }
            }
        }
    };

    /**
     * Distance from the drone's global GPS position to the stored target, as MathUtil returns it.
     * Results below 0 or above 10000 are reported as 0, so 12000 gives 0, and with no target the
     * result is 0.
     */
    private float getDistanceToTarget() {
        if (followingTarget != null) {
            float distance = (float) MathUtil.distanceOfTwoPoints(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon,
                    followingTarget.getLatitude(), followingTarget.getLongitude());
            if (distance < 0 || (distance > 10000)) {
                distance = 0;
            }
            return distance;
        } else {
            return 0.0f;
        }
    }
}
