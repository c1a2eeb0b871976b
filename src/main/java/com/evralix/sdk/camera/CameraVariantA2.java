/*
 * A GDUCamera subclass whose constructor refreshes only the visible SD card info.
 */
package com.evralix.sdk.camera;

public class CameraVariantA2 extends GDUCamera {

    public CameraVariantA2(){

        refreshVisibleSdCardInfo();
    }
}
