/*
 * Plain mutable snapshot of RTK status: position and heading solution types, per-constellation
 * receiver info for two ms receivers and one base-station receiver, fused and base-station
 * coordinates with altitudes, and usage flags. Every accessor is a direct field read or write with
 * no validation, and getters return the stored reference itself, so changes made through setters
 * are seen by anyone holding the object. A producer fills an instance and passes it whole through
 * Callback.onUpdate.
 */
package com.evralix.rtk;

import com.evralix.common.error.GDUError;
import com.evralix.drone.LocationCoordinate2D;

public class RTKState {

    private GDUError error;
    /**
     * Both solution fields stay null until set, so readers must handle null as well as the NONE
     * and UNKNOWN values.
     */
    private PositioningSolution positioningSolution;
    private HeadingSolution headingSolution;
    /**
     * Twelve ReceiverInfo slots: receivers 1 and 2 plus the base-station receiver, each with GPS,
     * BeiDou, GLONASS and Galileo entries; any slot is null if it was never set.
     */
    private ReceiverInfo msReceiver1GPSInfo;
    private ReceiverInfo msReceiver1BeiDouInfo;
    private ReceiverInfo msReceiver1GLONASSInfo;
    private ReceiverInfo msReceiver1GalileoInfo;
    private ReceiverInfo msReceiver2GPSInfo;
    private ReceiverInfo msReceiver2BeiDouInfo;
    private ReceiverInfo msReceiver2GLONASSInfo;
    private ReceiverInfo msReceiver2GalileoInfo;
    private ReceiverInfo bsReceiverGPSInfo;   //基站信息
    private ReceiverInfo bsReceiverBeiDouInfo; //基站信息
    private ReceiverInfo bsReceiverGLONASSInfo; //基站信息
    private ReceiverInfo bsReceiverGalileoInfo; //基站信息
    /**
     * May be null until set; its altitude is kept separately in msFusionAltitude.
     */
    private LocationCoordinate2D msFusionLocation; //融合后飞机坐标
    /**
     * Primitive floats default to 0 when unset, so a reading of 0 cannot be told apart from no
     * data.
     */
    private float msFusionAltitude;
    private LocationCoordinate2D bsLocation; //基站坐标
    private float bsAltitude;  //基站高度
    /**
     * Both flags read false until their setters are called.
     */
    private boolean isMaintainingPositionAccuracy;
    private boolean isRTKBeingUsed;
    /**
     * These three heights are independent fields; nothing here derives one from another.
     */
    private float takeOffAltitude;
    private float ellipsoidHeight;
    private float aircraftAltitude;

    public PositioningSolution getPositioningSolution() {
        return positioningSolution;
    }

    public void setPositioningSolution(PositioningSolution positioningSolution) {
        this.positioningSolution = positioningSolution;
    }

    /**
     * Returns the shared ReceiverInfo reference, so changing it through its own setters changes
     * what this state reports.
     */
    public ReceiverInfo getMsReceiver1GPSInfo() {
        return msReceiver1GPSInfo;
    }

    public void setMsReceiver1GPSInfo(ReceiverInfo msReceiver1GPSInfo) {
        this.msReceiver1GPSInfo = msReceiver1GPSInfo;
    }

    public ReceiverInfo getMsReceiver2GPSInfo() {
        return msReceiver2GPSInfo;
    }

    public void setMsReceiver2GPSInfo(ReceiverInfo msReceiver2GPSInfo) {
        this.msReceiver2GPSInfo = msReceiver2GPSInfo;
    }

    public ReceiverInfo getBsReceiverGPSInfo() {
        return bsReceiverGPSInfo;
    }

    public void setBsReceiverGPSInfo(ReceiverInfo bsReceiverGPSInfo) {
        this.bsReceiverGPSInfo = bsReceiverGPSInfo;
    }

    public ReceiverInfo getMsReceiver1BeiDouInfo() {
        return msReceiver1BeiDouInfo;
    }

    public void setMsReceiver1BeiDouInfo(ReceiverInfo msReceiver1BeiDouInfo) {
        this.msReceiver1BeiDouInfo = msReceiver1BeiDouInfo;
    }

    public ReceiverInfo getMsReceiver2BeiDouInfo() {
        return msReceiver2BeiDouInfo;
    }

    public void setMsReceiver2BeiDouInfo(ReceiverInfo msReceiver2BeiDouInfo) {
        this.msReceiver2BeiDouInfo = msReceiver2BeiDouInfo;
    }

    public ReceiverInfo getBsReceiverBeiDouInfo() {
        return bsReceiverBeiDouInfo;
    }

