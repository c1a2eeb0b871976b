/*
 * A GDUCamera subclass whose constructor refreshes only the visible SD card info.
 */
package com.evralix.sdk.camera;

public class CameraVariantE extends GDUCamera {

    public CameraVariantE(){

        refreshVisibleSdCardInfo();
    }
}
