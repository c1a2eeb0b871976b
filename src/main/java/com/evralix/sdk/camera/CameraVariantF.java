/*
 * A GDUCamera subclass whose constructor refreshes the visible SD card info, then the IR one.
 */
package com.evralix.sdk.camera;

public class CameraVariantF extends GDUCamera {

    public CameraVariantF(){

        refreshVisibleSdCardInfo();

        refreshIrSdCardInfo();
    }
}
