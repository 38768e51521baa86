/*
 * Formats, converts and parses time values for display: epoch seconds and milliseconds become date
 * strings in a chosen zone, "GMT±HH:MM" labels become a signed difference, and millisecond
 * durations become clock text. Every method is static and shares only the millisecond constants
 * below. None keeps state, so calls can come in any order. getCurrentTime and
 * convertsDeviceTimeToDate share one unit, epoch seconds, and the private formatters build a new
 * SimpleDateFormat on each call.
 */
package com.galrifen.utils;

import com.galrifen.data.ConstantClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Millisecond sizes: 1000 per second, 60000 per minute, 3600000 per hour.
     */
    private static final long SECOND_TIME = 1000;
    private static final long MINUTE_TIME = 60 * SECOND_TIME;
    private static final long HOUR_TIME = 60 * MINUTE_TIME;

    /**
     * Throws so the utility class cannot be instantiated, even through reflection.
     */
    private TimeUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Drops every '(' and ')' and keeps all other characters in order, so "(GMT+09:00)" becomes
     * "GMT+09:00". A null argument throws at toCharArray.
     */
    public static String removeBrackets(String selectedTimeZone) {
        char[] currentTimeZone = selectedTimeZone.toCharArray();
        StringBuilder timeZoneBulider = new StringBuilder();
        for (char timeZone : currentTimeZone) {
            if (timeZone == '(' || timeZone == ')') {
                continue;
            } else {
                timeZoneBulider.append(timeZone);
            }
        }
        return timeZoneBulider.toString();
    }

    /**
     * Epoch milliseconds divided by 1000 and truncated to int, giving whole seconds in the unit
     * that convertsDeviceTimeToDate expects.
     */
    public static int getCurrentTime() {
        return (int) (System.currentTimeMillis() / SECOND_TIME);
    }

    /**
     * deviceTime is epoch seconds. The true passed below always adds seconds to the output.
     */
    public static String convertsDeviceTimeToDate(int deviceTime, TimeZone timeZone, boolean saving) {
        // SECOND_TIME is a long, so the multiplication does not overflow int for large second
        // counts.
        return get24HourDate(deviceTime * SECOND_TIME,
                timeZone,
                true, saving);
    }

    /**
     * Formats the current instant with the 12-hour pattern of getDate. A null zone falls back to
     * the device default zone.
     */
    public static String getTimeByTimeZone(TimeZone timeZone, boolean displaySeconed) {
        return getDate(Calendar.getInstance().getTimeInMillis(), timeZone, displaySeconed);
    }

    /**
     * The output uses 24-hour HH with no AM/PM marker. A null zone leaves the
     * formatter on the default zone.
     */
    private static String get24HourDate(long time, TimeZone timeZone, boolean displaySecond, boolean saving) {
        Date date = new Date(time);
        String format = "yyyy-MM-dd HH:mm";
        if (displaySecond) format += ":ss";
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);

        if (timeZone != null) df.setTimeZone(timeZone);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Moves the instant forward one hour before formatting, so an instant that would print
        // 10:00 prints 11:00.
        if (saving) cal.add(Calendar.HOUR, 1);

        return df.format(cal.getTime());
    }

    private static String getDate(long time, TimeZone timeZone, boolean displaySecond) {
        Date date = new Date(time);
        // "a KK" prints an AM/PM marker with hours 0-11, so 13:05 shows as "PM 01:05" and noon as
        // "PM 00:05".
        String format = "yyyy.MM.dd a KK:mm";
        if (displaySecond) format += ":ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        if (timeZone != null) simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    public static boolean isSupportDST(String area) {
        String[] areaId = TimeZone.getAvailableIDs();
        String realArea = " ";
        if (area.contains(",")) {
            // Whenever the string contains a comma anywhere, only its final character is cut.
            area = area.substring(0, area.length() - 1);
        }
        for (String ids : areaId) {
            // Substring match over all IDs, and the last match in the list wins. If nothing
            // matches, realArea stays " ", which getTimeZone resolves to GMT, so the method
            // returns false.
            if (ids.contains(area)) {
                realArea = ids;
            }
        }
        TimeZone tm = TimeZone.getTimeZone(realArea);
        // Whether the zone observes DST at all, not whether DST is in effect today.
        return tm.useDaylightTime();
    }

    public static String getCurrentGMT() {
        // The calendar's GMT zone does not reach the formatter. The formatter has no zone set, so
        // the output is the default zone's offset at the current instant.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        DateFormat dateFormat = new SimpleDateFormat("ZZZZ", Locale.US);
        return dateFormat.format(calendar.getTime());
    }

    public static String getCurrentTimeZoneCity() {
        TimeZone timezone = TimeZone.getDefault();
        String timezoneId = timezone.getID();
        // Takes the second '/'-separated part of the default zone ID: "Asia/Seoul" gives "Seoul"
        // and "America/Argentina/Buenos_Aires" gives "Argentina". An ID with no '/' throws
        // ArrayIndexOutOfBoundsException.
        return timezoneId.split("/")[1];
    }

    /**
     * Both strings must read like "GMT+09:00": sign at index 3 and HH:MM at 4-8. Parentheses are
     * stripped from destGMT only. Example: src "GMT+09:00" and dest "GMT+05:30" give 540 vs 330
     * minutes and return "GMT-0330"; src "GMT+09:00" and dest "GMT-05:00" give 540 vs -300 and
     * return "GMT-1400".
     */
    public static String getGMTOffset(String srcGMT, String destGMT) {
        destGMT = destGMT.replace("(", "").replace(")", "");
        int start = 4;
        int end = 9;
        ConstantClass.printForLog("getGMTOffset", "getGMTOffset srcGMT=  " + srcGMT + ",destGMT=" + destGMT);
        char offsetSign;

        char deviceSign, currentSign;
        deviceSign = srcGMT.charAt(3);
        currentSign = destGMT.charAt(3);

        ConstantClass.printForLog("getGMTOffset", "deviceSign =  " + deviceSign + ",currentSign =  " + currentSign);

        String deviceTimeValue, currentTimeValue;
        // Both strings need at least 9 characters, or substring throws.
        deviceTimeValue = srcGMT.substring(start, end);
        currentTimeValue = destGMT.substring(start, end);
        ConstantClass.printForLog("getGMTOffset", "deviceTimeValue =  " + deviceTimeValue + ",currentTimeValue =  " + currentTimeValue);

        String[] deviceSplit = deviceTimeValue.split(":");
        String[] currentSplit = currentTimeValue.split(":");

        // Integer.valueOf throws NumberFormatException when the HH or MM part is not digits.
        int deviceHour = Integer.valueOf(deviceSplit[0]) * 60;
        int deviceMinute = Integer.valueOf(deviceSplit[1]);
        int currentHour = Integer.valueOf(currentSplit[0]) * 60;
        int currentMinute = Integer.valueOf(currentSplit[1]);

        int deviceMinutes = (deviceSign == '-' ? -1 : 1) * (deviceHour + deviceMinute);
        int currentMinutes = (currentSign == '-' ? -1 : 1) * (currentHour + currentMinute);

        ConstantClass.printForLog("getGMTOffset", "deviceMinutes =  " + deviceMinutes + ",currentMinutes =  " + currentMinutes);

        int offsetH;
        int offsetM;

        int offsetMinutes = Math.abs(deviceMinutes - currentMinutes);

        offsetH = offsetMinutes / 60;
        // Remainder minutes after whole hours: a 210-minute gap gives 3 and 30.
        offsetM = offsetMinutes - offsetH * 60;

        // Equal offsets take '+', so identical inputs return "GMT+0000".
        if (deviceMinutes > currentMinutes) {
            offsetSign = '-';
        } else {
            offsetSign = '+';
        }
        ConstantClass.printForLog("getGMTOffset", "offsetSign=" + offsetSign + ",offsetH = " + offsetH + ",deviceMinutes - currentMinutes =  =" + (deviceMinutes - currentMinutes));
        offsetH = Math.abs(offsetH);
        return "GMT" + offsetSign + (offsetH < 10 ? "0" + offsetH : offsetH) + (offsetM < 10 ? "0" + offsetM : offsetM);
    }

    /**
     * Example: selectTime 30 and currentTime 2 give 120000 + 30000 = 150000 ms.
     */
    public static long getPauseTime(long selectTime, long currentTime) {
        // currentTime counts minutes and selectTime counts seconds; the result is milliseconds.
        return (60 * currentTime * SECOND_TIME) + (selectTime * SECOND_TIME);
    }

    /**
     * setTime is milliseconds. 3725000 splits into 1 h, 2 min and 5 s, which prints "01:02:05".
     */
    public static String getPauseTimeFormat(long setTime) {
        int hour = (int) (setTime / HOUR_TIME);
        int minute = (int) ((setTime - hour * HOUR_TIME) / MINUTE_TIME);
        int second = (int) ((setTime - hour * HOUR_TIME - minute * MINUTE_TIME) / SECOND_TIME);

        // The hour always gets one leading "0" whatever its size, while minutes and seconds are
        // padded only below 10.
        String sHour = "0" + hour + ":";
        String sMinute;
        String sSecond;

        if (minute < 10)
            sMinute = "0" + minute + ":";
        else sMinute = minute + ":";

        if (second < 10)
            sSecond = "0" + second;
        else sSecond = second + "";

        return sHour + sMinute + sSecond;
    }
}
