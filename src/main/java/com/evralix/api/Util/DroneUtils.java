package com.evralix.api.Util;

import android.content.Context;

import com.evralix.drone.DroneException;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the setting, info and record managers.
 * The limit reply (GduCommunication3.getDroneLimitArgs) carries the limit height as a
 * little-endian int at offset 1 and the limit distance at offset 5, both in centimetres.
 */
public class DroneUtils {

    private static final int LIMIT_DISTANCE = 1;
    private static final int LIMIT_HEIGHT = 2;

    public static DroneException buildDroneException() {
        return new DroneException();
    }

    /**
     * {height, distance} in metres; -1 where the reply is too short.
     */
    public static int[] getFramePair(byte returnType, GduFrame3 frame) {
        return new int[]{keepValue(getFrameValue(returnType, frame, LIMIT_HEIGHT)),
                keepValue(getFrameValue(returnType, frame, LIMIT_DISTANCE))};
    }

    /**
     * The selected limit in centimetres (1 distance, 2 height), or -100 where the reply is
     * missing or too short.
     */
    public static int getFrameValue(byte returnType, GduFrame3 frame, int selector) {
        int offset = selector == LIMIT_HEIGHT ? 1 : 5;
        if (returnType != 0 || frame == null || frame.frameContent == null || frame.frameContent.length < offset + 4) {
            return -100;
        }
        return ByteUtilsLowBefore.byte2Int(frame.frameContent, offset);
    }

    /**
     * Limits travel to the drone in metres; the managers hand them in scaled by 100.
     */
    public static int keepValue(int value) {
        return value / 100;
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date(millis));
    }

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "zh".equals(locale.getLanguage());
    }
}
