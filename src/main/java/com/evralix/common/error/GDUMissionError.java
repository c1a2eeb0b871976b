/*
 * Defines shared mission error constants, each a GDUMissionError that carries only a description
 * string. Because the class extends GDUError, any of these can be passed where a GDUError is
 * expected. Each one uses the one-argument parent constructor, so its inherited error code stays
 * at the default zero.
 */
package com.evralix.common.error;

public class GDUMissionError extends GDUError {

    /**
     * The constructor is protected, so new instances can come only from this class, its subclasses
     * or the same package.
     */
    protected GDUMissionError(String description) {
        super(description);
    }

    /**
     * Mission canceled.
     */
    public static final GDUMissionError CANCELED = new GDUMissionError("CANCELED");

    /**
     * Neither class overrides equals, so these constants match only by reference and not by their
     * description text.
     */
    public static final GDUMissionError MISSION_RADIUS_INVALID	= new GDUMissionError("MISSION_RADIUS_INVALID");

    public static final GDUMissionError MISSION_SPEED_TOO_HIGH	= new GDUMissionError("MISSION_SPEED_TOO_HIGH");

    public static final GDUMissionError MISSION_ENTRY_POINT_INVALID	= new GDUMissionError("MISSION_ENTRY_POINT_INVALID");

    public static final GDUMissionError MISSION_HEADING_MODE_INVALID	= new GDUMissionError("MISSION_HEADING_MODE_INVALID");

    public static final GDUMissionError MISSION_RESUME_FAILED	= new GDUMissionError("MISSION_RESUME_FAILED");

    public static final GDUMissionError MISSION_RADIUS_OVER_LIMIT	= new GDUMissionError("MISSION_RADIUS_OVER_LIMIT");

    public static final GDUMissionError RC_MODE_ERROR               = new GDUMissionError("RC_MODE_ERROR");

    public static final GDUMissionError IOC_WORKING                 = new GDUMissionError("IOC_WORKING");

    public static final GDUMissionError MISSION_NOT_INITIALIZED		= new GDUMissionError("MISSION_NOT_INITIALIZED");

    public static final GDUMissionError MISSION_NOT_EXIST		    = new GDUMissionError("MISSION_NOT_EXIST");
    public static final GDUMissionError MISSION_CONFLICT		    = new GDUMissionError("MISSION_CONFLICT");
}