    public void setBsReceiverBeiDouInfo(ReceiverInfo bsReceiverBeiDouInfo) {
        this.bsReceiverBeiDouInfo = bsReceiverBeiDouInfo;
    }

    public ReceiverInfo getMsReceiver1GLONASSInfo() {
        return msReceiver1GLONASSInfo;
    }

    public void setMsReceiver1GLONASSInfo(ReceiverInfo msReceiver1GLONASSInfo) {
        this.msReceiver1GLONASSInfo = msReceiver1GLONASSInfo;
    }

    public ReceiverInfo getMsReceiver2GLONASSInfo() {
        return msReceiver2GLONASSInfo;
    }

    public void setMsReceiver2GLONASSInfo(ReceiverInfo msReceiver2GLONASSInfo) {
        this.msReceiver2GLONASSInfo = msReceiver2GLONASSInfo;
    }

    public ReceiverInfo getBsReceiverGLONASSInfo() {
        return bsReceiverGLONASSInfo;
    }

    public void setBsReceiverGLONASSInfo(ReceiverInfo bsReceiverGLONASSInfo) {
        this.bsReceiverGLONASSInfo = bsReceiverGLONASSInfo;
    }

    public ReceiverInfo getMsReceiver1GalileoInfo() {
        return msReceiver1GalileoInfo;
    }

    public void setMsReceiver1GalileoInfo(ReceiverInfo msReceiver1GalileoInfo) {
        this.msReceiver1GalileoInfo = msReceiver1GalileoInfo;
    }

    public ReceiverInfo getMsReceiver2GalileoInfo() {
        return msReceiver2GalileoInfo;
    }

    public void setMsReceiver2GalileoInfo(ReceiverInfo msReceiver2GalileoInfo) {
        this.msReceiver2GalileoInfo = msReceiver2GalileoInfo;
    }

    public ReceiverInfo getBsReceiverGalileoInfo() {
        return bsReceiverGalileoInfo;
    }

    public void setBsReceiverGalileoInfo(ReceiverInfo bsReceiverGalileoInfo) {
        this.bsReceiverGalileoInfo = bsReceiverGalileoInfo;
    }

    public LocationCoordinate2D getMsFusionLocation() {
        return msFusionLocation;
    }

    public void setMsFusionLocation(LocationCoordinate2D msFusionLocation) {
        this.msFusionLocation = msFusionLocation;
    }

    public float getMsFusionAltitude() {
        return msFusionAltitude;
    }

    public void setMsFusionAltitude(float msFusionAltitude) {
        this.msFusionAltitude = msFusionAltitude;
    }

    /**
     * Null until set; combine it with bsAltitude to get a three-dimensional base-station point.
     */
    public LocationCoordinate2D getBsLocation() {
        return bsLocation;
    }

    public void setBsLocation(LocationCoordinate2D bsLocation) {
        this.bsLocation = bsLocation;
    }

    public float getBsAltitude() {
        return bsAltitude;
    }

    public void setBsAltitude(float bsAltitude) {
        this.bsAltitude = bsAltitude;
    }

    public boolean isMaintainingPositionAccuracy() {
        return isMaintainingPositionAccuracy;
    }

    /**
     * The setter name drops the "is" prefix that the field and getter keep, and it writes the
     * field directly.
     */
    public void setMaintainingPositionAccuracy(boolean maintainingPositionAccuracy) {
        isMaintainingPositionAccuracy = maintainingPositionAccuracy;
    }

    public boolean isRTKBeingUsed() {
        return isRTKBeingUsed;
    }

    public void setRTKBeingUsed(boolean RTKBeingUsed) {
        isRTKBeingUsed = RTKBeingUsed;
    }

    public float getTakeOffAltitude() {
        return takeOffAltitude;
    }

    public void setTakeOffAltitude(float takeOffAltitude) {
        this.takeOffAltitude = takeOffAltitude;
    }

    public float getEllipsoidHeight() {
        return ellipsoidHeight;
    }

    /**
     * Stored exactly as given; it is not converted to or from the other altitude fields.
     */
    public void setEllipsoidHeight(float ellipsoidHeight) {
        this.ellipsoidHeight = ellipsoidHeight;
    }

    public float getAircraftAltitude() {
        return aircraftAltitude;
    }

    public void setAircraftAltitude(float aircraftAltitude) {
        this.aircraftAltitude = aircraftAltitude;
    }

    public HeadingSolution getHeadingSolution() {
        return headingSolution;
    }

    public void setHeadingSolution(HeadingSolution headingSolution) {
        this.headingSolution = headingSolution;
    }


    /**
     * Listener that gets the complete RTKState in one call rather than one call per field.
     */
    public interface Callback {

        void onUpdate(RTKState rtkState);

    }

}
