/*
 * Holds one mutable set of flight controller telemetry that other code fills through plain setters
 * and reads back through matching getters. No method validates, converts or cross-checks a value:
 * each setter only overwrites its field, and each getter returns what was last stored. getString
 * turns most fields into one debug line, and the nested Callback interface hands a whole instance
 * to a listener on each update. Nothing here is synchronized, so a reader on another thread may
 * see a mix of old and new field values.
 */
package com.evralix.sdk.flightcontroller;

import com.evralix.drone.LocationCoordinate2D;
import com.evralix.drone.LocationCoordinate3D;
import com.evralix.flightcontroller.GoHomeAssessment;
import com.evralix.gimbal.Attitude;

import java.io.Serializable;

/**
 * Snapshot of flight controller telemetry. Fields keep Java defaults (0, false, null) until set,
 * so a fresh instance has no flight mode, state or locations. Serializing it also requires every
 * referenced type, such as Attitude and the location classes, to be Serializable.
 */
public class FlightControllerState implements Serializable {

    //region Private Fields
    private Attitude attitude;
    private GoHomeExecutionState goHomeExecutionState;
    private LocationCoordinate2D homeLocation;
    private LocationCoordinate3D aircraftLocation;
    /**
     * Stored in the raw unit given by the caller. getString divides it by 100 for display.
     */
    private float distance;
    private FlightMode flightMode;
    private FlightState flightState;
    /**
     * getString prints this as stored, with no scaling, unlike distance.
     */
    private float ultrasonicHeightInMeters;
    private boolean hasReachedMaxFlightHeight;
    private boolean hasReachedMaxFlightRadius;
    /**
     * Tracked separately from homeLocation. Nothing here keeps the flag and the coordinate in
     * agreement.
     */
    private boolean isHomeLocationSet;
    private boolean isGoingHome;
    private boolean isFlying;
    private boolean motorsOn;
    /**
     * An int with no unit conversion here; getString prints it exactly as stored.
     */
    private int goHomeHeight;
    private int satelliteCount;
    /**
     * Each velocity axis is set and read on its own; no combined speed or direction is derived
     * anywhere in this class.
     */
    private float velocityX;
    private float velocityY;
    private float velocityZ;
    /**
     * Whole seconds, accepted without a range check, so a negative value is kept as is. getString
     * prints it raw, so a stored 125 shows as 125 rather than as minutes.
     */
    private int flightTimeInSeconds;
    private boolean isSimulatorActive;
    /**
     * This field is left out of getString, as are goHomeAssessment, gpsSignalLevel and carSpeed,
     * so none of these four ever shows in the debug line.
     */
    private float takeoffLocationAltitude;
    private GoHomeAssessment goHomeAssessment;
    private GPSSignalLevel gpsSignalLevel;
    /**
     * Only meaningful together with differenceAvailable. Neither setter checks the other.
     */
    private int differenceHeight;
    private boolean differenceAvailable;
    /**
     * Separate from satelliteCount. Both are stored and shown as given, with no range check.
     */
    private int onCarSatelliteCount;
    /**
     * An int stored as given, with no unit conversion or range check here.
     */
    private int carSpeed;
    //endregion

    //region Fields Getter & Setter
    public Attitude getAttitude() {
        return attitude;
    }

    /**
     * Keeps the caller's reference rather than a copy, so later changes the caller makes to that
     * object show through this state.
     */
    public void setAttitude(Attitude attitude) {
        this.attitude = attitude;
    }

    public GoHomeExecutionState getGoHomeExecutionState() {
        return goHomeExecutionState;
    }

    public void setGoHomeExecutionState(GoHomeExecutionState goHomeExecutionState) {
        this.goHomeExecutionState = goHomeExecutionState;
    }

    public LocationCoordinate2D getHomeLocation() {
        return homeLocation;
    }

    /**
     * Storing a location leaves isHomeLocationSet unchanged; callers must update that flag
     * separately through setHomeLocationSet.
     */
    public void setHomeLocation(LocationCoordinate2D homeLocation) {
        this.homeLocation = homeLocation;
    }

    public LocationCoordinate3D getAircraftLocation() {
        return aircraftLocation;
    }

    public void setAircraftLocation(LocationCoordinate3D aircraftLocation) {
        this.aircraftLocation = aircraftLocation;
    }

    public FlightMode getFlightMode() {
        return flightMode;
    }

    public void setFlightMode(FlightMode flightMode) {
        this.flightMode = flightMode;
    }

    public boolean isHasReachedMaxFlightHeight() {
        return hasReachedMaxFlightHeight;
    }

    public void setHasReachedMaxFlightHeight(boolean hasReachedMaxFlightHeight) {
        this.hasReachedMaxFlightHeight = hasReachedMaxFlightHeight;
    }

    public boolean isHasReachedMaxFlightRadius() {
        return hasReachedMaxFlightRadius;
    }

    public void setHasReachedMaxFlightRadius(boolean hasReachedMaxFlightRadius) {
        this.hasReachedMaxFlightRadius = hasReachedMaxFlightRadius;
    }

    public boolean isHomeLocationSet() {
        return isHomeLocationSet;
    }

    /**
     * The parameter name differs from the field name, so the assignment needs no this prefix.
     */
    public void setHomeLocationSet(boolean homeLocationSet) {
        isHomeLocationSet = homeLocationSet;
    }

    public boolean isGoingHome() {
        return isGoingHome;
    }

    public void setGoingHome(boolean goingHome) {
        isGoingHome = goingHome;
    }

    public boolean isFlying() {
        return isFlying;
    }

