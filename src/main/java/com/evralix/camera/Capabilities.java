/*
 * Builds the ISO, exposure compensation and shutter speed choices as new arrays filled from
 * SettingsDefinitions constants. The ISO list is fixed. The exposure and shutter lists branch on
 * the static GlobalVariable.gimbalType, and the shutter list also on GlobalVariable.isPhoto, both
 * read afresh on every call. The class keeps no fields, so the methods can be called in any order
 * and each returns its own array that the caller may change.
 */
package com.evralix.camera;

import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;

/**
 * Builds the setting choices shown to the user. The gimbal-dependent ranges read GlobalVariable at
 * call time, so they must be fetched again after the gimbal type or the photo/video mode changes.
 */
public class Capabilities {
    /**
     * Returns the usable ISO values in declaration order: AUTO and ISO_100 through ISO_12800.
     */
    public SettingsDefinitions.ISO[] ISORange() {
        // index always points at the next free slot, and it ends at 9 when the loop finishes.
        int index = 0;
        SettingsDefinitions.ISO[] iosArr;

        // The size is exactly the 13 constants minus the 4 excluded below, giving 9. Excluding
        // another constant, or adding one to the enum, means this 4 must change with it. Otherwise
        // slots are left null or the loop overflows.
        iosArr = new SettingsDefinitions.ISO[SettingsDefinitions.ISO.values().length - 4];
        // values() runs in declaration order, so the result keeps that order with AUTO first.
        for (SettingsDefinitions.ISO ios : SettingsDefinitions.ISO.values()) {
            // Four constants are skipped. As a trace, AUTO goes to slot 0, ISO_50 is skipped,
            // ISO_100 goes to slot 1, and so on up to ISO_12800 in slot 8. ISO_25600, FIXED and
            // UNKNOWN are then skipped.
            if (ios != SettingsDefinitions.ISO.ISO_50
                    && ios != SettingsDefinitions.ISO.FIXED
                    && ios != SettingsDefinitions.ISO.ISO_25600
                    && ios != SettingsDefinitions.ISO.UNKNOWN) {
                iosArr[index++] = ios;
            }
        }


        return iosArr;
    }


    /*曝光补偿*/
    public SettingsDefinitions.ExposureCompensation[] exposureCompensationRange() {
        SettingsDefinitions.ExposureCompensation[] exposureCompensations;
        int index = 0;
        // The four listed gimbal types get -3 to +3 EV in whole steps, and every other type gets
        // -2 to +2 EV. A null gimbalType matches none of the == checks, so it falls to the else
        // branch.
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_8KC ||
                GlobalVariable.gimbalType == GimbalType.ByrT_6k ||
                GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K ||
                GlobalVariable.gimbalType == GimbalType.Small_Double_Light) {
            // The array length must equal the number of assignments that follow, or trailing
            // entries stay null.
            exposureCompensations = new SettingsDefinitions.ExposureCompensation[7];

            // Entries run from most negative to most positive, so N_0_0 (0 EV) sits in the middle
            // at index 3.
            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.N_3_0;
            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.N_2_0;
            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.N_1_0;
            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.N_0_0;
            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.P_1_0;
            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.P_2_0;
            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.P_3_0;
        } else {
            // This branch has five whole steps, with N_0_0 at index 2.
            exposureCompensations = new SettingsDefinitions.ExposureCompensation[5];
            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.N_2_0;

            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.N_1_0;

            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.N_0_0;

            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.P_1_0;

            exposureCompensations[index++] = SettingsDefinitions.ExposureCompensation.P_2_0;

        }

        return exposureCompensations;
    }


    /*快门*/
    public SettingsDefinitions.ShutterSpeed[] shutterSpeedRange() {
        SettingsDefinitions.ShutterSpeed[] shutterSpeeds;
        int index = 0;
        // The same four gimbal types as in exposureCompensationRange, checked separately, so
        // adding a type means changing both conditions.
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_8KC ||
                GlobalVariable.gimbalType == GimbalType.ByrT_6k ||
                GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K ||
                GlobalVariable.gimbalType == GimbalType.Small_Double_Light) {
            // These sizes must stay in step with the assignments below: 12 fixed ones, plus 8 when
            // not in photo mode.
            if (!GlobalVariable.isPhoto)
                shutterSpeeds = new SettingsDefinitions.ShutterSpeed[20];
            else
                shutterSpeeds = new SettingsDefinitions.ShutterSpeed[12];
            // AUTO comes first here, while in the enum's declaration order it sits between 1/2 s
            // and 1 s. The speeds after it run from fastest to slowest.
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.AUTO;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_8000;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_6000;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_5000;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_4000;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_2000;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_1000;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_500;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_250;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_125;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_60;
            shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_30;
            // Outside photo mode the list goes on past 1/30 s to exposures from 1/15 s up to 8 s.
            // Photo mode stops at 1/30 s.
            if (!GlobalVariable.isPhoto) {
                shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_15;
                shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_8;
                shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_4;
                shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_2;
                shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1;
                shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_2;
                shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_4;
                shutterSpeeds[index++] = SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_8;
            }
        } else {
            // For the other gimbal types a non-photo list ends at 2 s, so it holds 18 entries and
            // leaves out the 4 s and 8 s of the four types above.
            if (!GlobalVariable.isPhoto)
                shutterSpeeds = new SettingsDefinitions.ShutterSpeed[18];
            else
                shutterSpeeds = new SettingsDefinitions.ShutterSpeed[12];
            // The same speeds in the same order, as far as the array reaches: to 1/30 s in photo
            // mode, to 2 s otherwise.
            SettingsDefinitions.ShutterSpeed[] speeds = {SettingsDefinitions.ShutterSpeed.AUTO,
                    SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_8000, SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_6000,
                    SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_5000, SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_4000,
                    SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_2000, SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_1000,
                    SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_500, SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_250,
                    SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_125, SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_60,
                    SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_30, SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_15,
                    SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_8, SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_4,
                    SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_2, SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1,
                    SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_2};
            // Copies the first shutterSpeeds.length entries of the 18-entry speeds array. A length
            // of 12 takes AUTO through 1/30 s, and a length of 18 takes all of them. A length
            // above 18 would make arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(speeds, 0, shutterSpeeds, 0, shutterSpeeds.length);
        }
        return shutterSpeeds;
    }
}
