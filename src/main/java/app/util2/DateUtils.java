/*
 * Converts epoch-millisecond timestamps to text in several fixed patterns, reports the default
 * time zone and formats durations. getUserTime reuses one shared static formatter, and the other
 * methods build a new one on each call. formatDisplayDate calls formatTimestamp and then
 * toSlashDate, splitting on the '#' in formatTimestamp's pattern, so that pattern and the split
 * must change together.
 */
package app.util2;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Passing false selects the standard-time name even while daylight time is in effect.
     */
    public static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * The default time zone's ID (e.g. "Europe/Berlin"), as CalendarContract.Events.EVENT_TIMEZONE
     * expects.
     */
    public static String currentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss"; stringToLong with that pattern reads it back.
     */
    public static String getUserTime(long timestamp) {
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * Milliseconds of the time in source, read with pattern; 0 when it cannot be parsed.
     */
    public static long stringToLong(String source, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(source).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The date and the time are joined by '#' so that formatDisplayDate can split them apart.
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd#HH:mm:ss");
        dateFormat.set2DigitYearStart(new Date(1970, 1, 1));
        return dateFormat.format(timestamp);
    }

    /**
     * Whole seconds are split into hours, minutes and seconds, and leftover milliseconds are
     * dropped. For example, 3725000 ms is 3725 s, which gives 1, 2 and 5 and uses the three-field
     * pattern. 65000 ms gives 0, 1 and 5 and uses the two-field pattern.
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;

        long hours = seconds / 3600;
        long mins = (seconds % 3600) / 60;
        long secs = seconds % 60;

        return hours == 0
                ? StringUtil.format("%02d:%02d", mins, secs)
                : StringUtil.format("%02d:%02d:%02d", hours, mins, secs);
    }

    public static String nowTimestamp() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return sdf.format(date);
    }

    /**
     * Produces MM/dd/yyyy HH:mm:ss, or an empty string if splitting on '#' does not give exactly
     * two parts.
     */
    public static String formatDisplayDate(long timestamp) {
        String rist = formatTimestamp(timestamp);
        if (TextUtils.isEmpty(rist)) {
            return "";
        }
        String[] splitStr = rist.split("#");
        if (splitStr != null && splitStr.length == 2) {
            String displayStr = toSlashDate(splitStr[0]);
            displayStr = new StringBuilder(displayStr).append(" ").append(splitStr[1]).toString();
            return displayStr;
        }
        return "";
    }


    /**
     * Reorders the three hyphen-separated parts by position, so yyyy-MM-dd becomes MM/dd/yyyy.
     * Null or empty input, or input without exactly three parts, is returned unchanged.
     */
    public static String toSlashDate(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        String[] splitArray = source.split("-");
        if (splitArray.length != 3) {
            return source;
        }
        return new StringBuilder(splitArray[1]).append("/")
                .append(splitArray[2]).append("/")
                .append(splitArray[0]).toString();
    }

}
