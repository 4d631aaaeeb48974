/*
 * One global switch; it is not final, so any code may change it at runtime.
 */
package com.oblevia.config;

public class FeatureFlags {

    public static boolean debugMode = false;

}
