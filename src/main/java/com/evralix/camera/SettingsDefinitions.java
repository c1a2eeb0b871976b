/*
 * Groups camera setting enums and one value class that map settings to and from numeric codes.
 * Most enums pair each constant with a code and look the constant up from that code, but the
 * lookups differ. DisplayMode and ShutterSpeed scan and return null, StorageLocation scans and
 * falls back to UNKNOWN, and WhiteBalancePreset, ISO and ExposureCompensation index the values
 * array by code minus one. That indexing needs codes that run from 1 without gaps in declaration
 * order, so reordering or inserting constants changes every lookup.
 */
package com.evralix.camera;

public class SettingsDefinitions {
    public enum DisplayMode {
        THERMAL_ONLY(0x00),
        VISUAL_ONLY(0x02),
        MSX(0x04),
        WAL(0x05),
        ZL(0x06),
        PIP(0x07),
        OTHER(0x06);

        private int value;

        DisplayMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Compares each code with the widened byte in declaration order and returns the first
         * match, or null: get((byte) 0x04) gives MSX and get((byte) 0x01) gives null.
         */
        public static DisplayMode get(byte key) {
            for (DisplayMode displayMode : DisplayMode.values()) {
                if (displayMode.getValue() == key)
                    return displayMode;
            }
            return null;
        }
    }

    public enum ZoomDirection {
        ZOOM_OUT(0x01),
        ZOOM_IN(0x02),
        UNKNOWN(0x00);

        private int value;

        ZoomDirection(int value) {
            this.value = value;
        }
    }

    /**
     * Carries no explicit code, so only the name or ordinal tells the speeds apart; SLOWEST is
     * ordinal 0 and FASTEST is 6, and reordering changes the ordinals.
     */
    public enum ZoomSpeed {
        SLOWEST,
        SLOW,
        MODERATELY_SLOW,
        NORMAL,
        MODERATELY_FAST,
        FAST,
        FASTEST

    }

    /**
     * Focal length range with a step; only the constructor assigns the fields, so an instance
     * never changes.
     */
    public static class OpticalZoomSpec {
        private int maxFocalLength;
        private int minFocalLength;
        private int focalLengthStep;


        /**
         * Takes the maximum before the minimum; both are plain ints, so swapped arguments still
         * compile and are stored without a check.
         */
        public OpticalZoomSpec(int maxFocalLength, int minFocalLength,
                               int focalLengthStep) {
            this.maxFocalLength = maxFocalLength;
            this.minFocalLength = minFocalLength;
            this.focalLengthStep = focalLengthStep;
        }

        public int getMaxFocalLength() {
            return maxFocalLength;
        }

        public int getMinFocalLength() {
            return minFocalLength;
        }

        public int getFocalLengthStep() {
            return focalLengthStep;
        }

    }


    /**
     * Codes run from 0x01 to 0x09 in declaration order, which is what lets find index by code.
     */
    public enum WhiteBalancePreset {
        /**
         * 自动
         */
        AUTO(0x01),
        /**
         * 晴天
         */
        SUNNY(0x02),
        /**
         * 多云
         */
        CLOUDY(0x03),
        /**
         * 水面
         */
        WATER_SURFACE(0x04),
        /**
         * 室内白炽灯
         */
        INDOOR_INCANDESCENT(0x05),
        /**
         * 室内荧光
         */
        INDOOR_FLUORESCENT(0x06),
        /**
         * 自定义
         */
        CUSTOM(0x07),
        /**
         * 中性
         */
        PRESET_NEUTRAL(0x08),
        /**
         * 未知
         */
        UNKNOWN(0x09);
        private static WhiteBalancePreset[] mValues;
        private int value;

        WhiteBalancePreset(int value) {
            this.value = value;
        }

        /**
         * Enum values() returns a new array on each call, so callers can change the result without
         * touching the enum.
         */
        public static WhiteBalancePreset[] getValues() {

            return WhiteBalancePreset.values();

        }

        /**
         * Maps a code to a constant by position: find(3) reads index 2 and returns CLOUDY, and any
         * value below 1 or above 9 throws ArrayIndexOutOfBoundsException.
         */
        public static WhiteBalancePreset find(int value) {
            return WhiteBalancePreset.values()[value - 1];
        }


        public int value() {
            return this.value;
        }
    }


    /**
     * Each constant holds its exposure as a float fraction, for example 1/250f for
     * SHUTTER_SPEED_1_250. The order runs from shortest to longest, except AUTO, which holds 0 and
     * sits between 1/2 and 1.
     */
    public enum ShutterSpeed {

