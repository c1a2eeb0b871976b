/*
 * Static helpers that check strings with regular expressions, convert between date strings, epoch
 * values and display text, and build URLs and storage paths from configured base values. The
 * methods share no state, and a failure to parse a date is printed and reported as an empty string
 * or -1.
 */
package com.evralix.sdk.util;

import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.config.WebUrlConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {

    /**
     * Accepts a local part of letters, digits, underscore, hyphen or dot, then either dotted
     * domain labels or a bracketed dotted-number prefix. The address must end in 2-4 letters or
     * 1-3 digits, followed by an optional closing bracket.
     */
    public static boolean isValidEmail(String email) {
        Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$").matcher(email);
        return matcher.matches();
    }

    /**
     * Matches an optional sign followed by any mix of digits and dots, so the empty string, a lone
     * sign and "1.2.3" all pass.
     */
    public static boolean isNumericString(String str)
    {
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    public static boolean isAllDigits(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String withTimestamp(String url, long timestamp) {
        return url;
    }

    public static long dateToEpochSeconds(String dateStr) {
        String formatted = dateStringToEpochSecondsText(dateStr);
        if (!TextUtils.isEmpty(formatted)) {
            return Long.parseLong(formatted);
        }
        return -1L;
    }

    /**
     * Parses yyyyMMdd as midnight in the default time zone and divides the milliseconds by 1000,
     * returning the count as text.
     */
    public static String dateStringToEpochSecondsText(String dateStr) {
        String format = "yyyyMMdd";
        try {
            return String.valueOf(new SimpleDateFormat(format).parse(dateStr).getTime() / 1000L);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    public static String getViewUrl(int postId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(WebUrlConfig.BASEURL);
        stringBuilder.append("/view/1/");
        stringBuilder.append(postId);
        return stringBuilder.toString();
    }

    /**
     * The input is in seconds, and hours appear only when nonzero, so 3725 gives 01:02:05 and 125
     * gives 02:05.
     */
    public static String formatDuration(int diff) {
        StringBuffer sb = new StringBuffer();
        int diffDuration = diff / 60;
        int hours = diffDuration / 60;
        int minutes = diffDuration % 60;
        int seconds = diff % 60;
        if (hours > 0) {
            if (hours < 10) {
                sb.append(0).append(hours);
            } else {
                sb.append(hours);
            }
            sb.append(":");
        }
        if (minutes >= 10) {
            sb.append(minutes);
        } else {
            sb.append(0).append(minutes);
        }
        sb.append(":");
        if (seconds >= 10) {
            sb.append(seconds);
        } else {
            sb.append(0).append(seconds);
        }
        return sb.toString();
    }

    /**
     * Only an empty or null url returns empty. Text starting with http: is kept as it is, and
     * anything else gets the configured image base prefix.
     */
    public static String getFullImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder stringBuilder;
        if (url.startsWith("http:")) {
            return url;
        }

        stringBuilder = new StringBuilder();
        if (GduConfig.isCN()) {
            stringBuilder.append(WebUrlConfig.qiNiuBaseUrl);
        } else {
            stringBuilder.append(WebUrlConfig.qiNiuBaseUrl);
        }
        stringBuilder.append(url);
        return stringBuilder.toString();
    }

    /**
     * Builds mgp02/<userId>/android/ followed by the current time in epoch seconds, so user 7
     * gives mgp02/7/android/ and then that number.
     */
    public static String buildUploadPath(int userId, int area) {
        StringBuffer key = new StringBuffer("mgp02/");
        key.append(userId);
        key.append("/");
        key.append("android/");
        StringBuilder a = new StringBuilder();
        a.append(String.valueOf((System.currentTimeMillis() / 1000L)));
        key.append(a.toString());
        return key.toString();
    }

    /**
     * Every .mp4 in the name becomes .jpg. A plain file sitting where the cache folder belongs is
     * deleted, but no folder is created here.
     */
    public static String getCacheImagePath(String videoName) {
        String imagePath = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName + "/cache/" + videoName.replace(".mp4", ".jpg");
        File cache = new File(GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName + "/cache");
        if (cache.isFile()) {
            cache.delete();
        }
        return imagePath;
    }

    /**
     * Returns true when param contains at least one of the listed ASCII or full-width punctuation
     * characters; an empty string gives false.
     */
    public static boolean hasNoSpecialChars(String param) {
        Matcher m = Pattern.compile("[^`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，？¥＆]*").matcher(param);
        return !m.matches();
    }

    /**
     * Returns true when any character falls outside CJK ideographs, ASCII letters, digits and
     * underscore; an empty string gives false.
     */
    public static boolean containsInvalidChars(String param) {
        Matcher m = Pattern.compile("^[\u4e00-\u9fa5a-zA-Z0-9_]*$").matcher(param);
        return !m.matches();
    }

    /**
     * Builds year-month-day hour:minute in the default time zone. Months are zero-based, hence the
     * +1, and only the hour is zero-padded.
     */
    public static String formatDateTime(long timestamp) {
        Calendar timeZoneTime = Calendar.getInstance();
        timeZoneTime.get(Calendar.DST_OFFSET);
        timeZoneTime.clear();
        timeZoneTime.setTimeInMillis(timestamp);
        timeZoneTime.add(14, 0);
        StringBuffer tempDateSb = new StringBuffer();
        tempDateSb.append(timeZoneTime.get(Calendar.YEAR));
        tempDateSb.append("-");
        tempDateSb.append(timeZoneTime.get(Calendar.MONTH) + 1);
        tempDateSb.append("-");
        tempDateSb.append(timeZoneTime.get(Calendar.DAY_OF_MONTH));
        tempDateSb.append(" ");

        if (timeZoneTime.get(Calendar.HOUR_OF_DAY) < 10) {
            tempDateSb.append("0");
        }
        tempDateSb.append(timeZoneTime.get(Calendar.HOUR_OF_DAY));

        tempDateSb.append(":");
        tempDateSb.append(timeZoneTime.get(Calendar.MINUTE));

        return tempDateSb.toString();
    }

    /**
     * Takes epoch seconds, scales them to milliseconds and formats them as yyyyMMdd_HHmm in the
     * default time zone.
     */
    public static String formatFileTimestamp(long str) {
        return new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date(str * 1000));
    }
}
