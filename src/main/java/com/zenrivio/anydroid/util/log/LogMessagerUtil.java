package com.zenrivio.anydroid.util.log;

import log.Logger;

/**
 * Old name of the app logger, kept for its callers; everything goes to {@link Logger}.
 */
public class LogMessagerUtil {

    public static void logERROR(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void info(Class<?> cls, String msg) {
        Logger.info(cls, msg);
    }

    public static void debug(Class<?> cls, String msg) {
        Logger.debug(cls, msg);
    }

    public static void error(Class<?> cls, String msg) {
        Logger.error(cls, msg);
    }
}
