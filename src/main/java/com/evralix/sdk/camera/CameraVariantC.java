/*
 * A GDUCamera subclass whose constructor refreshes the visible SD card info, then the IR one.
 */
package com.evralix.sdk.camera;

public class CameraVariantC extends GDUCamera {

    public CameraVariantC(){

        refreshVisibleSdCardInfo();

        refreshIrSdCardInfo();
    }
}
