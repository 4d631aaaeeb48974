/*
 * Shows a dialog with no title bar, holding a fixed image and one button that closes it.
 * onCreateView inflates the layout, binds the views and loads the drawable with Glide. The button
 * listener is attached in onStart and removed in onStop, and onCreate logs an analytics event each
 * time the fragment is created.
 */
package com.oblevia.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.oblevia.R;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.util.analytics.AnalyticsLogger;

public class ComingSoonDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    private View rootView;
    private ImageView comingSoonImage;
    private ButtonComponent dismissButton;

    private void loadImage() {
        // Glide is bound to this fragment, so the image load follows the fragment's lifecycle.
        com.bumptech.glide.Glide.with(this)
                .load(R.drawable.coming_soon_1)
                .into(comingSoonImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_coming_soon, null, false);

        bindViews();
        loadImage();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = "offers_opened";
        String log = "offers_screen_opened";
        // Logged once per fragment creation, not once per showing.
        AnalyticsLogger.logContentSelected(log, msg, null);
    }

    public void bindViews() {

        comingSoonImage = (ImageView) rootView.findViewById(R.id.coming_soon_image);

        // Looked up as a ButtonComponent, so the layout's view with this id must be of that type
        // or the cast fails.
        dismissButton = (ButtonComponent) rootView.findViewById(R.id.dismiss_offer_btn);
    }

    public void setListeners() {

        dismissButton.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The click listener is attached only while the dialog is started, and cleared again in
        // onStop().
        setListeners();
    }

    public void removeListeners() {

        dismissButton.setOnClickListener(null);

    }

    @Override
    public void onStop() {
        super.onStop();
        removeListeners();
    }

    @Override
    public void onClick(View v) {
        // Dismisses only while the dialog is showing, so a click after it has closed does nothing.
        if (getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }
}
