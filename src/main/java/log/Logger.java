package log;

import android.util.Log;

/**
 * The app's logger: static calls backed by android.util.Log. The tag is either a String or a class,
 * whose name is then used.
 */
public class Logger {

    private Logger() {
    }

    private static String tag(Class<?> cls) {
        return cls == null ? "" : cls.getName();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(Class<?> cls, String msg) {
        d(tag(cls), msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(Class<?> cls, String msg) {
        e(tag(cls), msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(Class<?> cls, String msg) {
        warn(tag(cls), msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(Class<?> cls, String msg) {
        info(tag(cls), msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(Class<?> cls, String msg) {
        info(tag(cls), msg);
    }

    public static void logClass(Class<?> cls, String msg) {
        info(tag(cls), msg);
    }

    public static void logException(Class<?> cls, String msg) {
        e(tag(cls), msg);
    }
}
