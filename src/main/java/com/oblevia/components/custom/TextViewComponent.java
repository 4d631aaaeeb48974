/*
 * Text view that applies the Roboto Bold typeface in each constructor; the bold-named class uses
 * the condensed variant.
 */
package com.oblevia.components.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.oblevia.util.TypefaceUtils;

import java.io.IOException;

public class TextViewComponent extends AppCompatTextView {

    public TextViewComponent(Context context) {
        super(context);
        applyFont();
    }

    public TextViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * A failed font load prints the IOException and leaves the platform default typeface.
     */
    private void applyFont() {
        try {
            setTypeface(TypefaceUtils.loadTypeface("Roboto-Bold.ttf"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
