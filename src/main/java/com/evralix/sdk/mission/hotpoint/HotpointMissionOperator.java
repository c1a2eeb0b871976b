/*
 * Runs a drone's circling ("hotpoint") mission over a GduCommunication3 link. startMission turns a
 * HotpointMission into values scaled by 100 and sends three commands: the enable command, the
 * heading and the start point. pause, resume and stop resend the same enable command with other
 * mode codes. The setters change radius, angular velocity, heading or gimbal pitch during the
 * mission. A cyclic state callback decodes the drone's state byte into HotpointMissionState,
 * updates GlobalVariable flags and notifies listeners. initCommunication must run before the other
 * methods, because it sets the link they send on and creates the listener list.
 */
package com.evralix.sdk.mission.hotpoint;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.common.mission.hotpoint.HotpointGimbalPitch;
import com.evralix.common.mission.hotpoint.HotpointHeading;
import com.evralix.common.mission.hotpoint.HotpointMission;
import com.evralix.common.mission.hotpoint.HotpointMissionEvent;
import com.evralix.common.mission.hotpoint.HotpointMissionState;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.logs.RonLog2File_Send;
import com.evralix.util.logs.RonLog2File_receiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 环绕任务执行器
 */
public class HotpointMissionOperator {

    /**
     * Null until initCommunication sets it; the start, pause, resume, stop, heading and gimbal
     * commands use it without a null check.
     */
    private GduCommunication3 communication;
    // 状态监听
    private List<HotpointMissionOperatorListener> listeners;
    // 任务对象
    private HotpointMission mission;
    /**
     * Written by the state callback from drone reports and by getCurrentState from the global
     * flight flags, so it shows the latest of the two.
     */
    private HotpointMissionState state = HotpointMissionState.READY_TO_EXECUTE;
    /**
     * Separates the first running report after a start (onExecutionStart) from later ones
     * (onExecutionUpdate); finish, stop and failure reports clear it.
     */
    private boolean missionStarted;
    // The radius and angular velocity last sent, as the drone flies them: each change resends the other.
    private short sentRadius;
    /**
     * Kept in hundredths inside a byte, so only scaled values from -128 to 127, that is -1.28 to
     * 1.27 before scaling, keep their value.
     */
    private byte sentAngularVelocity;

    /** 注册环绕任务状态回调 */
    private void registerStateCallback() {
        // A copy-on-write list lets listeners be added or removed while the callback iterates it;
        // calling initCommunication again replaces the list and drops earlier listeners.
        listeners = new CopyOnWriteArrayList<>();
        // stateCallBack is registered for the cyclic frames of this command code, so each drone
        // state report reaches it.
        communication.addCycleACKCB(0x011D0040, stateCallBack);

    }

