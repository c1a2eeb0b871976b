/*
 * A GDUCamera subclass whose constructor refreshes only the visible SD card info.
 */
package com.evralix.sdk.camera;

public class CameraVariantB extends GDUCamera {

    public CameraVariantB(){

        refreshVisibleSdCardInfo();
    }
}
