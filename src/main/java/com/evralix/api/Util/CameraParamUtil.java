/*
 * Converts between option indexes and numeric setting codes for each gimbal type, decodes
 * visible-light and IR camera parameter payloads read at fixed byte offsets, and answers SD-card
 * and camera-light questions from shared GlobalVariable state.
 * resolveSettingCode/resolveSettingIndex, getCameraSettingValue/fromSettingCode and the to/from
 * code helpers are paired forward and reverse lookups. Inputs they do not list fall back to a
 * fixed default rather than failing, except the array-backed types, which throw on an out-of-range
 * index. parseVisibleLightParam writes some results into GlobalVariable and reads
 * GlobalVariable.gimbalType to decide whether to read optional trailing bytes, so that type must
 * be set before parsing. The SD-card methods read only GlobalVariable fields, so they reflect the
 * last stored statuses and capacities.
 */
package com.evralix.api.Util;

import android.content.Context;

import com.evralix.camera.IRSettingParam;
import com.evralix.camera.VLSettingParam;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLowBefore;

/**
 * Every member is static and the class keeps no mutable state of its own; shared state read or
 * written here lives in GlobalVariable.
 */
public class CameraParamUtil {

    private static final String TAG;

    /**
     * Position is the option index and the element is the code: resolveSettingCode reads by
     * position and resolveSettingIndex searches by value, so reordering changes both directions at
     * once. Four entries make 0..3 the valid indexes.
     */
    private static final Integer[] PDL_S200_VALUES;

    /**
     * Five entries, so GIMBAL_FOUR_LIGHT_NEW indexes 0..4 are valid in resolveSettingCode; an
     * element's position is what resolveSettingIndex returns for it.
     */
    private static final Integer[] FOUR_LIGHT_NEW_VALUES;

    /**
     * Six codes for GIMBAL_FOUR_LIGHT_NEW, indexed 0..5 by getCameraSettingValue and searched by
     * fromSettingCode.
     */
    private static final Integer[] FOUR_LIGHT_NEW_CODES;

    /**
     * Held as bytes and widened to int when read or compared, so every code must fit in -128..127;
     * a value such as 200 would be stored as -56 and never match a caller's 200 in
     * fromSettingCode.
     */
    private static final byte[] PDL_S200_CODES;

    static {
        TAG = "a";
        PDL_S200_VALUES = new Integer[]{33, 20, 17, 21};
        FOUR_LIGHT_NEW_VALUES = new Integer[]{15, 17, 20, 21, 33};
        FOUR_LIGHT_NEW_CODES = new Integer[]{9, 12, 38, 41, 56, 57};
        PDL_S200_CODES = new byte[]{9, 12, 38, 41, 58};
    }

    /**
     * Starts from 2 and overwrites it only for the listed type/index pairs, so anything else
     * returns 2: ByrdT_10X_Zoom with index 3 gives 2, the same as ByrdT_30X_Zoom with index 3.
     * Types absent from the switch also give 2. A null gimbalType throws NullPointerException from
     * the enum switch.
     */
    public static int resolveSettingCode(GimbalType gimbalType, int index) {
        int result = 2;
        switch (gimbalType) {
            case ByrdT_10X_Zoom:
                switch (index) {
                    case 0:
                        result = 3;
                        break;
                    case 1:
                        result = 4;
                        break;
                    case 2:
                        result = 1;
                        break;
                }
                break;
            case ByrdT_10X_C_Zoom:
                if (index == 0) {
                    result = 9;
                }
                break;
            case ByrdT_4k:
                if (index == 0) {
                    result = 4;
                }
                break;
            case ByrdT_30X_Zoom:
                switch (index) {
                    case 0:
                        result = 3;
                        break;
                    case 1:
                        result = 4;
                        break;
                    case 2:
                        result = 1;
                        break;
                    case 3:
                        result = 2;
                        break;
                }
                break;
            case ByrdT_30X_Zoom_NEW:
                switch (index) {
                    case 0:
                        result = 4;
                        break;
                    case 1:
                        result = 7;
                        break;
                }
                break;
            case ByrdT_35X_Zoom:
            case ByrdT_Loudspeaker:
            case ByrdT_Searchlight:
            case ByrdT_Gas_Detector:
                if (index == 0) {
                    result = 2;
                }
                break;
            case ByrdT_4kc:
                if (index == 0) {
                    result = 0;
                }
                break;
            case ByrT_6k:
            case ByrT_IR_1K:
            case Small_Double_Light:
                switch (index) {
                    case 0:
                        result = 20;
                        break;
                    case 1:
                        result = 19;
                        break;
                    case 2:
                        result = 17;
                        break;
                    case 3:
                        result = 15;
                        break;
                }
                break;
            case GIMBAL_PDL_S200:
                // Array-backed, so an index outside 0..3 throws ArrayIndexOutOfBoundsException
                // instead of falling back to 2; index 1 gives 20.
                result = PDL_S200_VALUES[index];
                break;
            case GIMBAL_FOUR_LIGHT:
                switch (index) {
                    case 0:
                        result = 20;
                        break;
                    case 1:
                        result = 21;
                        break;
                    case 2:
                        result = 22;
                        break;
                    case 3:
                        result = 23;
                        break;
                }
                break;
            case GIMBAL_FOUR_LIGHT_NEW:
                // Valid indexes are 0..4; index 4 gives 33, and anything else throws rather than
                // returning the default.
                result = FOUR_LIGHT_NEW_VALUES[index];
                break;
            case GIMBAL_8KC:
            case GIMBAL_PDL_300C:
                switch (index) {
                    case 0:
                        result = 20;
                        break;
                    case 1:
                        result = 25;
                        break;
                    case 2:
                        result = 15;
                        break;
                }
                break;
        }
        return result;
    }

