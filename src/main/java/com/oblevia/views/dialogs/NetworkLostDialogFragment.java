/*
 * Shows a notice with one exit button that closes the dialog and finishes the host activity. The
 * button listener is attached in onResume and removed in onStop.
 */
package com.oblevia.views.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.oblevia.R;
import com.oblevia.util.ObjectUtils;

public class NetworkLostDialogFragment extends DialogFragment
    implements
        View.OnClickListener {

    private View rootView;
    private Button exitButton;

    public void bindViews() {
        exitButton = (Button) rootView.findViewById(R.id.network_lost_exit_btn);
    }

    public void registerListeners() {
        exitButton.setOnClickListener(this);
    }

    public void unregisterListeners() {
        exitButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        // With no dialog attached the click does nothing, so the activity is finished only
        // together with the dialog.
        if (ObjectUtils.isNotNull(getDialog())) {
            getDialog().dismiss();
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.network_lost_fragment, null, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume rather than on start, so it is set again each time the dialog comes
        // back to the front.
        registerListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }

}
