/*
 * Converts exposure compensation settings between the SettingsDefinitions enum and single raw byte
 * values. toRawValue and fromRawValue hold the same twenty-one pairs in mirrored switches, so each
 * listed constant survives a round trip. Both methods fall back to the zero setting for any value
 * they do not list. A new pair must be added to both switches, or the round trip breaks for it.
 */
package com.evralix.sdk.camera;

import com.evralix.camera.SettingsDefinitions;

public class ExposureCompensationMapper {

    /**
     * Maps a constant to its byte through the switch. Positive steps get numbers below 22 and
     * negative steps get numbers above it; for example, P_2_0 gives 10 and N_2_0 gives 35. A null
     * argument throws NullPointerException when the switch reads it.
     */
    public static byte toRawValue(SettingsDefinitions.ExposureCompensation exposureCompensation) {

        // This starts at the N_0_0 value, so any constant that the switch does not list also
        // yields 22.
        int number = 22;

        switch (exposureCompensation) {
            case P_4_0:
                number = 3;
                break;
            case P_3_0:
                number = 4;
                break;
            case P_2_7:
                number = 6;
                break;
            case P_2_3:
                number = 8;
                break;
            case P_2_0:
                number = 10;
                break;
            case P_1_7:
                number = 12;
                break;
            case P_1_3:
                number = 14;
                break;
            case P_1_0:
                number = 16;
                break;
            case P_0_7:
                number = 18;
                break;
            case P_0_3:
                number = 20;
                break;
            case N_0_3:
                number = 24;
                break;
            case N_0_7:
                number = 26;
                break;
            case N_1_0:
                number = 28;
                break;
            case N_1_3:
                number = 31;
                break;
            case N_1_7:
                number = 33;
                break;
            case N_2_0:
                number = 35;
                break;
            case N_2_3:
                number = 37;
                break;
            case N_2_7:
                number = 39;
                break;
            case N_3_0:
                number = 41;
                break;
            case N_4_0:
                number = 42;
                break;
            case N_0_0:
                number = 22;
                break;

        }
        // Every value lies between 3 and 42, so the narrowing cast leaves it unchanged.
        return (byte) number;
    }

    /**
     * Does the inverse lookup; for example, byte 28 gives N_1_0. Bytes that are not listed, such
     * as 5, 30 or any negative byte, fall through the switch and return N_0_0, the same result as
     * 22. An unknown raw value therefore cannot be told apart from zero compensation.
     */
    public static SettingsDefinitions.ExposureCompensation fromRawValue(byte exposureCompensationValue) {

        SettingsDefinitions.ExposureCompensation exposureCompensation = SettingsDefinitions.ExposureCompensation.N_0_0;

        // Most entries are 2 apart, but the pairs 3 to 4, 28 to 31 and 41 to 42 break that
        // pattern. The value therefore cannot be computed from the enum position, and this table
        // is the only rule.
        switch (exposureCompensationValue) {
            case 3:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.P_4_0;
                break;
            case 4:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.P_3_0;
                break;
            case 6:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.P_2_7;
                break;
            case 8:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.P_2_3;
                break;
            case 10:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.P_2_0;
                break;
            case 12:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.P_1_7;
                break;
            case 14:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.P_1_3;
                break;
            case 16:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.P_1_0;
                break;
            case 18:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.P_0_7;
                break;
            case 20:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.P_0_3;
                break;
            case 24:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_0_3;
                break;
            case 26:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_0_7;
                break;
            case 28:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_1_0;
                break;
            case 31:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_1_3;
                break;
            case 33:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_1_7;
                break;
            case 35:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_2_0;
                break;
            case 37:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_2_3;
                break;
            case 39:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_2_7;
                break;
            case 41:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_3_0;
                break;
            case 42:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_4_0;
                break;
            case 22:
                exposureCompensation = SettingsDefinitions.ExposureCompensation.N_0_0;
                break;
        }
        return exposureCompensation;
    }
}
