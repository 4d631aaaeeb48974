/*
 * Text input that uses the Roboto Light typeface and shows errors as an icon rather than a popup
 * message.
 */
package com.oblevia.components.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.oblevia.util.TypefaceUtils;

import java.io.IOException;

public class EditTextComponent extends AppCompatEditText{

    public EditTextComponent(Context context) {
        super(context);
        applyFont();
    }

    public EditTextComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public EditTextComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * On IOException the stack trace is printed and the default typeface stays.
     */
    private void applyFont() {
        try {
            setTypeface(TypefaceUtils.loadTypeface("Roboto-Light.ttf"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        // The error text is ignored and only the icon shows, at the right. All four compound
        // drawables are replaced, so left, top and bottom ones are cleared, and a null icon
        // removes the right one.
        setCompoundDrawables(null,null,icon,null);
    }

}
