/*
 * A GDUCamera subclass whose constructor refreshes the visible SD card info, then the IR one.
 */
package com.evralix.sdk.camera;

public class CameraVariantH extends GDUCamera {

    public CameraVariantH(){

        refreshVisibleSdCardInfo();

        refreshIrSdCardInfo();
    }
}