        SHUTTER_SPEED_1_20000(1 / 20000f),
        SHUTTER_SPEED_1_16000(1 / 16000f),
        SHUTTER_SPEED_1_12800(1 / 12800f),
        SHUTTER_SPEED_1_10000(1 / 10000f),
        SHUTTER_SPEED_1_8000(1 / 8000f),
        SHUTTER_SPEED_1_6400(1 / 6400f),
        SHUTTER_SPEED_1_6000(1 / 6000f),
        SHUTTER_SPEED_1_5000(1 / 5000f),
        SHUTTER_SPEED_1_4000(1 / 4000f),
        SHUTTER_SPEED_1_3200(1 / 3200f),
        SHUTTER_SPEED_1_3000(1 / 3000f),
        SHUTTER_SPEED_1_2500(1 / 2500f),
        SHUTTER_SPEED_1_2000(1 / 2000f),
        SHUTTER_SPEED_1_1600(1 / 1600f),
        SHUTTER_SPEED_1_1500(1 / 1500f),
        SHUTTER_SPEED_1_1250(1 / 1250f),
        SHUTTER_SPEED_1_1000(1 / 1000f),
        SHUTTER_SPEED_1_800(1 / 800f),
        SHUTTER_SPEED_1_725(1 / 725f),
        SHUTTER_SPEED_1_640(1 / 640f),
        SHUTTER_SPEED_1_500(1 / 500f),
        SHUTTER_SPEED_1_400(1 / 400f),
        SHUTTER_SPEED_1_350(1 / 350f),
        SHUTTER_SPEED_1_320(1 / 320f),
        SHUTTER_SPEED_1_250(1 / 250f),
        SHUTTER_SPEED_1_240(1 / 240f),
        SHUTTER_SPEED_1_200(1 / 200f),
        SHUTTER_SPEED_1_180(1 / 180f),
        SHUTTER_SPEED_1_160(1 / 160f),
        SHUTTER_SPEED_1_125(1 / 125f),
        SHUTTER_SPEED_1_120(1 / 120f),
        SHUTTER_SPEED_1_100(1 / 100f),
        SHUTTER_SPEED_1_90(1 / 90f),
        SHUTTER_SPEED_1_80(1 / 80f),
        SHUTTER_SPEED_1_60(1 / 60f),
        SHUTTER_SPEED_1_50(1 / 50f),
        SHUTTER_SPEED_1_40(1 / 40f),
        SHUTTER_SPEED_1_30(1 / 30f),
        SHUTTER_SPEED_1_25(1 / 25f),
        SHUTTER_SPEED_1_20(1 / 20f),
        SHUTTER_SPEED_1_15(1 / 15f),
        SHUTTER_SPEED_1_12(1 / 12f),
        SHUTTER_SPEED_1_10(1 / 10f),
        SHUTTER_SPEED_1_8(1 / 8f),
        SHUTTER_SPEED_1_6(1 / 6f),
        SHUTTER_SPEED_1_5(1 / 5f),
        SHUTTER_SPEED_1_4(1 / 4f),
        SHUTTER_SPEED_1_3(1 / 3f),
        SHUTTER_SPEED_1_2(1 / 2f),
        AUTO(0),
        SHUTTER_SPEED_1(1),
        SHUTTER_SPEED_2(2F),
        SHUTTER_SPEED_4(4F),
        SHUTTER_SPEED_8(8F);


        private static ShutterSpeed[] mValues;
        private float shutterSpeed;

        ShutterSpeed(float shutterSpeed) {
            this.shutterSpeed = shutterSpeed;


        }

        public static ShutterSpeed[] getValues() {

            return ShutterSpeed.values();

        }

        /**
         * Matches by exact float equality, so pass value() or the same expression: find(1 / 250f)
         * gives SHUTTER_SPEED_1_250 and find(0) gives AUTO. Anything without an exact match
         * returns null.
         */
        public static ShutterSpeed find(float value) {

            for (ShutterSpeed shutterSpeed : ShutterSpeed.values()) {
                if (shutterSpeed.shutterSpeed == value)
                    return shutterSpeed;
            }
            return null;

        }


        public float value() {
            return this.shutterSpeed;
        }
    }


