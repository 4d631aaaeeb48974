package com.oblevia.util;

/**
 * Exceptions passed to report are dropped. Nothing is rethrown or recorded.
 */
public class ErrorReporter {

    // Error reporting is a no-op in this build.
    public static void report(Exception e) {
    }
}
