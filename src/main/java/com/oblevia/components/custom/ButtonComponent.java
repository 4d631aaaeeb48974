/*
 * Button that sets a Roboto Light typeface in every constructor, so buttons inflated from XML or
 * made in code share one font.
 */
package com.oblevia.components.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.oblevia.util.TypefaceUtils;

import java.io.IOException;

public class ButtonComponent extends AppCompatButton {

    public ButtonComponent(Context context) {
        super(context);
        applyFont();
    }

    public ButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public ButtonComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * If the font file cannot be loaded, the IOException is printed and the button keeps its
     * default typeface.
     */
    private void applyFont() {
        try {
            setTypeface(TypefaceUtils.loadTypeface("Roboto-Light.ttf"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