    public enum StorageLocation {
        /**
         * Indicates that the captured media is being stored on removable external storage
         */
        SDCARD(0x01),
        /**
         * Indicates that the captured media is being stored on the internal storage
         */
        INTERNAL_STORAGE(0x02),
        /**
         * An unknown storage location
         */
        UNKNOWN(0x03);

        private static StorageLocation[] mValues;

        private int value;

        StorageLocation(int value) {
            this.value = value;
        }

        /**
         * Each call replaces the static mValues with a fresh values() copy and returns it, so
         * edits to the returned array also show in mValues until the next call.
         */
        public static StorageLocation[] getValues() {
            mValues = StorageLocation.values();
            return mValues;
        }

        /**
         * Scans for a matching code and falls back to UNKNOWN rather than null: find(2) gives
         * INTERNAL_STORAGE, and find(5) gives UNKNOWN, the same as find(3).
         */
        public static StorageLocation find(int value) {
            for (StorageLocation sl : StorageLocation.values()) {
                if (sl.value == value)
                    return sl;
            }
            return UNKNOWN;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Codes run from 0x01 for AUTO to 0x0D for UNKNOWN without gaps and in declaration order, as
     * find needs.
     */
    public enum ISO {
        /**
         * Indicates that ISO is set to Auto
         */
        AUTO(0x01),

        ISO_50(0x02),
        ISO_100(0x03),
        ISO_200(0x04),
        ISO_400(0x05),
        ISO_800(0x06),
        ISO_1600(0x07),
        ISO_3200(0x08),
        ISO_6400(0x09),
        ISO_12800(0x0A),
        ISO_25600(0x0B),


        /**
         * Indicates that ISO is set to a fixed value
         */
        FIXED(0x0C),
        UNKNOWN(0x0D);

        private static ISO[] mValues;

        private int value;

        ISO(int value) {
            this.value = value;
        }

        public static ISO[] getValues() {
            return ISO.values();
        }

        /**
         * Indexes by code minus one: find(4) reads index 3 and returns ISO_200, and codes outside
         * 1 to 13 throw ArrayIndexOutOfBoundsException.
         */
        public static ISO find(int value) {
            return ISO.values()[value - 1];
        }


        public int value() {
            return this.value;
        }
    }

    /**
     * 曝光补偿支持的范围
     * N_5_0 : -5.0ev
     * N_4_7 : -4.7ev
     * N_4_3 : -4.3ev
     * <p>
     * ...
     * <p>
     * N_1_0 : -1ev
     * <p>
     * ...
     * <p>
     * P_4_7 : 4.7ev
     * P_5_0 : 5.0ev
     */
    public enum ExposureCompensation {
        /**
         * The 33 codes run from 0x01 to 0x21 in declaration order, with 0x10 as zero compensation,
         * so find can index into them directly.
         */
        N_5_0(0x01),
        N_4_7(0x02),
        N_4_3(0x03),
        N_4_0(0x04),
        N_3_7(0x05),
        N_3_3(0x06),
        N_3_0(0x07),
        N_2_7(0x08),
        N_2_3(0x09),
        N_2_0(0x0A),
        N_1_7(0x0B),
        N_1_3(0x0C),
        N_1_0(0x0D),
        N_0_7(0x0E),
        N_0_3(0x0F),
        N_0_0(0x10),
        P_0_3(0x11),
        P_0_7(0x12),
        P_1_0(0x13),
        P_1_3(0x14),
        P_1_7(0x15),
        P_2_0(0x16),
        P_2_3(0x17),
        P_2_7(0x18),
        P_3_0(0x19),
        P_3_3(0x1A),
        P_3_7(0x1B),
        P_4_0(0x1C),
        P_4_3(0x1D),
        P_4_7(0x1E),
        P_5_0(0x1F),
        FIXED(0x20),
        UNKNOWN(0x21);

        private static ExposureCompensation[] mValues;
        private int value;

        ExposureCompensation(int value) {
            this.value = value;
        }

        /**
         * As in StorageLocation.getValues, each call stores a fresh copy in the static mValues
         * before returning it.
         */
        public static ExposureCompensation[] getValues() {
            mValues = ExposureCompensation.values();
            return mValues;
        }

        /**
         * Indexes by code minus one: find(0x10) reads index 15 and returns N_0_0, and find(0x13)
         * returns P_1_0. Codes outside 1 to 33 throw ArrayIndexOutOfBoundsException.
         */
        public static ExposureCompensation find(int value) {
            return ExposureCompensation.values()[value - 1];

        }

        public int value() {
            return this.value;
        }
    }

}
