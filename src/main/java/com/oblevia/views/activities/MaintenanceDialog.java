/*
 * A dialog that shows the maintenance message from remote config, with an exit button that
 * dismisses it and finishes the host activity. Views are bound in onCreateView. The listener and
 * message are set in onStart, which runs after the view exists, and the listener is dropped in
 * onStop.
 */
package com.oblevia.views.activities;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.oblevia.R;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.TextViewBoldComponent;

public class MaintenanceDialog extends DialogFragment  implements
        View.OnClickListener{

    private ButtonComponent exitButton;
    private TextViewBoldComponent messageView;
    private View rootView;

    private void setMaintenanceMessage(){

        // Read on every start, so a config activated while the dialog was stopped shows on return.
        messageView.setText(FirebaseRemoteConfig.getInstance().getString("maintainence_message"));
    }

    public void bindViews(){
        // Both lookups depend on rootView, so this runs only after inflation in onCreateView.
        exitButton = (ButtonComponent) rootView.findViewById(R.id.maintainence_mode_exit_btn);
        messageView = (TextViewBoldComponent) rootView.findViewById(R.id.maintainence_mode_text);

    }
    public void registerExitListener(){
        exitButton.setOnClickListener(this);

    }

    public void unregisterExitListener(){

        exitButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // leaving the dialog closes the app while maintenance is on
        dismiss();
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent view; the dialog window hosts it.
        rootView = inflater.inflate(R.layout.fragment_maintainence_dialog, null, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerExitListener();
        setMaintenanceMessage();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterExitListener();
    }
}
