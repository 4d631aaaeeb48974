/*
 * Text view whose constructors all apply the Roboto Bold Condensed typeface, for both XML-inflated
 * and code-created instances.
 */
package com.oblevia.components.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.oblevia.util.TypefaceUtils;

import java.io.IOException;

public class TextViewBoldComponent extends AppCompatTextView {

    public TextViewBoldComponent(Context context) {
        super(context);
        applyFont();
    }

    public TextViewBoldComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewBoldComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Each constructed view calls loadTypeface; an IOException is only printed, leaving the
     * default typeface in place.
     */
    private void applyFont() {
        try {
            setTypeface(TypefaceUtils.loadTypeface("Roboto-BoldCondensed.ttf"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
