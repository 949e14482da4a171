/*
 * Static logger that passes a message to Android's Log only when its level is at or above the
 * threshold, D until setLevel changes it. Every public entry point funnels into d, info, warn or
 * e, so each one follows the threshold of the level it funnels into. The debug listener is only
 * stored here.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The app's logger: writes to logcat at or above the level set with setLevel.
 */
public class AppLog {
    private static LogLevel level = LogLevel.D;
    private static boolean started = false;
    private static Function1<Boolean, Unit> debugListener;

    public static void init(Context context) {
    }

    public static void start() {
        started = true;
    }

    public static void setLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static void setDebugListener(Function1<Boolean, Unit> listener) {
        debugListener = listener;
    }

    private static boolean enabled(LogLevel logLevel) {
        // The check compares ordinals, so a message passes when its level is declared no earlier
        // in LogLevel than the threshold.
        return logLevel.ordinal() >= level.ordinal();
    }

    /** An info line; with args, msg is a String.format pattern. */
    public static void i(String tag, String msg, Object... args) {
        // Without args, msg is logged as written, so a % in it is not read as a format. With args,
        // String.format throws IllegalFormatException when the pattern does not fit them.
        info(tag, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void d(String tag, String msg) {
        if (enabled(LogLevel.D)) Log.d(tag, msg);
    }

    public static void d(String tag, String sub, String msg) {
        // Joins sub and msg with one space; e.g. ("A", "b", "c") logs "b c" under tag A.
        d(tag, sub + " " + msg);
    }

    public static void debug(Object msg) {
        // The untagged overloads log under the tag "AppLog".
        d("AppLog", String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (enabled(LogLevel.I)) Log.i(tag, msg);
    }

    public static void info(String msg) {
        info("AppLog", msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String msg) {
        info("AppLog", msg);
    }

    public static void write(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled(LogLevel.W)) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled(LogLevel.E)) Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(Throwable t) {
        // The whole stack trace goes out as one error entry under "AppLog".
        e("AppLog", Log.getStackTraceString(t));
    }

    public static void printError(Throwable t) {
        error(t);
    }
}