    // Maps a code from resolveSettingCode back to its index
    public static int resolveSettingIndex(GimbalType gimbalType, int code) {
        // Starts from 0, so codes and types not listed read as the first index; this includes code
        // 2, the forward fallback, for most types.
        int result = 0;
        switch (gimbalType) {
            case ByrdT_10X_Zoom:
                switch (code) {
                    case 1:
                        result = 2;
                        break;
                    case 3:
                        result = 0;
                        break;
                    case 4:
                        result = 1;
                        break;
                }
                break;
            case ByrdT_10X_C_Zoom:
                result = 0;
                break;
            case ByrdT_4k:
                if (code == 4) {
                    result = 0;
                }
                break;
            case ByrdT_30X_Zoom:
                switch (code) {
                    case 1:
                        result = 2;
                        break;
                    case 2:
                        result = 3;
                        break;
                    case 3:
                        result = 0;
                        break;
                    case 4:
                        result = 1;
                        break;
                }
                break;
            case ByrdT_30X_Zoom_NEW:
                if (code == 7) {
                    result = 1;
                }
                break;
            case ByrdT_35X_Zoom:
                result = 0;
                break;
            case ByrdT_4kc:
            case ByrdT_Loudspeaker:
            case ByrdT_Searchlight:
            case ByrdT_Gas_Detector:
                if (code == 2) {
                    result = 0;
                }
                break;
            case ByrT_6k:
            case ByrT_IR_1K:
            case Small_Double_Light:
                switch (code) {
                    case 15:
                        result = 3;
                        break;
                    case 17:
                        result = 2;
                        break;
                    case 19:
                        result = 1;
                        break;
                    case 20:
                        result = 0;
                        break;
                }
                break;
            case GIMBAL_PDL_S200:
                // Each Integer element is unboxed for the == against the int code, so the
                // comparison is numeric; the first match wins and code 17 gives index 2. No match
                // leaves 0.
                for (int i = 0; i < PDL_S200_VALUES.length; i++) {
                    if (PDL_S200_VALUES[i] == code) {
                        result = i;
                        break;
                    }
                }
                break;
            case GIMBAL_FOUR_LIGHT:
                switch (code) {
                    case 20:
                        result = 0;
                        break;
                    case 21:
                        result = 1;
                        break;
                    case 22:
                        result = 2;
                        break;
                    case 23:
                        result = 3;
                        break;
                }
                break;
            case GIMBAL_FOUR_LIGHT_NEW:
                // Same linear search as above over five values; code 33 gives 4, and an unknown
                // code gives 0.
                for (int i = 0; i < FOUR_LIGHT_NEW_VALUES.length; i++) {
                    if (FOUR_LIGHT_NEW_VALUES[i] == code) {
                        result = i;
                        break;
                    }
                }
                break;
            case GIMBAL_8KC:
            case GIMBAL_PDL_300C:
                switch (code) {
                    case 15:
                        result = 2;
                        break;
                    case 20:
                        result = 0;
                        break;
                    case 25:
                        result = 1;
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Index 0 gives 38, 1 gives 12 and 2 gives 9; any other index also gives 9, so it cannot be
     * told apart from index 2. fromVideoCode is the reverse.
     */
    public static int toVideoCode(int videoResolutionIndex) {
        int result = 9;
        switch (videoResolutionIndex) {
            case 0:
                result = 38;
                break;
            case 1:
                result = 12;
                break;
            case 2:
                result = 9;
                break;
        }
        return result;
    }

    /**
     * Out-of-range indexes give 8, which fromPhotoCode turns back into index 0.
     */
    public static int toPhotoCode(int photoResolutionIndex) {
        int result = 8;
        switch (photoResolutionIndex) {
            case 0:
                result = 56;
                break;
            case 1:
                result = 38;
                break;
            case 2:
                result = 9;
                break;
        }
        return result;
    }

    /**
     * Five indexes 0..4; fromSettingCode inverts this by calling it for i from 0 to 4, so adding a
     * case above 4 also needs that loop widened. Other indexes give 8.
     */
    public static int toStorageCode(int storageMode) {
        int result = 8;
        switch (storageMode) {
            case 0:
                result = 56;
                break;
            case 1:
                result = 41;
                break;
            case 2:
                result = 38;
                break;
            case 3:
                result = 12;
                break;
            case 4:
                result = 9;
                break;
        }
        return result;
    }

    /**
     * Starts from 6 and overwrites it only for listed pairs, so ByrdT_4k with index 3 and ByrdT_4k
     * with index 10 both give 6. Some types delegate to the helper lookups, and the array-backed
     * types throw on an index outside their array.
     */
    public static int getCameraSettingValue(Context context, GimbalType type, int index) {
        int result = 6;
        switch (type) {
            case ByrdT_10X_Zoom:
                switch (index) {
                    case 0:
                        result = 7;
                        break;
                    case 1:
                        result = 3;
                        break;
                    case 2:
                        result = 2;
                        break;
                    case 3:
                        result = 13;
                        break;
                    case 4:
                        result = 1;
                        break;
                }
                break;
            case ByrdT_10X_C_Zoom:
                if (index == 0) {
                    result = 2;
                }
                break;
            case ByrdT_4k:
                switch (index) {
                    case 0:
                        result = 8;
                        break;
                    case 1:
                        result = 9;
                        break;
                    case 2:
                        result = 7;
                        break;
                    case 3:
                        result = 6;
                        break;
                    case 4:
                        result = 5;
                        break;
                    case 5:
                        result = 4;
                        break;
                    case 6:
                        result = 3;
                        break;
                    case 7:
                        result = 2;
                        break;
                    case 8:
                        result = 1;
                        break;
                    case 9:
                        result = 0;
                        break;
                }
                break;
            case ByrdT_4kc:
                switch (index) {
                    case 0:
                        result = 7;
                        break;
                    case 1:
                        result = 2;
                        break;
                    case 2:
                        result = 0;
                        break;
                }
                break;
            case ByrdT_30X_Zoom:
                switch (index) {
                    case 0:
                        result = 8;
                        break;
                    case 1:
                        result = 7;
                        break;
                    case 2:
                        result = 3;
                        break;
                    case 3:
                        result = 2;
                        break;
                    case 4:
                        result = 1;
                        break;
                }
                break;
            case ByrdT_30X_Zoom_NEW:
                switch (index) {
                    case 0:
                        result = 9;
                        break;
                    case 1:
                        result = 37;
                        break;
                }
                break;
            case ByrdT_35X_Zoom:
                switch (index) {
                    case 0:
                        result = 3;
                        break;
                    case 1:
                        result = 2;
                        break;
                }
                break;
            case ByrT_6k:
            case ByrT_IR_1K:
            case Small_Double_Light:
                // All three types share toVideoCode, so index 5 yields 9, the same as index 2.
                result = toVideoCode(index);
                break;
            case ByrdT_Loudspeaker:
            case ByrdT_Searchlight:
            case ByrdT_Gas_Detector:
                if (index == 0) {
                    result = 2;
                }
                break;
            case GIMBAL_FOUR_LIGHT:
                switch (index) {
                    case 0:
                        result = 37;
                        break;
                    case 1:
                        result = 54;
                        break;
                }
                break;
            case GIMBAL_PDL_S200:
                // The byte element widens to int; valid indexes are 0..4.
                result = PDL_S200_CODES[index];
                break;
            case GIMBAL_FOUR_LIGHT_NEW:
                // Valid indexes are 0..5; index 5 gives 57.
                result = FOUR_LIGHT_NEW_CODES[index];
                break;
            case GIMBAL_8KC:
                // GIMBAL_8KC and GIMBAL_PDL_300C share the index list in resolveSettingCode but
                // use different code tables here.
                result = toPhotoCode(index);
                break;
            case GIMBAL_PDL_300C:
                result = toStorageCode(index);
                break;
        }
        return result;
    }

    /**
     * Reverse of toVideoCode; any other code gives 0. The round trip of index 5 goes 9 and then 2,
     * so out-of-range indexes do not survive it.
     */
    public static int fromVideoCode(int videoResolutionCode) {
        int result = 0;
        switch (videoResolutionCode) {
            case 9:
                result = 2;
                break;
            case 12:
                result = 1;
                break;
            case 38:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * The default label sits first but the switch still chooses by value, so its position changes
     * nothing; 8, the toPhotoCode fallback, gives 0.
     */
    public static int fromPhotoCode(int code) {
        int result = 0;
        switch (code) {
            default:
                break;
            case 9:
                result = 2;
                break;
            case 38:
                result = 1;
                break;
            case 56:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Starts from 0, so values not listed and types not listed return the first index.
     */
    public static int fromSettingCode(Context context, GimbalType type, int value) {
        int result = 0;
        switch (type) {
            case ByrdT_10X_Zoom:
                switch (value) {
                    case 1:
                        result = 4;
                        break;
                    case 2:
                        result = 2;
                        break;
                    case 3:
                        result = 1;
                        break;
                    case 6:
                        result = 0;
                        break;
                    case 13:
                        result = 3;
                        break;
                }
                break;
            case ByrdT_10X_C_Zoom:
                result = 0;
                break;
            case ByrdT_4k:
                switch (value) {
                    case 0:
                        result = 9;
                        break;
                    case 1:
                        result = 8;
                        break;
                    case 2:
                        result = 7;
                        break;
                    case 3:
                        result = 6;
                        break;
                    case 4:
                        result = 5;
                        break;
                    case 5:
                        result = 4;
                        break;
                    case 6:
                        result = 3;
                        break;
                    case 7:
                        result = 2;
                        break;
                    case 8:
                        result = 0;
                        break;
                    case 9:
                        result = 1;
                        break;
                }
                break;
            case ByrdT_4kc:
                // Both chains run one after the other, and the second assigns only for 0, 2 and 7,
                // so 8 keeps the 0 from the first. Net mapping: 7 or 8 gives 0, 2 gives 1, 0 gives
                // 2, and anything else gives 0.
                if (value == 8) {
                    result = 0;
                } else if (value == 2) {
                    result = 1;
                }
                if (value == 0) {
                    result = 2;
                } else if (value == 2) {
                    result = 1;
                } else if (value == 7) {
                    result = 0;
                }
                break;
            case ByrdT_30X_Zoom:
                switch (value) {
                    case 1:
                        result = 4;
                        break;
                    case 2:
                        result = 3;
                        break;
                    case 3:
                        result = 2;
                        break;
                    case 7:
                        result = 1;
                        break;
                    case 8:
                        result = 0;
                        break;
                }
                break;
            case ByrdT_30X_Zoom_NEW:
                // Only 37 gives 1; every other value, 9 included, gives 0.
                if (value == 37) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            case ByrdT_35X_Zoom:
                switch (value) {
                    case 2:
                        result = 1;
                        break;
                    case 3:
                        result = 0;
                        break;
                }
                break;
            case ByrT_6k:
            case ByrT_IR_1K:
            case Small_Double_Light:
                result = fromVideoCode(value);
                break;
            case ByrdT_Loudspeaker:
            case ByrdT_Searchlight:
            case ByrdT_Gas_Detector:
                if (value == 2) {
                    result = 0;
                }
                break;
            case GIMBAL_FOUR_LIGHT:
                if (value == 37) {
                    result = 0;
                } else if (value == 54) {
                    result = 1;
                }
                break;
            case GIMBAL_PDL_S200:
                // Each byte element is widened before the comparison, so a value outside -128..127
                // never matches and returns 0.
                for (int i = 0; i < PDL_S200_CODES.length; i++) {
                    if (PDL_S200_CODES[i] == value) {
                        result = i;
                        break;
                    }
                }
                break;
            case GIMBAL_FOUR_LIGHT_NEW:
                // Explicit intValue() makes the comparison numeric; value 41 gives 3.
                for (int i = 0; i < FOUR_LIGHT_NEW_CODES.length; i++) {
                    if (FOUR_LIGHT_NEW_CODES[i].intValue() == value) {
                        result = i;
                        break;
                    }
                }
                break;
            case GIMBAL_8KC:
                result = fromPhotoCode(value);
                break;
            case GIMBAL_PDL_300C:
                // The bound 4 matches the last case of toStorageCode; value 12 gives 3, while 8,
                // the fallback code, matches nothing and gives 0.
                for (int i = 0; i <= 4; i++) {
                    if (toStorageCode(i) == value) {
                        result = i;
                        break;
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Returns null for a null payload. Otherwise it reads fixed offsets 2..32 with no length
     * check, so a payload shorter than 33 bytes throws ArrayIndexOutOfBoundsException; bytes 0 and
     * 1 are never read. Several single bytes are split into bit fields with ByteUtils.getBits.
     */
    public static VLSettingParam parseVisibleLightParam(byte[] payload) {
        if (payload == null) {
            return null;
        } else {
            VLSettingParam param = new VLSettingParam();
            param.vlPhotoResolution = payload[2];
            // The chained assignment stores the same byte in the param field and in the shared
            // global, so every successful parse updates the global.
            GlobalVariable.sVLRecordResolution = param.vlVideoResolution = payload[3];
            param.vlWB = ByteUtils.getBits(payload[4], 0, 4);
            param.vlWBManualCTValue = ByteUtils.getBits(payload[4], 4, 4);
            param.vlWBRedEnhanceValue = payload[5];
            param.vlWBBlueEnhanceValue = payload[6];
            param.vlEV = payload[7];
            param.vlISO = payload[8];
            param.vlElectronicShutter = payload[9];
            param.vlVariofocusMicroAdjust = payload[10];
            param.vlVideoCompressType = ByteUtils.getBits(payload[11], 0, 4);
            param.vlDayNightMode = ByteUtils.getBits(payload[12], 0, 2);
            param.vlImageStyleState = ByteUtils.getBits(payload[12], 2, 2);
            param.vlFogThroughMode = ByteUtils.getBits(payload[12], 4, 2);
            param.vlAntiShake = ByteUtils.getBits(payload[12], 6, 1);
            param.vlBadPointCorrection = ByteUtils.getBits(payload[12], 7, 1);
            param.vlDigitalZoom = ByteUtils.getBits(payload[13], 0, 3);
            param.vlVisibleBackLightCompensationSwitch = ByteUtils.getBits(payload[14], 7, 1);
            param.vlVisibleBackLightIntensity = ByteUtils.getBits(payload[14], 0, 7);
            param.vlVisibleHLCSwitch = ByteUtils.getBits(payload[15], 7, 1);
            param.vlHLCIntensity = ByteUtils.getBits(payload[15], 0, 7);
            param.vlVisibleLightWidthDynamicSwitch = ByteUtils.getBits(payload[16], 7, 1);
            param.vlVisibleLightWidthDynamic = ByteUtils.getBits(payload[16], 0, 7);
            param.vlTFAllByte = ByteUtilsLowBefore.byte2UnsignedShort(payload, 17);
            // Top bit of byte 20 flags the TF card, the remaining 15 bits hold the free space
            byte[] tmps = new byte[]{payload[19], (byte) (payload[20] & 0x7f)};
            // Masking with 0x80 first yields an int of 0 or 128, so the shift gives 0 or 1 with no
            // sign extension: payload[20] = (byte) 0x85 gives hasTFCard 1 and a second tmps byte
            // of 0x05.
            param.hasTFCard = (byte) ((payload[20] & 0x80) >> 7);
            param.vlRemainTFAllByte = ByteUtilsLowBefore.byte2short(tmps, 0);
            param.vlVersionLowByte = payload[21];
            param.vlVersionHighByte = payload[22];
            param.vlPreVideoResolution = (byte) ByteUtils.getBits(payload[23], 4, 4);
            param.vlPhotoStorageFormat = ByteUtils.getBits(payload[24], 4, 4);
            param.vlVideoStorageFormat = ByteUtils.getBits(payload[24], 0, 4);
            param.vlAELock = ByteUtils.getBits(payload[25], 0, 4);
            param.enhanceDetailSwitch = ByteUtils.getBits(payload[26], 7, 1);
            param.enhanceDetailLevel = ByteUtils.getBits(payload[26], 0, 7);
            param.vlOSDWaterMark = ByteUtils.getBits(payload[27], 0, 1);
            param.vlOSDActionWaterMark = ByteUtils.getBits(payload[27], 1, 1);
            param.vlAntiFlicker = ByteUtils.getBits(payload[27], 4, 4);
            param.photoFunction = payload[28];
            param.photoDelayTime = payload[29];
            param.photoNumber = payload[30];
            param.photoReserved = payload[31];
            param.meteringModel = payload[32];
            // Offset of the first optional trailing byte; the length checks below are written
            // relative to it.
            int index = 33;
            // Only these types read byte 33, and only when the payload holds it. The output stream
            // bits in byte 34 are read only when the payload has at least 35 bytes.
            if (GlobalVariable.gimbalType == GimbalType.ByrT_6k || GlobalVariable.gimbalType == GimbalType.GIMBAL_8KC
                    || GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K
                    || GlobalVariable.gimbalType == GimbalType.Small_Double_Light
                    || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT
                    || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW
                    || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_S200
                    || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_300C) {
                if (payload.length > index) {
                    param.vlVideoStream = payload[index];
                }
                if (payload.length >= index + 2) {
                    param.outputStreamValue = ByteUtils.getBits(payload[index + 1], 2, 6);
                    // The global is written only when byte 34 is present, so a shorter payload
                    // leaves its previous value in place.
                    GlobalVariable.sVideoOutputStream = param.outputStreamValue;
                }
            }
            // Applies to every gimbal type and runs after byte 12's bit field was stored, so byte
            // 35 replaces the earlier vlFogThroughMode when present; moving it above that line
            // would reverse which source wins.
            if (payload.length >= 36) {
                param.vlFogThroughMode = payload[35];
            }
            return param;
        }
    }

    /**
     * A null payload throws NullPointerException at the length check. Fewer than 26 bytes returns
     * null and drops the object just built. Offsets 2..25 are always read and byte 26 is optional;
     * unlike the visible-light parser, this writes no globals.
     */
    public static IRSettingParam parseIRSettingParam(byte[] payload) {
        IRSettingParam param = new IRSettingParam();
        if (payload.length >= 26) {
            // For payload[2] = (byte) 0xC5 (1100 0101) the fields come out as photoVideoMode 1,
            // irFrameRate 2, lightingAlgorithm 0, autoShutter 1 and photosFreezeShutter 1.
            param.photoVideoMode = extractBits(payload[2], 0, 1);
            param.irFrameRate = extractBits(payload[2], 1, 2);
            param.lightingAlgorithm = extractBits(payload[2], 3, 3);
            param.autoShutter = extractBits(payload[2], 6, 1);
            param.photosFreezeShutter = extractBits(payload[2], 7, 1);
            param.digitalZoom = extractBits(payload[3], 0, 4);
            param.imageMirror = extractBits(payload[3], 4, 4);
            param.pseudoColor = extractBits(payload[4], 0, 4);
            param.imageMode = extractBits(payload[4], 4, 4);
            param.mainTempShutter = extractBits(payload[5], 0, 1);
            param.TempOverlay = extractBits(payload[5], 1, 1);
            param.timePositionOverlay = extractBits(payload[5], 2, 1);
            param.tempPointType = extractBits(payload[5], 3, 1);
            param.TempArea = extractBits(payload[5], 4, 1);
            param.hotspotTrack = extractBits(payload[5], 5, 1);
            param.pointerShutter = extractBits(payload[5], 6, 1);
            param.sharpeningParameters = extractBits(payload[6], 0, 4);
            param.TempMode = extractBits(payload[6], 4, 2);
            param.enhanceMode = extractBits(payload[6], 6, 1);
            param.photoMode = extractBits(payload[7], 0, 3);
            param.photoStorageMode = extractBits(payload[7], 3, 2);
            param.videoStorageMode = extractBits(payload[7], 5, 3);
            param.photoInterval = payload[8];
            param.numContinuousPhoto = payload[9];
            param.brightness = payload[10];
            // Java bytes are signed, so adding 256 restores the unsigned value: (byte) 0xC8, read
            // as -56, becomes 200. brightness just above is copied still signed.
            byte rawContrast = payload[11];
            if (rawContrast < 0) {
                param.contrast = rawContrast + 256;
            } else {
                param.contrast = rawContrast;
            }

            param.denoiseLevel = extractBits(payload[12], 0, 6);
            param.denoiseSwitch = extractBits(payload[12], 7, 1);
            param.enhanceDetailLevel = extractBits(payload[13], 0, 7);
            param.enhanceDetailSwitch = extractBits(payload[13], 7, 1);
            // Each 16-bit field is decoded with ByteUtilsLowBefore.byte2short from two consecutive
            // bytes, and the raw bytes are kept in separate low/high fields as well.
            param.irARMVersionByte = ByteUtilsLowBefore.byte2short(payload, 14);
            param.irARMVersionLowByte = payload[14];
            param.irARMVersionHighByte = payload[15];
            param.irSoftVersionByte = ByteUtilsLowBefore.byte2short(payload, 16);
            param.irVersionLowByte = payload[16];
            param.irVersionHighByte = payload[17];
            param.irVersionDay = payload[18];
            param.irVersionMonth = payload[19];
            param.irVersionYear = ByteUtilsLowBefore.byte2short(payload, 20);
            param.irTFAllByte = ByteUtilsLowBefore.byte2short(payload, 22);
            param.irTFLowByte = payload[22];
            param.irTFHighByte = payload[23];
            // A single 16-bit value is split with ByteUtils.getBits into a 15-bit field and a
            // 1-bit field at bit 15.
            short value = ByteUtilsLowBefore.byte2short(payload, 24);
            param.irRemainTFAllByte = ByteUtils.getBits(value, 0, 15);
            param.isInsertTF = ByteUtils.getBits(value, 15, 1);
            param.irRemainTFLowByte = payload[24];
            param.irRemainTFHighByte = payload[25];
            // Byte 26 is optional; when absent, outputStreamValue keeps whatever IRSettingParam
            // initialises it to.
            if (payload.length >= 27) {
                param.outputStreamValue = ByteUtils.getBits(payload[26], 2, 6);
            }
            return param;
        } else {
            return null;
        }
    }

    // Returns the low "length" bits of value after shifting it right by "shift"
    public static int extractBits(byte value, int shift, int length) {
        // Operator precedence makes this (value >> shift) & (255 >> (8 - length)). The byte
        // sign-extends and the arithmetic shift fills with ones, which the mask strips, so the
        // result lies in 0..2^length-1: (byte) 0xC5 with shift 6 and length 1 gives -1 & 1 = 1.
        // Length 0 gives mask 0; for a length above 8 the negative shift distance is reduced to
        // its low five bits, so length 9 shifts by 31 and also gives 0.
        return value >> shift & 255 >> 8 - length;
    }

    /**
     * Card index 0 on a light-SD gimbal is usable only in state 0, which requires both cards.
     */
    public static boolean isSdCardReady() {
        return isSdCardUsable(0);
    }

    /**
     * Chooses a rule by GlobalVariable.gimbalType: any type other than ByrdT_None_Zoom goes to the
     * light-SD, four-slot or capacity checks, while ByrdT_None_Zoom falls through to PSDK pod
     * status, then assistant pod status, and otherwise false. cardIndex matters only on the
     * light-SD path.
     */
    public static boolean isSdCardUsable(int cardIndex) {
        if (GlobalVariable.gimbalType != GimbalType.ByrdT_None_Zoom) {
            if (!isLightSdGimbal()) {
                if (isFourSlotGimbal()) {
                    // On four-slot types, any lightSDCardStatus other than 3 counts as usable, and
                    // SdCardSum is not consulted.
                    return GlobalVariable.lightSDCardStatus != 3;
                } else if (GlobalVariable.SdCardSum > 0.0F) {
                    return true;
                } else {
                    // Reached when SdCardSum is zero or negative; only these three types still
                    // report true.
                    return GlobalVariable.gimbalType == GimbalType.FIVE_LENS_PTZ
                            || GlobalVariable.gimbalType == GimbalType.ORTHO_CAMERA
                            || GlobalVariable.gimbalType == GimbalType.GIMBAL_IR_1KG;
                }
            } else {
                int state;
                // The dual types are a subset of the light-SD types, so the status-based check
                // covers ByrT_IR_1K, Small_Double_Light, GIMBAL_PTL600 and GIMBAL_PDL_300C, and
                // the capacity-based getDualSdCardState is reached only for ByrdT_TMS and
                // ByrdT_GTIR800.
                if (isDualSdCardGimbal()) {
                    state = getIrSdCardState();
                } else {
                    state = getDualSdCardState();
                }
                // State 0 passes for any cardIndex, out-of-range ones included. Otherwise index 1
                // passes in state 2 and index 2 passes in state 1: a light status of 3 with an IR
                // status of 1 gives state 2, so index 1 is true and index 2 false.
                if (state == 0) {
                    return true;
                } else if (cardIndex == 0) {
                    return false;
                } else if (cardIndex == 1) {
                    return state != 1 && state != 3;
                } else if (cardIndex == 2) {
                    return state != 2 && state != 3;
                } else {
                    return false;
                }
            }
        } else if (GlobalVariable.sPSDKCompId != 0) {
            boolean result;
            // False only when the pod is a camera and its card is absent or in error; a pod that
            // is not a camera reports true whatever its card flags hold.
            if (GlobalVariable.sPSDKPodIsCamera && (!GlobalVariable.psdkHasSdCard
                    || GlobalVariable.psdkSdCardIsError)) {
                result = false;
            } else {
                result = true;
            }
            return result;
        } else if (GlobalVariable.sAssistantPodCompId != 0 && GlobalVariable.sAssistantPodCompId == -127) {
            return GlobalVariable.sLidarSDCardStatus != 0;
        } else {
            return false;
        }
    }


    public static boolean isDualSdCardGimbal() {
        return hasDualSdCardType(GlobalVariable.gimbalType);
    }

    /**
     * Four types, all of which are also in hasLightSdType.
     */
    public static boolean hasDualSdCardType(GimbalType type) {
        return type == GimbalType.ByrT_IR_1K || type == GimbalType.Small_Double_Light
                || type == GimbalType.GIMBAL_PTL600 || type == GimbalType.GIMBAL_PDL_300C;
    }

    public static boolean isFourSlotGimbal() {
        return hasFourSlotType(GlobalVariable.gimbalType);
    }

    /**
     * Seven types; isSdCardUsable consults this only for types outside hasLightSdType, and the two
     * sets share no member.
     */
    public static boolean hasFourSlotType(GimbalType type) {
        return type == GimbalType.GIMBAL_FOUR_LIGHT || type == GimbalType.GIMBAL_FOUR_LIGHT_NEW
                || type == GimbalType.GIMBAL_8KC || type == GimbalType.GIMBAL_PDL_S200
                || type == GimbalType.ByrT_6k || type == GimbalType.GIMBAL_PDL_10X
                || type == GimbalType.ByrdT_30X_Zoom_NEW;
    }

    public static boolean isLightSdGimbal() {
        return hasLightSdType(GlobalVariable.gimbalType);
    }

    /**
     * Six types, which include all four dual types.
     */
    public static boolean hasLightSdType(GimbalType type) {
        return type == GimbalType.ByrdT_TMS || type == GimbalType.ByrdT_GTIR800
                || type == GimbalType.ByrT_IR_1K || type == GimbalType.Small_Double_Light
                || type == GimbalType.GIMBAL_PTL600 || type == GimbalType.GIMBAL_PDL_300C;
    }

    /**
     * Returns 0 when both capacities are positive, 1 when only the second is, 2 when only the
     * first is, and 3 otherwise, including both zero or any negative: SdCardSum 32 with Sd2CardSum
     * 0 gives 2, and SdCardSum -1 with Sd2CardSum 5 gives 3.
     */
    public static int getDualSdCardState() {
        return GlobalVariable.SdCardSum > 0.0F && GlobalVariable.Sd2CardSum > 0.0F ? 0 : (GlobalVariable.SdCardSum == 0.0F
                && GlobalVariable.Sd2CardSum > 0.0F ? 1 : (GlobalVariable.SdCardSum > 0.0F
                && GlobalVariable.Sd2CardSum == 0.0F ? 2 : 3));
    }

    /**
     * A status of 3 is the only value that counts against a card: both at 3 gives 3, only the
     * light card gives 2, only the IR card gives 1, and neither gives 0. The & on two 0/1 ints
     * acts as a logical and.
     */
    public static int getIrSdCardState() {
        int lightIsNull = GlobalVariable.lightSDCardStatus == 3 ? 1 : 0;
        int irIsNull = GlobalVariable.IRSDCardStatus == 3 ? 1 : 0;
        int result;
        if ((lightIsNull & irIsNull) != 0) {
            result = 3;
        } else if (GlobalVariable.lightSDCardStatus == 3) {
            result = 2;
        } else if (GlobalVariable.IRSDCardStatus == 3) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * && binds tighter than ||, so the five zoom types return true whatever the light type, the
     * two four-light types and GIMBAL_PDL_S200 need sCameraLightType 6 or 7, and GIMBAL_PTL600 and
     * GIMBAL_PDL_10X need sCameraLightType 2.
     */
    public static boolean hasCameraLight() {
        return GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom
                || GlobalVariable.gimbalType == GimbalType.ByrdT_35X_Zoom
                || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom_NEW
                || GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom
                || GlobalVariable.gimbalType == GimbalType.ByrdT_10X_C_Zoom
                || (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_S200)
                && (GlobalVariable.sCameraLightType == 6 || GlobalVariable.sCameraLightType == 7)
                || (GlobalVariable.gimbalType == GimbalType.GIMBAL_PTL600
                && GlobalVariable.sCameraLightType == 2)
                || (GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_10X
                && GlobalVariable.sCameraLightType == 2);
    }
}
