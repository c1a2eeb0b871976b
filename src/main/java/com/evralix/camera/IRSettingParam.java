package com.evralix.camera;

import java.io.Serializable;

/**
 * 热成像相机设置参数, the infrared twin of VLSettingParam (CameraParamUtil.parseIRSettingParam).
 */
public class IRSettingParam implements Serializable {
    public int photoVideoMode;
    public int irFrameRate;
    public int lightingAlgorithm;
    public int autoShutter;
    public int photosFreezeShutter;
    public int digitalZoom;
    public int imageMirror;
    public int pseudoColor;
    public int imageMode;
    public int mainTempShutter;
    public int TempOverlay;
    public int timePositionOverlay;
    public int tempPointType;
    public int TempArea;
    public int hotspotTrack;
    public int pointerShutter;
    public int sharpeningParameters;
    public int TempMode;
    public int enhanceMode;
    public int photoMode;
    public int photoStorageMode;
    public int videoStorageMode;
    public int photoInterval;
    public int numContinuousPhoto;
    public int brightness;
    public int contrast;
    public int denoiseLevel;
    public int denoiseSwitch;
    public int enhanceDetailLevel;
    public int enhanceDetailSwitch;
    public int irARMVersionByte;
    public int irARMVersionLowByte;
    public int irARMVersionHighByte;
    public int irSoftVersionByte;
    public int irVersionLowByte;
    public int irVersionHighByte;
    public int irVersionDay;
    public int irVersionMonth;
    public int irVersionYear;
    public int irTFAllByte;
    public int irTFLowByte;
    public int irTFHighByte;
    public int irRemainTFAllByte;
    public int isInsertTF;
    public int irRemainTFLowByte;
    public int irRemainTFHighByte;
    public int outputStreamValue;
}
