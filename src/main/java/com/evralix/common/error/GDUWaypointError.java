/*
 * Error subtype whose instances always carry a numeric code along with the description.
 */
package com.evralix.common.error;

public class GDUWaypointError extends GDUError{


    protected GDUWaypointError(String description, int errorCode) {
        super(description, errorCode);
    }


}
