/*
 * Turns the aircraft's flight-controller link into a component API. Frames from the CE socket set
 * connectivity, start or stop the flight log, and push throttled FlightControllerState snapshots
 * built from GlobalVariable fields. A cyclic ACK registered in the constructor tracks the
 * exact-back state and translates it into ExactBackListener events. Most public methods send one
 * GduCommunication3 command and report a status byte of 0 as success (null), and anything else as
 * COMMON_TIMEOUT. Instance state shared across calls is limited to the cached radius limit, the
 * speed timers and the lazily built sub-components, and precision go-home updates flow only
 * between a successful start and a successful cancel.
 */
package com.evralix.sdk.flightcontroller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.common.mission.ExactBackState;
import com.evralix.drone.LocationCoordinate2D;
import com.evralix.drone.LocationCoordinate3D;
import com.evralix.flightcontroller.ConnectionFailSafeBehavior;
import com.evralix.flightcontroller.FlightControlData;
import com.evralix.flightcontroller.FlightCoordinateSystem;
import com.evralix.flightcontroller.GoHomeAssessment;
import com.evralix.flightcontroller.RollPitchControlMode;
import com.evralix.flightcontroller.TapFlyState;
import com.evralix.flightcontroller.VerticalControlMode;
import com.evralix.flightcontroller.YawControlMode;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.OutPutDroneInfoFileHelper;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.gdusocket.ce.IGduSocket;
import com.evralix.gdusocketmodel.GlobalVariableTest;
import com.evralix.gimbal.Attitude;
import com.evralix.gimbal.RotationMode;
import com.evralix.sdk.base.BaseComponent;
import com.evralix.sdk.flightcontroller.stick.StickController;
import com.evralix.sdk.flightcontroller.flightassistant.FlightAssistant;
import com.evralix.sdk.flightcontroller.rtk.RTK;
import com.evralix.sdk.mission.exactback.ExactBackListener;
import com.evralix.sdk.simulator.Simulator;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.logs.RonLog2File_receiver;

import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

/**
 * Class for managing the GDU FlightController.
 */
public class GDUFlightController extends BaseComponent {


    /**
     * Static, so one flight log is tracked across all instances; updateFlyLog flips it when the
     * motor-lock flag changes.
     */
    public static boolean flyLogStarted = false;
    /**
     * Command channel shared with the StickController, Compass and FlightAssistant built from it,
     * so they all send through the same connection.
     */
    private GduCommunication3 communication;
    /**
     * Source of the flight-controller frames that drive connectivity, state pushes and fly-log
     * control; RTK is built on this socket rather than on communication.
     */
    private GduCESocket3 ceSocket;
    private RTK rtk;
    private Compass compass;
    private FlightAssistant flightAssistant;
    /**
     * Assigned once in the constructor and never cleared in this class, so after construction the
     * virtual-stick methods below reach their delegate.
     */
    private StickController virtualStickController;
    /**
     * Receives one snapshot from pushStateUpdate for every updateDivisor valid frames; destroy
     * sets it to null.
     */
    private FlightControllerState.Callback stateCallback;
    /**
     * Receives the events that handleExactBackState derives from the exact-back state byte; while
     * null, that translation is skipped entirely.
     */
    private ExactBackListener exactBackListener;

    /**
     * True between the onStart call for state 1 and the next state that ends the run, so onStart
     * fires once per run and onFinish only after a start.
     */
    private boolean exactBackStarted = false;

    /**
     * Throttle ratio for state pushes. With the divisor 9 and updateCounter starting at 1, frames
     * 1 to 8 only increment the counter, frame 9 pushes a snapshot and resets it to 1, so one
     * snapshot goes out per 9 valid frames.
     */
    private int updateDivisor = 9;
    private int updateCounter = 1;
    /**
     * Last radius limit known to this instance, with -1 meaning unknown. The radius setter and
     * both radius getters refresh it, and setMaxFlightRadiusLimitationEnabled reuses it when
     * enabling.
     */
    private int limitDistance = -1;