    public void setFlying(boolean flying) {
        isFlying = flying;
    }

    public boolean isMotorsOn() {
        return motorsOn;
    }

    public void setMotorsOn(boolean motorsOn) {
        this.motorsOn = motorsOn;
    }

    public int getGoHomeHeight() {
        return goHomeHeight;
    }

    public void setGoHomeHeight(int goHomeHeight) {
        this.goHomeHeight = goHomeHeight;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public int getOnCarSatelliteCount() {
		return onCarSatelliteCount;
	}

	public void setOnCarSatelliteCount(int onCarSatelliteCount) {
		this.onCarSatelliteCount = onCarSatelliteCount;
	}

	public float getVelocityX() {
        return velocityX;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public float getVelocityZ() {
        return velocityZ;
    }

    public void setVelocityZ(float velocityZ) {
        this.velocityZ = velocityZ;
    }

    public int getFlightTimeInSeconds() {
        return flightTimeInSeconds;
    }

    public void setFlightTimeInSeconds(int flightTimeInSeconds) {
        this.flightTimeInSeconds = flightTimeInSeconds;
    }

    public FlightState getFlightState() {
        return flightState;
    }

    public void setFlightState(FlightState flightState) {
        this.flightState = flightState;
    }

    public boolean isSimulatorActive() {
        return isSimulatorActive;
    }

    public void setSimulatorActive(boolean simulatorActive) {
        isSimulatorActive = simulatorActive;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getTakeoffLocationAltitude() {
        return takeoffLocationAltitude;
    }

    /**
     * The parameter is named altitude but always lands in takeoffLocationAltitude.
     */
    public void setTakeoffLocationAltitude(float altitude) {
        this.takeoffLocationAltitude = altitude;
    }

    public GoHomeAssessment getGoHomeAssessment() {
        return goHomeAssessment;
    }

    public void setGoHomeAssessment(GoHomeAssessment goHomeAssessment) {
        this.goHomeAssessment = goHomeAssessment;
    }

    public GPSSignalLevel getGpsSignalLevel() {
        return gpsSignalLevel;
    }

    public void setGpsSignalLevel(GPSSignalLevel signalLevel) {
        this.gpsSignalLevel = signalLevel;
    }

    public float getUltrasonicHeightInMeters() {
        return ultrasonicHeightInMeters;
    }

    public void setUltrasonicHeightInMeters(float ultrasonicHeightInMeters) {
        this.ultrasonicHeightInMeters = ultrasonicHeightInMeters;
    }

    public int getDifferenceHeight() {
		return differenceHeight;
	}

	public void setDifferenceHeight(int differenceHeight) {
		this.differenceHeight = differenceHeight;
	}

	public boolean isDifferenceAvailable() {
		return differenceAvailable;
	}

	/**
	 * The parameter is named differenceEnable, but the value is stored in differenceAvailable,
	 * which getString prints under its own label.
	 */
	public void setDifferenceAvailable(boolean differenceEnable) {
		this.differenceAvailable = differenceEnable;
	}
	
	public int getCarSpeed() {
        return carSpeed;
    }

    public void setCarSpeed(int carSpeed) {
        this.carSpeed = carSpeed;
    }

    /**
     * Builds a one-line debug summary with Chinese labels. Each entry begins with a comma, so the
     * text itself starts with ",".
     */
    public String getString() {
    	StringBuilder builder = new StringBuilder();
		// Null fields print as "null".
		builder.append(",姿态：" + attitude);
		builder.append(",返航状态：" + goHomeExecutionState);
		builder.append(",返航点信息：" + homeLocation);
		builder.append(",飞机坐标信息：" + aircraftLocation);
		// Prints distance scaled down by 100, for example a stored 1234 shows as 12.34.
		builder.append(",飞行距离：" + distance / 100d);
		builder.append(",飞行模式：" + flightMode);
		builder.append(",飞行状态：" + flightState);
		builder.append(",超声高度：" + ultrasonicHeightInMeters);
		builder.append(",到达限定高度：" + hasReachedMaxFlightHeight);
		builder.append(",到达限定距离：" + hasReachedMaxFlightRadius);
		builder.append(",返航点是否设置：" + isHomeLocationSet);
		builder.append(",是否返航中：" + isGoingHome);
		builder.append(",返航高度：" + goHomeHeight);
		builder.append(",是否飞行中：" + isFlying);
		builder.append(",电机是否解锁：" + motorsOn);
		// Both satellite counts print side by side under separate labels, each as a raw int, so a
		// maintainer can compare them in one line.
		builder.append(",卫星：" + satelliteCount);
		builder.append(",车载卫星：" + onCarSatelliteCount);
		// The flag prints before the height, and the height prints even when the flag is false, so
		// read the height only when the flag shows true.
		builder.append(",差分位置有效：" + differenceAvailable);
		builder.append(",差分位置高度：" + differenceHeight);
		// X and Y velocities share one label, separated by a space, and Z follows under its own
		// label.
		builder.append("  ,水平速度" + velocityX + " " + velocityY);
		builder.append("  ,垂直速度" + velocityZ);
		builder.append("  ,飞行时间: " + flightTimeInSeconds);
		builder.append("  ,模拟飞行开启: " + isSimulatorActive);
    	// The returned text has no trailing separator, and each entry from the horizontal velocity
    	// label onward is preceded by two spaces as well as the comma.
    	return builder.toString();
    }

    //endregion

    //region CallBack
    public interface Callback {
        /**
         * Receives the full state object on each update.
         */
        void onUpdate(FlightControllerState djiFlightControllerCurrentState);
    }
    //endregion

}
