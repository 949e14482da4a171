package unnamed;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text in the app's patterns, local and UTC.
 */
public class DateUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Local time text to milliseconds; 0 when the text does not match the pattern.
     */
    public static long parse(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long toMillis(String text) {
        return parse(text, DEFAULT_PATTERN);
    }

    /**
     * An ISO date-time (yyyy-MM-ddTHH:mm:ss, anything after the seconds ignored) in the pattern,
     * without moving it to another zone; text that is not one comes back as it is ("" for null).
     */
    public static String format(String isoDateTime, String pattern) {
        if (isoDateTime == null || isoDateTime.length() < 19) {
            return isoDateTime == null ? "" : isoDateTime;
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(isoDateTime.substring(0, 19));
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (ParseException e) {
            return isoDateTime;
        }
    }

    /** A local "yyyy-MM-dd" day to milliseconds of its start; 0 when the text is no such day. */
    public static long parseDate(String text) {
        return parse(text, "yyyy-MM-dd");
    }

    /** Milliseconds of the local midnight that starts date's day. */
    public static long getDayStartMillis(Date date) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Milliseconds as local time text. */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String getDefaultPattern() {
        return DEFAULT_PATTERN;
    }

    public static String currentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static String convert(String text, String pattern, TimeZone from, TimeZone to) {
        SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
        in.setTimeZone(from);
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.US);
        out.setTimeZone(to);
        try {
            return out.format(in.parse(text));
        } catch (ParseException e) {
            return text;
        }
    }

    /**
     * A time to the minute ("yyyy-MM-dd HH:mm", as a result's time cut at its seconds) in the
     * default pattern, in the same zone; text that is not one comes back as it is.
     */
    public static String convert(String text) {
        try {
            return new SimpleDateFormat(DEFAULT_PATTERN, Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text));
        } catch (ParseException e) {
            return text;
        }
    }

    public static String localToUtc(String text, String pattern) {
        return convert(text, pattern, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    public static String utcToLocal(String text, String pattern) {
        return convert(text, pattern, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    /**
     * A push time as the phone shows times: date and time in its 12/24-hour setting.
     */
    public static String formatPushTime(Context context, long millis) {
        String pattern = DateFormat.is24HourFormat(context) ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd hh:mm:ss a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