    /**
     * Holds the last value returned by getSimulator.
     */
    private com.evralix.sdk.simulator.Simulator simulator;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registers the FC data listener and the exact-back cyclic ACK during construction, so
     * GduSocketManager must already provide both the CE socket and the communication object.
     */
    public GDUFlightController() {
        ceSocket = GduSocketManager.getInstance().getGduCESocket();
        // A non-null frame means the link is alive and a null frame means it is lost. Connectivity
        // is reported only on the false-to-true edge when going up, but on every null frame when
        // going down.
        ceSocket.setFCDataReceivedListener(new IGduSocket.OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                if (data != null) {  // 数据有效时
                    if (!isConnected) {
                        isConnected = true;
                        if (mComponentListener != null) {
                            mComponentListener.onConnectivityChange(isConnected);
                        }
                    }
                    // Runs on every valid frame. pushStateUpdate throttles itself, while
                    // updateFlyLog checks the lock flag each time so a lock change is noticed on
                    // the first frame that shows it.
                    pushStateUpdate();
                    updateFlyLog();
                } else {  // 数据无效时 假定断开连接
                    isConnected = false;
                    if (mComponentListener != null) {
                        mComponentListener.onConnectivityChange(false);
                    }
                }
            }
        });
        // StickController is given the same communication object, so virtual-stick commands share
        // this channel.
        communication = GduSocketManager.getInstance().getCommunication();
        virtualStickController = new StickController(communication);

        // The first payload byte of each cyclic frame under this code is taken as the new
        // exact-back state.
        communication.addCycleACKCB(0x01010260, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                // The length guard ensures byte 0 exists before it is read.
                if (gduFrame3 != null && gduFrame3.frameContent != null && gduFrame3.frameContent.length >= 1) {
                    byte newState = gduFrame3.frameContent[0];
                    // Compares with the stored state before overwriting it, so the gimbal command
                    // goes out only on the transition into state 2. Repeated frames carrying 2 do
                    // not resend it; storing first would make the transition invisible.
                    if (GlobalVariable.exactBackState != 2 && newState == 2) {
                        // Sends a gimbal angle of -90 and 0; the empty callback discards the
                        // reply.
                        communication.setHolderAngle((short) -90, (short)0,  new SocketCallBack3() {
                            @Override
                            public void callBack(byte b, GduFrame3 gduFrame3) {
                            }
                        });
                    }
                    // Stored globally so getFlightState can read it: 1 maps to BACKING and 2 maps
                    // to LANDING.
                    GlobalVariable.exactBackState = newState;
                    handleExactBackState((int) newState);
                }
            }
        });
    }

    /**
     * Starts the VDR log thread on the first frame showing the motors unlocked (planeHadLock
     * false) and ends it on the first frame showing them locked again. Frames that repeat the
     * current lock state do nothing.
     */
    private void updateFlyLog() {
        if (mainHandler != null) {
            if (!flyLogStarted && !GlobalVariable.planeHadLock) {
                OutPutDroneInfoFileHelper.getInstance().Start_VDRLOG_Thread();
                Log.d("saveFlyLog", "start");
                flyLogStarted = true;
            } else if (flyLogStarted && GlobalVariable.planeHadLock) {
                OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
                Log.d("saveFlyLog", "End");
                flyLogStarted = false;
            }
        }
    }

    /**
     * Maps the raw state to listener calls. Example sequence 21, 1, 1, 0 gives READY_TO_EXECUTE,
     * then onStart, then FLY_TO_START_POINT, then onFinish(null) followed by READY_TO_EXECUTE.
     * With no listener, exactBackStarted is not updated either.
     */
    private void handleExactBackState(int code) {
        if (exactBackListener != null) {
            switch (code) {
                case 2:
                    exactBackListener.onStateUpdate(ExactBackState.LANDING);
                    break;
                // State 20 leaves both the started flag and the listener untouched.
                case 20:
                    // no state
                    break;
                // States 21 and 23 clear the started flag without calling onFinish, unlike the
                // default branch.
                case 21:
                case 23:
                    if (exactBackStarted) {
                        exactBackStarted = false;
                    }
                    exactBackListener.onStateUpdate(ExactBackState.READY_TO_EXECUTE);
                    break;
                // The first state-1 frame of a run calls onStart. Later state-1 frames report
                // FLY_TO_START_POINT because the flag is already set.
                case 1:
                    if (!exactBackStarted) {
                        exactBackListener.onStart();
                    } else {
                        exactBackListener.onStateUpdate(ExactBackState.FLY_TO_START_POINT);
                    }
                    exactBackStarted = true;
                    break;
                // Covers every other code, including 0 and negative byte values, since the byte is
                // widened with its sign. This branch finishes a started run once, then reports
                // READY_TO_EXECUTE.
                default:
                    if (exactBackStarted) {
                        exactBackListener.onFinish(null);
                        exactBackStarted = false;
                    }
                    exactBackListener.onStateUpdate(ExactBackState.READY_TO_EXECUTE);
                    break;
            }
        }
    }

    /**
     * The counter advances only while a callback is set, so clearing the callback freezes the
     * throttle position until a new one arrives.
     */
    private void pushStateUpdate() {
        if (stateCallback != null) {
            if (updateCounter % updateDivisor == 0) {
                updateCounter = 1;
                stateCallback.onUpdate(buildFlightControllerState());
            } else {
                updateCounter++;
            }
        }
    }

    /**
     * Builds a new snapshot on each call from GlobalVariable and GlobalVariableTest fields plus
     * the derived helpers below; nothing in it is cached between pushes.
     */
    private FlightControllerState buildFlightControllerState() {
        FlightControllerState state = new FlightControllerState();
        // Altitude is forced to 0 when droneFlyState is 1, the same value isFlying treats as on
        // the ground. Otherwise height_drone is truncated to an int, so 12.9 becomes 12.
        state.setAircraftLocation(new LocationCoordinate3D(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon, (int) (GlobalVariable.droneFlyState == 1 ? 0 : GlobalVariable.height_drone)));
        // flyDistance is scaled by 100 before it is stored.
        state.setDistance(GlobalVariable.flyDistance * 100);
        state.setAttitude(new Attitude(GlobalVariable.pitchAngle, GlobalVariable.rollAngle, GlobalVariable.planeAngle));
        state.setFlightMode(getFlightMode());
        state.setFlightState(getFlightState());
        state.setTakeoffLocationAltitude(GlobalVariable.altitude_drone_land);
        // isFlying, isGoingHome and isHomeLocationSet each reduce one global to a boolean; see
        // their rules below.
        state.setFlying(isFlying());

        GoHomeAssessment assessment = new GoHomeAssessment();
        assessment.setSmartRTHCountdown(GlobalVariable.sSmartBackCountdown);
        assessment.setBatteryPercentageNeededToGoHome(GlobalVariable.goHomePower);
        assessment.setBatteryPercentageNeededToLandFromCurrentHeight(GlobalVariable.landPower);
        state.setGoHomeAssessment(assessment);

        state.setFlightTimeInSeconds(GlobalVariableTest.FlyTimeOnSky);
        state.setGoHomeExecutionState(getGoHomeExecutionState());
        // backHeight is multiplied by 10 here and divided by 10 in getGoHomeHeightInMeters, while
        // setGoHomeHeightInMeters sends meters times 10.
        state.setGoHomeHeight(GlobalVariable.backHeight * 10);
        state.setGoingHome(isGoingHome());
        state.setHomeLocation(new LocationCoordinate2D(GlobalVariableTest.backHomeLan, GlobalVariableTest.backHomeLon));
        state.setHasReachedMaxFlightHeight(hasReachedMaxHeight());
        state.setHasReachedMaxFlightRadius(hasReachedMaxRadius());
        // Uses the same lock flag that drives the fly log, inverted: unlocked means motors on.
        state.setMotorsOn(!GlobalVariable.planeHadLock);
        state.setUltrasonicHeightInMeters(GlobalVariable.ultrasonic_height);
        // The relative position counts as available only when the flag equals exactly 1.
        state.setDifferenceAvailable(GlobalVariable.availableCarRelativePosition == 1);
        state.setDifferenceHeight(GlobalVariable.relativeCarHeight);
        state.setOnCarSatelliteCount(GlobalVariable.onCarDrtkStar);
        state.setCarSpeed(GlobalVariable.carSpeed);
        // GPSSignalLevel.fromValue maps the raw signal value to the reported level.
        state.setGpsSignalLevel(GPSSignalLevel.fromValue(GlobalVariable.satellite_signal));
        state.setHomeLocationSet(isHomeLocationSet());
        state.setSatelliteCount(GlobalVariable.satellite_drone);
        state.setVelocityX(GlobalVariable.xekf_VelX);
        state.setVelocityY(GlobalVariable.xekf_VelY);
        state.setVelocityZ(GlobalVariable.xekf_VelD);

        state.setSimulatorActive(GlobalVariable.flyControlSimulation);
        return state;
    }

    /**
     * Read on every precision go-home frame rather than captured once, so setting it after
     * startPrecisionGoHome still takes effect.
     */
    private PrecisionGoHomeState.Callback precisionGoHomeCallback;


    /**
     * Registered by startPrecisionGoHome after a successful reply and removed by
     * cancelPrecisionGoHome under the same code. Each frame's first two payload bytes are read as
     * a low-byte-first short and mapped through PrecisionGoHomeState.get.
     */
    private void listenPrecisionGoHomeState() {
        communication.addCycleACKCB(0x01020000, (saCode, frame) -> {
            if (frame != null) {
                byte[] bytes = frame.frameContent;
                if (bytes != null) {
                    short code = ByteUtilsLowBefore.byte2short(bytes, 0);
                    if (precisionGoHomeCallback != null) {
                        precisionGoHomeCallback.onUpdate(PrecisionGoHomeState.get(code));
                    }
                }
            }
        });
    }


    /**
     * Times of the last speed-enable sends. They start at 0, so the first send always re-enables.
     */
    private long lastHorizontalSpeedTime;
    private long lastVerticalSpeedTime;
    private Timer horizontalSpeedTimer;
    private Timer verticalSpeedTimer;

    /**
     * Re-sends the enable command when more than 1000 ms have passed since the last one, then
     * sends the speed. With the 200 ms timer starting at 100 ms, enables go out at about 100 ms,
     * 1300 ms, 2500 ms and so on, roughly every sixth tick.
     */
    private void sendHorizontalSpeed(short xSpeed, short ySpeed) {
        long time = System.currentTimeMillis();
        long dist = time - lastHorizontalSpeedTime;
        if (dist > 1000) {
            communication.setSDKHorizontalSpeedEnable(true, null);
            lastHorizontalSpeedTime = time;
        }
        communication.setSDKHorizontalSpeed(xSpeed, ySpeed, null);
    }

    /**
     * Works like sendHorizontalSpeed: enable at most once per 1000 ms, then the speed on every
     * tick.
     */
    private void sendVerticalSpeed(short speed) {
        long time = System.currentTimeMillis();
        long dist = time - lastVerticalSpeedTime;
        if (dist > 1000) {
            communication.setSDKVerticalSpeedEnable(true, null);
            lastVerticalSpeedTime = time;
        }
        communication.setSDKVerticalSpeed(speed, null);
    }

    /**
     * Defaults to GPS_NORMAL. flyMode 0 maps to ATTI, 4 to VISUAL and 5 to TRIPOD, and flyMode 1
     * counts as GPS_SPORT only when DroneFlyMode is 0. flyMode 1 with any other DroneFlyMode, or
     * any unlisted value, stays GPS_NORMAL.
     */
    private FlightMode getFlightMode() {
        FlightMode mode = FlightMode.GPS_NORMAL;
        byte flyMode = GlobalVariable.flyMode;
        if (flyMode == 0) {
            mode = FlightMode.ATTI;
        } else if (flyMode == 4) {
            mode = FlightMode.VISUAL;
        } else if (flyMode == 5) {
            mode = FlightMode.TRIPOD;
        } else if (flyMode == 1 && GlobalVariable.DroneFlyMode == 0) {
            mode = FlightMode.GPS_SPORT;
        }
        return mode;
    }

    /**
     * Checks run in priority order: backState 2, then follow or hotpoint activity while not in
     * state 1, then the exact-back state, then a direct map of droneFlyState. For example,
     * backState 2 together with exactBackState 2 yields BACKING because the first check wins.
     */
    private FlightState getFlightState() {
        if (GlobalVariable.backState == 2) {
            return FlightState.BACKING;
        }
        if (GlobalVariable.droneFlyState != 1 && (GlobalVariable.gpsFollowState == 1 || GlobalVariable.gpsFollowState == 2)) {
            return FlightState.FLING;
        }
        if (GlobalVariable.droneFlyState != 1 && (GlobalVariable.hotpointMissionState == 1 || GlobalVariable.hotpointMissionState == 2)) {
            return FlightState.FLING;
        }
        if (GlobalVariable.exactBackState == 1) {
            return FlightState.BACKING;
        }
        if (GlobalVariable.exactBackState == 2) {
            return FlightState.LANDING;
        }
        return FlightState.get(GlobalVariable.droneFlyState);
    }

    /**
     * GoHomeExecutionState.fromKey maps the raw detail value to the execution state.
     */
    private GoHomeExecutionState getGoHomeExecutionState() {
        return GoHomeExecutionState.fromKey(GlobalVariable.backDetailState);
    }

    private boolean hasReachedMaxHeight() {
        if (GlobalVariable.limitHeight == -1) {
            return false;
        }
        // limitHeight is compared in meters, like height_drone. A limit of 120 makes any
        // height_drone above 115 count as reached. -1 means no limit and never reports reached.
        if (GlobalVariable.height_drone > (GlobalVariable.limitHeight - 5)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the global limit, not the instance limitDistance cache that the radius methods
     * maintain.
     */
    private boolean hasReachedMaxRadius() {
        if (GlobalVariable.limitDiatsnce == -1) {
            return false;
        }
        // As in the height check, flyDistance is compared with limitDiatsnce without scaling. A
        // limit of 500 makes any distance above 495 count as reached. -1 means no limit.
        if (GlobalVariable.flyDistance > (GlobalVariable.limitDiatsnce - 5)) {
            return true;
        }
        return false;
    }

    /**
     * Any droneFlyState other than 1 counts as flying.
     */
    private boolean isFlying() {
        if (GlobalVariable.droneFlyState == 1) {
            return false;
        }
        return true;
    }

    /**
     * Any nonzero backState counts as going home.
     */
    private boolean isGoingHome() {
        if (GlobalVariable.backState == 0) {
            return false;
        }
        return true;
    }

    /**
     * Only home_status 2 counts as set; every other value reports false.
     */
    private boolean isHomeLocationSet() {
        if (GlobalVariableTest.home_status != 2) {
            return false;
        }
        return true;
    }

    /*********************************************** General ***********************************************/


    public void setExactBackListener(ExactBackListener listener) {
        // Replacing the listener does not reset exactBackStarted, so a new listener can receive
        // onFinish for a run it never saw start.
        exactBackListener = listener;
    }

    /**
     * Starts to take off.
     */


    public void startTakeoff(CommonCallbacks.CompletionCallback callback) {
        // The callback is invoked without a null check, so callers must pass one. Any nonzero
        // status is reported as COMMON_TIMEOUT.
        communication.oneKeyFly(new SocketCallBack3() {
            @Override
            public void callBack(byte bState, GduFrame3 send) {
                if (bState == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }


    public void startTakeoff(int height, CommonCallbacks.CompletionCallback callback) {
        // The height is cast to short, so values beyond 32767 wrap. The callback must be non-null.
        communication.oneKeyFlyPrecise((short) height, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }


    /**
     * Converts degrees to radians and scales by 100, then truncates toward zero: 90 gives 157.08,
     * sent as 157, and -45 gives -78.54, sent as -78.
     */
    public void changYawAngular(RotationMode rotationMode, int angular, CommonCallbacks.CompletionCallback callback) {
        double num = angular * (Math.PI / 180.0) * 100;
        communication.setSDKYawAngular(rotationMode, (short) num, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Gets the current state of GDUFlightController.
     *
     * @return The state of GDUFLightController.
     */
    public FlightState getCurrentFlightState() {
        // Same priority rules as the private getFlightState.
        return getFlightState();
    }


    /**
     * Every call is logged to the receiver log file first. Opening requires both rollAngleDf and
     * pitchAngleDf within 5.0 of zero; closing skips the check.
     */
    public void exactBack(boolean isOpen, CommonCallbacks.CompletionCallback callback) {
        String str1 = "exactBack  isOpen  =  " + isOpen;
        RonLog2File_receiver.getSingle().saveData(str1);

        if (isOpen) {
            int rollStatus,pitchStatus;
            if (Math.abs(GlobalVariable.rollAngleDf)<=5.0){
                rollStatus = 0x01;
            }else {
                rollStatus = 0x00;
            }
            if (Math.abs(GlobalVariable.pitchAngleDf)<=5.0){
                pitchStatus = 0x01;
            }else {
                pitchStatus = 0x00;
            }

            Log.d("IMUTest", GlobalVariable.rollAngleDf + ", " + GlobalVariable.pitchAngleDf);
            // For example, roll 3.2 with pitch -6.0 fails the pitch test and reports
            // NO_LANDING_ALLOWED without sending. Only this early exit tolerates a null callback;
            // the reply handler below calls it unconditionally.
            if (rollStatus == 0x00 || pitchStatus == 0x00) {
                if (callback != null) {
                    callback.onResult(GDUError.NO_LANDING_ALLOWED);
                }
                return;
            }
        }

        // Uses the same command as landForRtk, with 100 in place of altitude times 100, so it
        // matches landForRtk with altitude 1 apart from the attitude check.
        communication.exactBack(isOpen, (short) 100, (short) -15, (short) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });

    }


    public void landForRtk(boolean isOpen, short altitude, CommonCallbacks.CompletionCallback callback) {
        // altitude * 100 is computed as an int and then cast to short: 327 sends 32700, while 328
        // gives 32800, which wraps to -32736.
        communication.exactBack(isOpen, (short) (altitude * 100), (short) -15, (short) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Cancels taking off.
     */


    public void cancelTakeoff(CommonCallbacks.CompletionCallback callback) {
        // The codes 1, 2 and 3 passed to breakBackModel are used by cancelTakeoff, cancelLanding
        // and cancelGoHome respectively.
        communication.breakBackModel((byte) 1, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Start landing the aircraft.
     */


    public void startLanding(CommonCallbacks.CompletionCallback callback) {
        // Reply handling matches the other commands: 0 means success, anything else
        // COMMON_TIMEOUT, and the callback must be non-null.
        communication.verticalLanding(new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Cancels landing the aircraft.
     */


    public void cancelLanding(CommonCallbacks.CompletionCallback callback) {
        communication.breakBackModel((byte) 2, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Sets a new value for the aircraft's home location.
     */

    public void setHomeLocation(@NonNull LocationCoordinate2D location, @Nullable CommonCallbacks.CompletionCallback callback) {
        // A null callback returns before anything is sent, so the home point is only set when a
        // callback is supplied.
        if (callback == null) {
            return;
        }
        // Passes latitude then longitude, with a fixed 0 as the type byte.
        communication.setHomePoint(location.getLatitude(), location.getLongitude(), (byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte bCode, GduFrame3 gduFrame3) {
                if (bCode == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }


    public void startGoHome(CommonCallbacks.CompletionCallback callback) {
        // Same status-to-result mapping as the takeoff commands; the callback must be non-null.
        communication.oneKeyBack(new SocketCallBack3() {
            @Override
            public void callBack(byte bState, GduFrame3 send) {
                if (bState == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Cancels going home.
     */


    public void cancelGoHome(CommonCallbacks.CompletionCallback callback) {
        communication.breakBackModel((byte) 3, new SocketCallBack3() {
            @Override
            public void callBack(byte bState, GduFrame3 gduFrame3) {
                if (bState == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }


    public void startTapFly(LocationCoordinate3D target,
                            float speed,
                            float radius,
                            CommonCallbacks.CompletionCallback callback) {
        // As in setHomeLocation, a null callback means nothing is sent at all.
        if (callback == null) {
            return;
        }
        // Speed and radius are scaled by 100 and truncated, so 2.5 becomes 250. The single radius
        // is sent for both radius arguments.
        int speedCM = (int) (speed * 100);
        int radiuM = (int) (radius * 100);
        int height;
        // Height type 0 shifts by the altitude difference from altitude_drone, type 1 by the
        // difference from ellipsoid_height, and any other type uses the altitude as given. Example
        // for type 0: height_drone 50, altitude_drone 120, target 130 gives 50 + 10 = 60, sent as
        // 6000.
        if (target.getHeightType() == 0) {
            height = (int) ((GlobalVariable.height_drone + (target.getAltitude() - GlobalVariable.altitude_drone)) * 100);
        } else if (target.getHeightType() == 1) {
            height = (int) ((GlobalVariable.height_drone + (target.getAltitude() - GlobalVariable.ellipsoid_height)) * 100);
        } else {
            height = (int) (target.getAltitude() * 100);
        }
        // setPointFly takes longitude before latitude, and the height type is forwarded unchanged.
        communication.setPointFly(target.getLongitude(),
                target.getLatitude(),
                height,
                speedCM,
                radiuM,
                radiuM,
                (byte) 0,
                target.getHeightType(),
                new SocketCallBack3() {
                    @Override
                    public void callBack(byte b, GduFrame3 send) {
                        if (b == 0) {
                            callback.onResult(null);
                        } else {
                            callback.onResult(GDUError.COMMON_TIMEOUT);
                        }
                    }
                });
    }


    public void stopTapFly(CommonCallbacks.CompletionCallback callback) {
        if (callback == null) {
            return;
        }
        // Skipped entirely when callback is null.
        communication.exitPointFly(new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 send) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }


    public void setTapFlyStateCallback(TapFlyState.Callback callback) {
        // Each call registers another cyclic callback under this code. The state is read from the
        // first payload byte only after a zero status byte.
        communication.addCycleACKCB(16842832, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 send) {
                if (b != 0 || send == null || send.frameContent == null) {
                    return;
                }
                TapFlyState state;
                switch (send.frameContent[0]) {
                    case 0:
                        state = TapFlyState.FINISHED;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 16:
                    case 20:
                        state = TapFlyState.EXECUTING;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 17:
                    case 22:
                        state = TapFlyState.EXIT;
                        break;
                    // Codes 18, 19, 21, anything above 22 and negative bytes all map to NONE.
                    default:
                        state = TapFlyState.NONE;
                        break;
                }
                callback.onUpdate(state);
            }
        });
    }


    /**
     * The state listener is registered only after a successful reply, so a failed start leaves no
     * updates flowing.
     */
    public void startPrecisionGoHome(CommonCallbacks.CompletionCallback callback) {
        communication.switchPrecisBack(true, (saCode, send) -> {
            if (saCode == 0) {
                callback.onResult(null);
                listenPrecisionGoHomeState();
            } else {
                callback.onResult(GDUError.COMMON_TIMEOUT);
            }
        });
    }


    public void cancelPrecisionGoHome(CommonCallbacks.CompletionCallback callback) {
        // The listener is removed only on success; after a failed cancel, updates keep reaching
        // precisionGoHomeCallback.
        communication.switchPrecisBack(false, (saCode, send) -> {
            if (saCode == 0) {
                callback.onResult(null);
                communication.removeCycleACKCB(0x01020000);
            } else {
                callback.onResult(GDUError.COMMON_TIMEOUT);
            }
        });
    }


    public void setPrecisionGoHomeStateCallback(PrecisionGoHomeState.Callback callback) {
        this.precisionGoHomeCallback = callback;
    }

    /**
     * 设置飞行最高高度
     *
     * @param flightHeightInMeters 飞行高度:5-500m
     */

    public void setMaxFlightHeight(@IntRange(from = 5, to = 500) int flightHeightInMeters, @Nullable CommonCallbacks.CompletionCallback callback) {
        // A null callback sends nothing, and a missing communication object reports
        // COMMON_DISCONNECTED. The annotated 5 to 500 range is not checked at run time.
        if (callback != null && communication != null) {
            communication.setDroneLimitHeight(true, (short) flightHeightInMeters, (b, gduFrame3) -> {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            });
        } else if (callback != null) {
            callback.onResult(GDUError.COMMON_DISCONNECTED);
        }
    }

    /**
     * 获取当前设置的飞行 最高高度
     */

    public void getMaxFlightHeight(@NonNull CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        if (callback != null && communication != null) {
            communication.getDroneLimitHeight((i, gduFrame3) -> {
                if (i == 0 && gduFrame3 != null && gduFrame3.frameContent != null) {
                    // The limit is read as a signed short at offset 3. Unlike the radius getters
                    // there is no 0xFFFF mask, so a raw 0xFFFF reads as -1 here but as 65535
                    // there.
                    short height = ByteUtilsLowBefore.byte2short(gduFrame3.frameContent, 3);
                    callback.onSuccess((int) height);
                } else {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            });
        } else if (callback != null) {
            callback.onFailure(GDUError.COMPONENT_NOT_CONNECT);
        }
    }

    /**
     * 设置飞行最远距离
     *
     * @param flightRadiusInMeters 飞行距离15-8000m
     */

    public void setMaxFlightRadius(@IntRange(from = 15, to = 8000) int flightRadiusInMeters, @Nullable CommonCallbacks.CompletionCallback callback) {
        if (callback != null && communication != null) {
            // A null callback sends nothing. On success the value is cached in limitDistance for
            // later enabling.
            communication.setDroneLimitDistance(true, (short) flightRadiusInMeters, new SocketCallBack3() {
                @Override
                public void callBack(byte b, GduFrame3 gduFrame3) {
                    if (b == 0) {
                        limitDistance = flightRadiusInMeters;
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        } else if (callback != null) {
            callback.onResult(GDUError.COMPONENT_NOT_CONNECT);
        }
    }

    /**
     * 获取当前设置 的最远距离
     */

    public void getMaxFlightRadius(@NonNull CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        if (callback != null && communication != null) {
            communication.getDroneLimitDistance(new SocketCallBack3() {
                @Override
                public void callBack(byte b, GduFrame3 gduFrame3) {
                    if (b == 0 && gduFrame3 != null && gduFrame3.frameContent != null) {
                        // The mask restores the unsigned value: a stored 40000 reads back as the
                        // short -25536, and masking returns 40000. The result also refreshes the
                        // limitDistance cache.
                        int dis = ByteUtilsLowBefore.byte2short(gduFrame3.frameContent, 3) & 0xFFFF;
                        limitDistance = dis;
                        callback.onSuccess(dis);
                    } else {
                        callback.onFailure(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        } else if (callback != null) {
            callback.onFailure(GDUError.COMPONENT_NOT_CONNECT);
        }
    }

    /**
     * 飞行半径限制开关
     */

    public void setMaxFlightRadiusLimitationEnabled(boolean enabled, @Nullable CommonCallbacks.CompletionCallback callback) {
        if (callback != null && communication != null) {
            // Stays 0 when disabling, so a disable always sends distance 0.
            short dis = 0;
            if (enabled) {
                // When enabling, the last radius read by a getter or set by setMaxFlightRadius is
                // reused, or 1000 if none is known yet. Disabling sends 0. A
                // cached radius above 32767 wraps when cast to short.
                dis = (short) (limitDistance > 0 ? limitDistance : 1000);
            }
            Log.d("setMaxFlightLimit", "enable = " + enabled + ",dis = " + dis);
            communication.setDroneLimitDistance(enabled, dis, new SocketCallBack3() {
                @Override
                public void callBack(byte b, GduFrame3 gduFrame3) {
                    if (b == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        } else if (callback != null) {
            callback.onResult(GDUError.COMPONENT_NOT_CONNECT);
        }
    }

    /**
     * 获取最远飞行距离限制开关状态
     */

    public void getMaxFlightRadiusLimitationEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        if (callback != null && communication != null) {
            communication.getDroneLimitDistance(new SocketCallBack3() {
                @Override
                public void callBack(byte b, GduFrame3 gduFrame3) {
                    if (b == 0 && gduFrame3 != null && gduFrame3.frameContent != null) {
                        // Byte 2 carries the on/off switch and only the value 1 reports true. The
                        // radius at offset 3 refreshes the cache here as well.
                        byte ei = gduFrame3.frameContent[2];
                        int dis = ByteUtilsLowBefore.byte2short(gduFrame3.frameContent, 3) & 0xFFFF;
                        limitDistance = dis;
                        if (ei == 1) {
                            callback.onSuccess(true);
                        } else {
                            callback.onSuccess(false);
                        }
                    } else {
                        callback.onFailure(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        } else if (callback != null) {
            callback.onFailure(GDUError.COMPONENT_NOT_CONNECT);
        }
    }

    /**
     * 确定智能返航
     */

    public void confirmSmartReturnToHomeRequest(boolean isConfirmed, @Nullable CommonCallbacks.CompletionCallback callback) {
        if (callback != null && communication != null) {
            // Forwards the user's answer to the pending smart return-to-home prompt; a null
            // callback sends nothing.
            communication.smartBack(isConfirmed, (i, gduFrame3) -> {
                if (i == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            });
        } else if (callback != null) {
            callback.onResult(GDUError.COMPONENT_NOT_CONNECT);
        }
    }

    /**
     * Gets the RTK of GDUFlightController.
     *
     * @return RTK of GDUFlightController.
     */
    public RTK getRTK() {
        // Created on first use and reused afterward, so all callers share one RTK per controller.
        if (rtk == null) {
            rtk = new RTK(ceSocket);
        }
        return rtk;
    }

    /**
     * Gets the instance of Compass.
     * 指南针
     *
     * @return The instance of Compass.
     */
    public Compass getCompass() {
        // Lazily created and bound to the shared communication object.
        if (compass == null) {
            compass = new Compass(communication);
        }
        return compass;
    }

    /**
     * Gets the instance of FlightAssistant.
     * 飞行辅助
     *
     * @return The instance of FlightAssistant.
     */
    public FlightAssistant getFlightAssistant() {
        // Lazily created once per controller, like the compass.
        if (flightAssistant == null) {
            flightAssistant = new FlightAssistant(communication);
        }
        return flightAssistant;
    }


    /**
     * Repeatedly sends the horizontal speed until {@link #stopHorizontalSpeed()} is called.
     *
     * @param xSpeed machine heading speed
     * @param ySpeed Aerial direction speed
     */

    public void setHorizontalSpeed(final short xSpeed, final short ySpeed) {
        // Cancelling the previous timer keeps one sender at a time. The new one first fires after
        // 100 ms and then every 200 ms on the Timer's background thread, so sendHorizontalSpeed
        // runs off the caller's thread.
        if (horizontalSpeedTimer != null) {
            horizontalSpeedTimer.cancel();
            horizontalSpeedTimer = null;
        }
        horizontalSpeedTimer = new Timer();
        horizontalSpeedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendHorizontalSpeed(xSpeed, ySpeed);
            }
        }, 100, 200);
    }


    /**
     * Cancels the timer first so no further speed frame follows, then disables SDK horizontal
     * speed.
     */
    public void stopHorizontalSpeed() {
        if (horizontalSpeedTimer != null) {
            horizontalSpeedTimer.cancel();
            horizontalSpeedTimer = null;
        }
        communication.setSDKHorizontalSpeedEnable(false, null);
    }

    /**
     * Repeatedly sends the vertical speed until {@link #stopVerticalSpeed()} is called.
     *
     * @param speed Vertical direction
     */

    public void setVerticalSpeed(final short speed) {
        // Mirrors setHorizontalSpeed: one timer at a time, 100 ms delay, 200 ms period.
        if (verticalSpeedTimer != null) {
            verticalSpeedTimer.cancel();
            verticalSpeedTimer = null;
        }

        verticalSpeedTimer = new Timer();
        verticalSpeedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendVerticalSpeed(speed);
            }
        }, 100, 200);
    }


    public void stopVerticalSpeed() {
        if (verticalSpeedTimer != null) {
            verticalSpeedTimer.cancel();
            verticalSpeedTimer = null;
        }
        // Sent after the timer is cancelled, so disable is the last vertical command.
        communication.setSDKVerticalSpeedEnable(false, null);
    }


    /**
     * set return flight height
     * 设置返航高度
     *
     * @param goHomeHeightInMeters The go home height in meters.
     */
    public void setGoHomeHeightInMeters(short goHomeHeightInMeters, CommonCallbacks.CompletionCallback callback) {
        // Meters go out in tenths, as setReturnHeight sends them: 120 sends 1200, while values
        // above 3276 wrap to negative.
        communication.setDroneBackHeight((short) (goHomeHeightInMeters * 10), new SocketCallBack3() {
            // Same status-to-result mapping as the other setters; the callback must be non-null.
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }


    /**
     * Gets the go home height in meters.
     *
     * @param callback 返航高度
     */
    public void getGoHomeHeightInMeters(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        if (callback != null) {
            // Sends no request and returns the cached global divided by 10 with integer division,
            // so 1205 reports 120.
            callback.onSuccess(GlobalVariable.backHeight / 10);
        }
    }

    @Override
    public void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback) {
        if (callback != null) {
            // Returns the cached version string without a request.
            callback.onSuccess(GlobalVariable.flyVersionStr);
        }
    }

    public void startIMUCalibration(CommonCallbacks.CompletionCallback callback) {
        // The callback is null-safe here because the check happens inside the reply.
        communication.startIMUCalibration((b, gduFrame3) -> {
            if (callback != null) {
                callback.onResult(b == 0 ? null : GDUError.COMMON_TIMEOUT);
            }
        });
    }


    public void switchSmartBattery() {
        // Always sends false and discards the reply.
        communication.switchSmartBattery(false, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {

            }
        });
    }

    /**
     * Set the actions taken by the aircraft when the connection between the remote controller and
     * the aircraft is lost.
     * 丢控行为选择
     *
     * @param behavior The ConnectionFailSafeBehavior to use when the connection is lost.
     */

    public void setConnectionFailSafeBehavior(@NonNull ConnectionFailSafeBehavior behavior, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Only HOVER maps to 2 and every other behavior sends 0. Since the getter maps 2 back to
        // HOVER and everything else to GO_HOME, any non-HOVER choice reads back as GO_HOME.
        int action = behavior == ConnectionFailSafeBehavior.HOVER ? 2 : 0;
        communication.setOutOfControlAction((byte) action, (b, gduFrame3) -> {
            if (callback == null) {
                return;
            }
            if (b == 0) {
                callback.onResult(null);
            } else {
                callback.onResult(GDUError.COMMON_TIMEOUT);
            }
        });
    }


    public void getConnectionFailSafeBehavior(@NonNull CommonCallbacks.CompletionCallbackWith<ConnectionFailSafeBehavior> callback) {
        communication.getOutOfControlAction(new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    byte[] bytes = gduFrame3.frameContent;
                    // Byte 2 of the reply holds the action code that the setter sent.
                    byte action = bytes[2];
                    ByteUtilsLowBefore.byte2short(bytes, 3);
                    ConnectionFailSafeBehavior behavior = ConnectionFailSafeBehavior.GO_HOME;
                    if (action == 2) {
                        behavior = ConnectionFailSafeBehavior.HOVER;
                    }
                    callback.onSuccess(behavior);
                } else {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }


    public void setLowBatteryWarningThreshold(@IntRange(from = 15, to = 50) int threshold, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Both thresholds are sent together, with this one first, and the serious level taken from
        // the cached oneLevelLowBattery. Calling a getter first keeps the other threshold at the
        // aircraft's value rather than a stale cache.
        communication.sendSetBatteryWaring((i, gduFrame3) -> {
            if (callback == null) {
                return;
            }
            if (i == 0) {
                callback.onResult(null);
            } else {
                callback.onResult(GDUError.COMMON_TIMEOUT);
            }
        }, (byte) threshold, (byte) GlobalVariable.oneLevelLowBattery);
    }


    public void getLowBatteryWarningThreshold(@NonNull CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        communication.sendGetBatteryWaring((i, gduFrame3) -> {
            byte[] bytes;
            // bytes[2] and bytes[3] are read below
            if (i == 0 && gduFrame3 != null && (bytes = gduFrame3.frameContent).length >= 4) {
                // Both levels are cached here, so either getter refreshes the pair used by both
                // setters.
                GlobalVariable.twoLevelLowBattery = bytes[2];
                GlobalVariable.oneLevelLowBattery = bytes[3];
                callback.onSuccess((int) GlobalVariable.twoLevelLowBattery);
            } else {
                callback.onFailure(GDUError.COMMON_TIMEOUT);
            }
        });
    }


    public void setSeriousLowBatteryWarningThreshold(@IntRange(from = 10, to = 45) int threshold, @Nullable CommonCallbacks.CompletionCallback callback) {
        // The cached twoLevelLowBattery goes first and this threshold second, the reverse of
        // setLowBatteryWarningThreshold.
        communication.sendSetBatteryWaring((i, gduFrame3) -> {
            if (callback == null) {
                return;
            }
            if (i == 0) {
                callback.onResult(null);
            } else {
                callback.onResult(GDUError.COMMON_TIMEOUT);
            }
        }, (byte) GlobalVariable.twoLevelLowBattery, (byte) threshold);
    }


    public void getSeriousLowBatteryWarningThreshold(@NonNull CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        communication.sendGetBatteryWaring((i, gduFrame3) -> {
            byte[] bytes;
            // bytes[2] and bytes[3] are read below
            if (i == 0 && gduFrame3 != null && (bytes = gduFrame3.frameContent).length >= 4) {
                GlobalVariable.twoLevelLowBattery = bytes[2];
                GlobalVariable.oneLevelLowBattery = bytes[3];
                // Reports byte 3, the level this setter writes in second position.
                callback.onSuccess((int) GlobalVariable.oneLevelLowBattery);
            } else {
                callback.onFailure(GDUError.COMMON_TIMEOUT);
            }
        });
    }


    /**
     * 虚拟摇杆
     */

    /**
     * 获取虚拟摇杆控制 状态
     */

    public boolean isVirtualStickControlModeAvailable() {
        if (virtualStickController != null) {
            // Availability is decided entirely by the StickController.
            return virtualStickController.isRcControlAvailable();
        }
        return false;
    }

    /**
     * 获取 垂直轴  控制模式
     */

    public VerticalControlMode getVerticalControlMode() {
        if (virtualStickController != null) {
            // The mode is held by the StickController; null is returned only when no controller
            // exists.
            return virtualStickController.getVerticalControlMode();
        }
        return null;
    }

    /**
     * 设置 垂直轴  控制模式
     */
    public void setVerticalControlMode(@NonNull VerticalControlMode mode) {
        if (virtualStickController != null) {
            // The new mode is kept by the StickController and applied to the control data it
            // sends.
            virtualStickController.setVerticalControlMode(mode);
        }
    }

    /**
     * 获取 横滚俯仰轴  控制模式
     */

    public RollPitchControlMode getRollPitchControlMode() {
        if (virtualStickController != null) {
            return virtualStickController.getRollPitchControlMode();
        }
        return null;
    }

    /**
     * 设置 横滚俯仰控制模式
     */

    public void setRollPitchControlMode(@NonNull RollPitchControlMode mode) {
        if (virtualStickController != null) {
            virtualStickController.setRollPitchControlMode(mode);
        }
    }

    /**
     * 获取偏航轴控制模式
     */

    public YawControlMode getYawControlMode() {
        if (virtualStickController != null) {
            return virtualStickController.getYawControlMode();
        }
        return null;
    }

    /**
     * 设置偏航轴模式
     */

    public void setYawControlMode(@NonNull YawControlMode mode) {
        if (virtualStickController != null) {
            virtualStickController.setYawControlMode(mode);
        }
    }

    /**
     * 获取横滚俯仰坐标系
     */
    public FlightCoordinateSystem getRollPitchCoordinateSystem() {
        if (virtualStickController != null) {
            // The coordinate system is stored on the same StickController that formats the control
            // data.
            return virtualStickController.getCoordinateSystem();
        }
        return null;
    }

    /**
     * 设置横滚俯仰坐标系
     */

    public void setRollPitchCoordinateSystem(@NonNull FlightCoordinateSystem system) {
        if (virtualStickController != null) {
            virtualStickController.setCoordinateSystem(system);
        }
    }

    /**
     * 发送  虚拟摇杆 控制数据
     */

    public void sendVirtualStickFlightControlData(@NonNull FlightControlData flightControlData,
                                                  @Nullable CommonCallbacks.CompletionCallback callback) {
        if (virtualStickController != null) {
            // The StickController builds and sends the frame from flightControlData using the
            // modes set above.
            virtualStickController.sendControlData(flightControlData, callback);
        }
    }

    /**
     * 设置虚拟摇杆可用性
     */

    public void setVirtualStickModeEnabled(boolean enabled, @Nullable CommonCallbacks.CompletionCallback callback) {
        if (virtualStickController != null) {
            // The enable request and its reply handling are done by the StickController.
            virtualStickController.setSdkControlEnabled(enabled, callback);
        }
    }

    /**
     * 获取虚拟摇杆状态
     */

    public void getVirtualStickModeEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        if (virtualStickController != null) {
            virtualStickController.getSdkControlEnabled(callback);
        }
    }

    /**
     * 设置智能返航开关
     */

    public void setSmartReturnToHomeEnabled(boolean enabled, @Nullable CommonCallbacks.CompletionCallback callback) {
        // The callback is checked inside the reply, so null is allowed.
        communication.setSmartReturnToHomeEnabled(enabled, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (callback == null) {
                    return;
                }
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }


    public void getSmartReturnToHomeEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        communication.getSmartReturnToHomeEnabled(new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                byte[] content;
                if (b == 0 && gduFrame3 != null && (content = gduFrame3.frameContent) != null) {
                    // The switch follows the result byte; any nonzero value counts as enabled.
                    if (content.length < 2 || content[1] == 0) {
                        callback.onSuccess(false);
                    } else {
                        callback.onSuccess(true);
                    }
                } else {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * set low power back
     */

    public void lowBatteryBack(boolean isEnable, CommonCallbacks.CompletionCallback callback) {
        // The callback must be non-null; any nonzero code reports COMMON_TIMEOUT.
        communication.lowBatteryBack(isEnable, new SocketCallBack3() {
            @Override
            public void callBack(byte code, GduFrame3 gduFrame3) {
                if (code == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Gets the Simulator of GDUFlightController.
     *
     * @return Simulator of GDUFlightController.
     */
    public Simulator getSimulator() {
        // Always returns the shared Simulator singleton, overwriting the field on each call.
        simulator = Simulator.getInstance();
        return simulator;
    }


    public void setStateCallback(FlightControllerState.Callback callback) {
        // Passing null stops snapshots and freezes the throttle counter at its current value.
        this.stateCallback = callback;
    }

    public boolean isCanReturnTakeOffPoint() {
        // True only when takeOffDistanceCar is exactly 0.
        return GlobalVariable.takeOffDistanceCar == 0;
    }

    @Override
    protected void destroy() {
        // Only the state callback, the component listener and the speed timers are released here.
        // Later FC frames still update isConnected and the fly log but find no listener to notify.
        stateCallback = null;
        mComponentListener = null;
        if (horizontalSpeedTimer != null) {
            horizontalSpeedTimer.cancel();
            horizontalSpeedTimer = null;
        }
        if (verticalSpeedTimer != null) {
            verticalSpeedTimer.cancel();
            verticalSpeedTimer = null;
        }
    }

    @Override
    public void setComponentListener(ComponentListener mComponentListener) {
        // The listener notified by the FC data listener on connectivity changes; destroy clears
        // it.
        this.mComponentListener = mComponentListener;
    }
}
