/*
 * Whole-string match against Android's email pattern; a null input throws NullPointerException.
 */
package com.oblevia.util;

import android.util.Patterns;

public class EmailValidator {

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
