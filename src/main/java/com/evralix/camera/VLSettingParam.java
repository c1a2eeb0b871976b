/*
 * Gathers camera setting values into one Serializable object made only of public fields, with no
 * methods. Callers assign and read fields directly and can pass or serialize a whole set of
 * settings at once.
 */
package com.evralix.camera;

import java.io.Serializable;

public class VLSettingParam implements Serializable {
    /**
     * The resolution fields hold byte values, while most other settings are int. No conversion
     * between them happens here.
     */
    public byte vlPhotoResolution;
    public byte vlVideoResolution;
    public int vlWB;
    public int vlWBManualCTValue;
    public int vlWBRedEnhanceValue;
    public int vlWBBlueEnhanceValue;
    public int vlEV;
    public int vlISO;
    public int vlElectronicShutter;
    public int vlVariofocusMicroAdjust;
    public int vlVideoCompressType;
    public int vlAntiFlicker;
    public int vlDayNightMode;
    public int vlImageStyleState;
    public int vlFogThroughMode;
    public int vlAntiShake;
    public int vlBadPointCorrection;
    public int vlOSDWaterMark;
    public int vlOSDActionWaterMark;
    public int vlDigitalZoom;
    public int vlVisibleBackLightCompensationSwitch;
    public int vlVisibleBackLightIntensity;
    public int vlVisibleHLCSwitch;
    public int vlHLCIntensity;
    public int vlVisibleLightWidthDynamicSwitch;
    public int vlVisibleLightWidthDynamic;
    public int vlTFAllByte;
    /**
     * The high-byte, low-byte and combined remaining-space fields are independent. This class
     * never joins the two halves or keeps them consistent with vlRemainTFAllByte.
     */
    public int vlRemainTFHighByte;
    public int vlRemainTFLowByte;
    public int vlRemainTFAllByte;
    public int hasTFCard;
    public int vlVersionLowByte;
    public int vlVersionHighByte;
    public byte vlPreVideoResolution;
    public int vlPhotoStorageFormat;
    public int vlVideoStorageFormat;
    public int vlVideoStream;
    public int vlAELock;
    public int enhanceDetailSwitch;
    public int enhanceDetailLevel;
    public int meteringModel;
    public int photoFunction;
    public int photoDelayTime;
    public int photoNumber;
    public int photoReserved;
    public int outputStreamValue;
}
