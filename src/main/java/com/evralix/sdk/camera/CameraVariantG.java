/*
 * A GDUCamera subclass whose constructor refreshes the visible SD card info, then the IR one.
 */
package com.evralix.sdk.camera;

public class CameraVariantG extends GDUCamera {

    public CameraVariantG(){

        refreshVisibleSdCardInfo();

        refreshIrSdCardInfo();
    }
}
