package com.evralix.common.error;

/**
 * Errors are shared constant instances. equals is not overridden here, so two errors match only
 * when they are the same object.
 */
public class GDUError {

    /**
     * Success is also reported through this type, so a GDUError result does not by itself mean
     * failure.
     */
    public static final GDUError REGISTRATION_SUCCESS = new GDUError("successfully registered");

    //////////////////// COMMON ERRORS ////////////////////
    public static final GDUError COMMON_TIMEOUT  = new GDUError("Execution of this process has timed out");
    /**
     * the argument passed to the method may be invalid
     */
    public static final GDUError COMMON_PARAM_ILLEGAL  = new GDUError("Param Illegal");
    /**
     * String field of some argument instance passed to the method has invalid value.
     */
    public static final GDUError COMMON_PARAM_INVALID	= new GDUError("Param Invalid");
    /**
     * Some component of the product may be not connected or disconnected.
     */
    public static final GDUError COMMON_DISCONNECTED	= new GDUError("COMMON_DISCONNECTED");

    /**
     * The component is not connected
     */
    public static final GDUError COMPONENT_NOT_CONNECT	= new GDUError("COMPONENT_NOT_CONNECT");

    /**
     * The SD card is not inserted.
     */
    public static final GDUError SD_CARD_NOT_INSERTED	= new GDUError("SD_CARD_NOT_INSERTED");
    /**
     * the SD card is full
     */
    public static final GDUError SD_CARD_FULL = new GDUError("SD_CARD_FULL");
    /**
     * the SD card is having problem
     */
    public static final GDUError SD_CARD_ERROR = new GDUError("SD_CARD_ERROR");
    /**
     * the operation couldn't be executed.
    */
    public static final GDUError COMMON_EXECUTION_FAILED   =  new GDUError("COMMON_EXECUTION_FAILED");

    /**
     * Unlike the failure constants, this one marks that an operation has begun.
     */
    public static final GDUError BEGAN   =  new GDUError("BEGAN");

    /**
     * the operation has been canceled.
     */
    public static final GDUError CANCELED   =  new GDUError("CANCELED");

    /**
     * the operation has failed.
     */
    public static final GDUError FAILED   =  new GDUError("FAILED");

    /**
     * No mission is running.
     */
    public static final GDUError NO_MISSION_RUNNING   =  new GDUError("NO_MISSION_RUNNING");
    /**
     * operation timeout
     */
    public static final GDUError TIMEOUT =  new GDUError("TIMEOUT");

    /**
     * TextureView is null.
     */
    public static final GDUError TEXTUREVIEW_NULL =  new GDUError("TEXTUREVIEW_NULL");

    /**
     * Storing is in progress.
     */
    public static final GDUError STORING =  new GDUError("STORING");

    /**
     * Landing is not allowed.
     */
    public static final GDUError NO_LANDING_ALLOWED =  new GDUError("No landing allowed");
    /**
     * Video recording is in progress.
     */
    public static final GDUError RECORDING = new GDUError("In video recording");

    protected String description;
    /**
     * Stays 0 for every error built with the description-only constructor, which all constants in
     * this class use.
     */
    protected int errorCode;

    /**
     * Constructors are protected, so only this package and subclasses can create new error values.
     */
    protected GDUError(String description) {
        this.description = description;
    }

    /**
     * Used by subclasses whose errors also carry a numeric code.
     */
    protected GDUError(String description, int errorCode) {
        this.description = description;
        this.errorCode = errorCode;
    }

    /**
     * @return description of error
     */
    public String getDescription(){
        return this.description;
    }


}