    /**
     * Receives status updates about the ongoing mission.
     */
    private SocketCallBack3 stateCallBack = new SocketCallBack3() {
        @Override
        public void callBack(byte result, GduFrame3 frame) {
            // Reports with a nonzero result are ignored, and state stays as it was.
            if (result != 0 || listeners == null) {
                return;
            }
            // The first payload byte is the mission state code; codes matched by no branch below
            // only update the global copy.
            byte receivedMissionState = frame.frameContent[0];
            RonLog2File_receiver.getSingle().saveData("MissionState status = " + receivedMissionState + ",isStartMission = " + missionStarted);
            // Stored raw and before any branch, so other code sees every code, including ones this
            // method ignores.
            GlobalVariable.hotpointMissionState = receivedMissionState;
            // Code 0x09 ends the mission as a failure, the same way as the failure codes in the
            // last branch.
            if (receivedMissionState == 0x09) {
                missionStarted = false;
                GlobalVariable.isHotpointDoing = false;
                state = HotpointMissionState.READY_TO_EXECUTE;
                for (HotpointMissionOperatorListener listener : listeners) {
                    listener.onExecutionFinish(GDUError.COMMON_EXECUTION_FAILED);
                }
            } else if (receivedMissionState == 0x01 || receivedMissionState == 0x02 || receivedMissionState == 0x06) {
                // Codes 1, 2 and 6 all count as running. For example, after a start the first
                // report of 0x01 gives INITIAL_PHASE and onExecutionStart, and a later 0x02 gives
                // EXECUTING and onExecutionUpdate.
                if (!missionStarted) {
                    // Mission just started: switch to INITIAL_PHASE
                    state = HotpointMissionState.INITIAL_PHASE;
                    for (HotpointMissionOperatorListener listener : listeners) {
                        listener.onExecutionStart();
                    }
                } else {
                    // Mission running.
                    state = HotpointMissionState.EXECUTING;
                    HotpointMissionEvent event = new HotpointMissionEvent();
                    event.setCurrentState(HotpointMissionState.EXECUTING);
                    for (HotpointMissionOperatorListener listener : listeners) {
                        listener.onExecutionUpdate(event);
                    }
                }
                // Set after both branches so that the next running report takes the EXECUTING
                // path.
                missionStarted = true;
                GlobalVariable.isHotpointDoing = true;
            } else if (receivedMissionState == 0x03) { //  MISSION_STATE_PAUSE
                // missionStarted is left set, so the first running report after resume goes to
                // onExecutionUpdate rather than onExecutionStart.
                state = HotpointMissionState.EXECUTION_PAUSED;
                HotpointMissionEvent event = new HotpointMissionEvent();
                event.setCurrentState(HotpointMissionState.EXECUTION_PAUSED);
                for (HotpointMissionOperatorListener listener : listeners) {
                    listener.onExecutionUpdate(event);
                }
            } else if (receivedMissionState == 0x4 || receivedMissionState == 0x5
                    || receivedMissionState == 0x07 || receivedMissionState == 0x14
                    || receivedMissionState == 0x15 || receivedMissionState == 0x16
                    || receivedMissionState == 0x17) {// finished, stopped or failed -> READY_TO_EXECUTE
                // Each terminal code resets the flags, so a later running report counts as a new
                // start.
                missionStarted = false;
                GlobalVariable.isHotpointDoing = false;
                state = HotpointMissionState.READY_TO_EXECUTE;
                for (HotpointMissionOperatorListener listener : listeners) {
                    // The error is chosen per code. For example, 0x05 gives null (success), 0x04
                    // gives CANCELED, and 0x07 or 0x14 to 0x17 give COMMON_EXECUTION_FAILED.
                    if (receivedMissionState == 0x05) { // MISSION_STATE_FINISHED
                        listener.onExecutionFinish(null);
                    } else if (receivedMissionState == 0x04) { // MISSION_STATE_STOP
                        listener.onExecutionFinish(GDUError.CANCELED);
                    } else {
                        listener.onExecutionFinish(GDUError.COMMON_EXECUTION_FAILED);
                    }
                }
            }
        }
    };


    /**
     * Whether the mission's parameters are valid.
     */
    private boolean isMissionValid(HotpointMission mission) {
        // checkParameters returns null when it finds no problem, so any non-null result means
        // invalid.
        return mission.checkParameters() == null;
    }

    /** Translate the enum value of HotpointHeading into one-byte code that the protocol understands. */
    private byte getHeadingCode(@NonNull HotpointMission mission) {
        byte headingCode;
        // Uses the same codes as setHotPointHeading, but a heading that is not listed falls back
        // to 2 here instead of 0.
        switch (mission.getHeading()) {
            case USING_INITIAL_HEADING: {
                headingCode = 1;
                break;
            }
            case TOWARDS_HOT_POINT: {
                headingCode = 2;
                break;
            }
            case AWAY_FROM_HOT_POINT: {
                headingCode = 3;
                break;
            }
            case ALONG_CIRCLE_LOOKING_FORWARDS: {
                headingCode = 4;
                break;
            }
            case ALONG_CIRCLE_LOOKING_BACKWARDS: {
                headingCode = 5;
                break;
            }
            case CONTROLLED_BY_REMOTE_CONTROLLER: {
                headingCode = 8;
                break;
            }
            // The fallback matches TOWARDS_HOT_POINT.
            default:
                headingCode = 2;
        }
        return headingCode;
    }

