package com.oblevia.util;

public class LogUtils {

    // Logging is a no-op in this build.
    public static void logInfo(String tag, String text) {
    }

    /**
     * This is also a no-op, so any tag or text, including null, is accepted.
     */
    public static void logError(String tag, String text) {
    }
}
