/*
 * Both methods do the same thing: load a font file from the app assets by path, through the global
 * context.
 */
package com.oblevia.util;

import android.graphics.Typeface;

import com.oblevia.app.App;

public class TypefaceUtils {

    public static Typeface loadTypeface(String s) throws java.io.IOException {
        return Typeface.createFromAsset(App.getContext().getAssets(), s);
    }

    public static Typeface loadFontAsset(String s) throws java.io.IOException {
        return Typeface.createFromAsset(App.getContext().getAssets(), s);
    }
}