    /** Translate the enum value of HotpointStartPoint into one-byte code that the protocol understands. */
    private byte getStartPointCode(@NonNull HotpointMission mission) {
        byte startPointCode;
        // The protocol numbers the directions North 1, South 2, West 3, East 4, with 0 for
        // nearest.
        switch (mission.getStartPoint()) {
            case EAST: {
                startPointCode = 4;
                break;
            }
            case WEST: {
                startPointCode = 3;
                break;
            }
            case NORTH: {
                startPointCode = 1;
                break;
            }
            case SOUTH: {
                startPointCode = 2;
                break;
            }
            case NEAREST: {
                startPointCode = 0;
                break;
            }
            // Unlisted start points are sent as 0, the same code as NEAREST.
            default:
                startPointCode = 0;
        }
        return startPointCode;
    }

    /**
     * Must be called before addListener and before any command; a second call registers the
     * callback again and starts a new, empty listener list.
     */
    public void initCommunication(GduCommunication3 communication) {
        this.communication = communication;
        registerStateCallback();
    }

    /** Finalization hook; currently does nothing. */
    public void destroy() {

    }

    /**
     * Add a listener to the hotpoint mission.
     */
    public void addListener(@NonNull HotpointMissionOperatorListener listener) {
        // Before initCommunication the list is null, so the listener is silently dropped.
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a listener from the hotpoint mission.
     */
    public void removeListener(@NonNull HotpointMissionOperatorListener listener) {
        // Does nothing when the listener is absent or when initCommunication has not run yet.
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Remove registered listener(s) from the hotpoint mission.
     */
    public void removeAllListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Start a hotpoint mission and register a callback for things to do after the execution(s).
     *
     * @param mission  the mission in concern.
     * @param callback Use 'null' if you don't care its result(s).
     */
    public void startMission(@NonNull HotpointMission mission,
                             @Nullable final CommonCallbacks.CompletionCallback callback) {
        RonLog2File_receiver.getSingle().saveData("MissionState  startMission ");
        // An invalid mission sends nothing and reports COMMON_PARAM_INVALID; this.mission stays as
        // it was.
        if (mission.checkParameters() == null) {
            this.mission = mission;
            boolean flyForever = false;
            // A circle count of 0 asks the drone to circle until stopped.
            if (mission.getNum() == 0) {
                flyForever = true;
            }
            // Direction is carried by the sign: counterclockwise negates the velocity.
            float angularVelocity = mission.isClockwise() ? mission.getAngularVelocity() : -mission.getAngularVelocity();
            // Radius and altitude are sent in hundredths of their unit; for example, a radius of
            // 20.5 becomes 2050.
            short radius = (short) (int) (mission.getRadius() * 100.0);
            short height = (short) (int) (mission.getAltitude() * 100.0);
            // For example, 0.3 clockwise is sent as 30, and 0.3 counterclockwise as -30.
            byte angularVelocityValue = (byte) (angularVelocity * 100);
            // For example, 3 circles are sent as 300.
            short numCirc = (short) (mission.getNum() * 100);
            // Stored before the accompanying-mode check, so a rejected start still changes the
            // values that setRadius and setAngularVelocity resend.
            sentRadius = radius;
            sentAngularVelocity = angularVelocityValue;

            short surroundHeight = height;
            // In accompanying mode, only these two relative-position values allow a start; any
            // other value reports COMMON_PARAM_ILLEGAL and sends nothing.
            if (GlobalVariable.accompanyingModel == 1) {
                if (GlobalVariable.availableCarRelativePosition != 50 && GlobalVariable.availableCarRelativePosition != 34) {
                    if (callback != null) {
                        callback.onResult(GDUError.COMMON_PARAM_ILLEGAL);
                    }
                    RonLog2File_Send.getSingle().saveData("setGPSSurround " + GlobalVariable.availableCarRelativePosition);
                    return;
                }

                // In accompanying mode, the set height is offset by the drone height minus the relative car height
                surroundHeight = (short) (GlobalVariable.height_drone - GlobalVariable.relativeCarHeight + height);
            }

            RonLog2File_Send.getSingle().saveData("setGPSSurround "
                            + " height_drone = " + GlobalVariable.height_drone
                            + ", relativeCarHeight = " + GlobalVariable.relativeCarHeight
                            + ", setHeight = " + height
                            + ", surroundHeight =" + surroundHeight
                            + ", availablePos = " + GlobalVariable.availableCarRelativePosition

            );

            // Mode 1 starts the circle. Only this command's result reaches the caller's callback,
            // and any nonzero result is reported as COMMON_TIMEOUT.
            communication.setGPSSurroundEnable((byte) 1, flyForever, mission.getHotpoint().getLatitude(), mission.getHotpoint().getLongitude(), angularVelocityValue, radius, surroundHeight, numCirc, new SocketCallBack3() {
                @Override
                public void callBack(byte result, GduFrame3 frame) {
                    if (callback == null) {
                        return;
                    }
                    if (result == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });

            byte headingCode = getHeadingCode(mission);
            // Sent right after the enable command without waiting for its reply; velocity 0 and
            // results ignored, so a failed heading command goes unreported.
            communication.setGpsSurroundHeading(headingCode, (short) 0, new SocketCallBack3() {
                @Override
                public void callBack(byte result, GduFrame3 frame) {

                }
            });
            byte startPointCode = getStartPointCode(mission);
            // Like the heading, the start point is sent without waiting, and its result is
            // ignored.
            communication.setGpsSurroundStartPoint(startPointCode, new SocketCallBack3() {
                @Override
                public void callBack(byte result, GduFrame3 frame) {

                }
            });
        } else {
            if (callback != null) {
                callback.onResult(GDUError.COMMON_PARAM_INVALID);
            }
        }
    }

    /**
     * Pause the mission.
     *
     * @param callback Use 'null' if you don't care its result(s).
     */
    public void pause(@Nullable final CommonCallbacks.CompletionCallback callback) {
        // Mode 3 pauses; every mission parameter is sent as zero because only the mode is meant to
        // change.
        communication.setGPSSurroundEnable((byte) 3, false, 0, 0, (byte) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 frame) {
                if (callback == null) {
                    return;
                }
                if (result == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Resume the mission.
     *
     * @param callback Use 'null' if you don't care its result(s).
     */
    public void resume(@Nullable final CommonCallbacks.CompletionCallback callback) {
        // Mode 4 resumes, with the same zeroed parameters as pause.
        communication.setGPSSurroundEnable((byte) 4, false, 0, 0, (byte) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 frame) {
                if (callback == null) {
                    return;
                }
                if (result == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Stop the mission.
     *
     * @param callback Use 'null' if you don't care its result(s).
     */
    public void stop(@Nullable final CommonCallbacks.CompletionCallback callback) {
        RonLog2File_receiver.getSingle().saveData("MissionState  stop ");
        // Mode 2 stops the mission.
        communication.setGPSSurroundEnable((byte) 2, false, 0, 0, (byte) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte receivedValue, GduFrame3 frame) {
                if (callback == null) {
                    return;
                }
                if (receivedValue == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
        // Cleared at once, without waiting for the reply; state and missionStarted change only
        // when the drone reports a terminal code.
        GlobalVariable.isHotpointDoing = false;
    }

    /**
     * @param callback Use 'null' if you don't care its result(s).
     */
    public void setHotPointHeading(@NonNull final HotpointHeading heading, float velocity,
                                   @Nullable final CommonCallbacks.CompletionCallback callback) {
        // Stays 0 if no case matches; the codes otherwise equal getHeadingCode's.
        int headingCode = 0;
        switch (heading) {
            case USING_INITIAL_HEADING:
                headingCode = 1;
                break;
            case TOWARDS_HOT_POINT:
                headingCode = 2;
                break;
            case AWAY_FROM_HOT_POINT:
                headingCode = 3;
                break;
            case ALONG_CIRCLE_LOOKING_FORWARDS:
                headingCode = 4;
                break;
            case ALONG_CIRCLE_LOOKING_BACKWARDS:
                headingCode = 5;
                break;
            case CONTROLLED_BY_REMOTE_CONTROLLER:
                headingCode = 8;
                break;
        }

        // The velocity is scaled by 100 into a short; for example, 15.5 becomes 1550.
        communication.setGpsSurroundHeading((byte) headingCode, (short) (velocity * 100), new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 frame) {
                if (callback == null) {
                    return;
                }
                if (result == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    public void setHotpointGimbalPitch(@NonNull final HotpointGimbalPitch pitch, int angular,
                                       @Nullable final CommonCallbacks.CompletionCallback callback) {
        // Pitch mode codes run 0 to 2; the angle is sent unscaled, cast to a short.
        int gimbalPitchValue = 0;
        switch (pitch) {
            case TOWARD_FOLLOW_POSITION:
                gimbalPitchValue = 0;
                break;
            case SET_GIMBAL_PITCH:
                gimbalPitchValue = 1;
                break;
            case CONTROLLED_BY_REMOTE_CONTROLLER:
                gimbalPitchValue = 2;
                break;
        }

        // Any nonzero result reaches the callback as COMMON_TIMEOUT, like the other commands.
        communication.setGpsSurroundGimbalPitchAngular((byte) gimbalPitchValue, (short) angular, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 frame) {
                if (callback == null) {
                    return;
                }
                if (result == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }


    /**
     * Set the hotpoint mission's angular velocity.
     *
     * @param velocity angular velocity; its sign follows the mission's direction.
     * @param callback Use 'null' if you don't care its result(s).
     */
    public void setAngularVelocity(float velocity, @Nullable final CommonCallbacks.CompletionCallback callback) {
        // Without a link or a mission started with valid parameters, nothing is sent and the
        // callback is never called.
        if (communication != null && this.mission != null) {
            // The velocity is scaled by 100 and given the mission's direction, as startMission
            // sends it. For example, 0.3 counterclockwise is sent as -30.
            velocity = this.mission.isClockwise() ? velocity : -velocity;
            sentAngularVelocity = (byte) (velocity * 100);
            // The last sent radius goes with the new velocity, because one command carries both.
            communication.setGpsSurroundRadiusAndAngularVelocity(sentRadius, sentAngularVelocity, new SocketCallBack3() {
                @Override
                public void callBack(byte result, GduFrame3 frame) {
                    if (callback == null) {
                        return;
                    }
                    if (result == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * Set the hotpoint mission's radius.
     *
     * @param meters   in unit of meters. Ranges from 5 to 500.
     * @param callback Use 'null' if you don't care its result(s).
     */
    public void setRadius(@FloatRange(from = 5.0, to = 500.0) float meters,
                          @Nullable final CommonCallbacks.CompletionCallback callback) {
        if (communication != null && this.mission != null) {
            // For example, 25.5 meters is sent as 2550, together with the last sent angular
            // velocity.
            sentRadius = (short) (meters * 100);
            communication.setGpsSurroundRadiusAndAngularVelocity(sentRadius, sentAngularVelocity, new SocketCallBack3() {
                @Override
                public void callBack(byte result, GduFrame3 frame) {
                    if (callback == null) {
                        return;
                    }
                    if (result == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * Reset the initial heading of it.
     *
     * @param callback Use 'null' if you don't care its result(s).
     */
    public void resetHeading(@Nullable final CommonCallbacks.CompletionCallback callback) {
        if (communication != null && this.mission != null) {
            // Resends the heading chosen at start with velocity 0, undoing a heading set later by
            // setHotPointHeading.
            byte headingCode = getHeadingCode(this.mission);
            communication.setGpsSurroundHeading(headingCode, (short) 0, new SocketCallBack3() {
                @Override
                public void callBack(byte result, GduFrame3 frame) {
                    if (callback == null) {
                        return;
                    }
                    if (result == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * Get current mission's execution state.
     */
    @NonNull
    public HotpointMissionState getCurrentState() {
        // Either global flag blocks a start. Once both clear, only CAN_NOT_START returns to
        // READY_TO_EXECUTE, so a running state from the callback is kept.
        if (GlobalVariable.droneFlyState == 1 || GlobalVariable.flyMode != 1) {
            state = HotpointMissionState.CAN_NOT_START;
        } else if (state == HotpointMissionState.CAN_NOT_START) {
            state = HotpointMissionState.READY_TO_EXECUTE;
        }
        return state;
    }
}
