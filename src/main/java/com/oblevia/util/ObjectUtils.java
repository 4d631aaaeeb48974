/*
 * Returns true for every non-null reference, and false only for null.
 */
package com.oblevia.util;

public class ObjectUtils {

    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
