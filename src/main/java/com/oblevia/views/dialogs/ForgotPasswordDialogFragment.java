/*
 * Asks for an email address, posts it to the password-reset endpoint and shows the server's answer
 * as a toast. A button click checks the trimmed address. sendResetEmail then shows a progress
 * dialog and starts the request, and the task reports back to onSuccess or onFailure on this
 * object. Success closes the dialog; failure only hides the progress and leaves the dialog open so
 * the address can be edited and sent again.
 */
package com.oblevia.views.dialogs;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import okhttp3.FormBody;

import com.oblevia.R;
import com.oblevia.app.App;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.components.custom.EditTextComponent;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.StatusResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.EmailValidator;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.TypefaceUtils;
import com.oblevia.util.analytics.AnalyticsLogger;

import java.io.IOException;

public class ForgotPasswordDialogFragment extends DialogFragment
        implements
            View.OnClickListener, ResultCallback {

    private View rootView;
    private EditTextComponent emailField;
    private Button signUpButton;
    private ResultCallback resetListener;
    private View container;
    /**
     * Made in bindViews and shown for the whole request; both result callbacks dismiss it when
     * they get a non-null object.
     */
    private ProgressDialog progressDialog;

    private void sendResetEmail(String email) {

        progressDialog.show();
        FormBody params = new FormBody.Builder()
                .add("email", email)
                .build();

        // The form carries one field, email, and the answer comes back to resetListener, which is
        // this fragment.
        new HttpRequestTask(params, resetListener, "post", ApiEndpoints.resetUrl, "reset", false, false).execute();

    }

    public void bindViews() {
        emailField = (EditTextComponent) rootView.findViewById(R.id.forgot_password_email);
        signUpButton = (Button) rootView.findViewById(R.id.forgot_password_sign_up_btn);
        container = rootView.findViewById(R.id.forgot_password_container);
        resetListener = this;
        progressDialog = new ProgressDialog(getActivity());
    }

    /**
     * Shows the server's success text and closes the dialog. The answer may come after the user
     * left the dialog, so the toast uses the application context, and getDialog(), null once the
     * fragment is detached, is checked first.
     */
    @Override
    public void onSuccess(Object success) {
        if (ObjectUtils.isNotNull(success)) {
            progressDialog.dismiss();
            StatusResponse response = (StatusResponse) success;
            // The text shown is whatever success message the server's StatusResponse carries.
            Toast.makeText(App.getContext(), response.getSuccess(), Toast.LENGTH_LONG).show();
            if (ObjectUtils.isNotNull(getDialog())) {
                getDialog().dismiss();
            }
        }
    }

    public void registerListeners() {
        signUpButton.setOnClickListener(this);
    }

    @Override
    public void onFailure(Object failure) {
        // A null failure does nothing here, so the progress dialog stays on screen in that case.
        if (ObjectUtils.isNotNull(failure)) {
            progressDialog.dismiss();
            FailureResponse response = (FailureResponse) failure;
            Toast.makeText(App.getContext(), response.getFailure(), Toast.LENGTH_LONG).show();
        }
    }

    public void applyStyling() {
        try {
            // If loading the font throws, the catch skips the next line too, and the progress
            // dialog is then shown without the please-wait message.
            signUpButton.setTypeface(TypefaceUtils.loadFontAsset("Roboto-Light.ttf"));
            progressDialog.setMessage(getString(R.string.please_wait));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void unregisterListeners() {
        signUpButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {

        // Surrounding spaces are removed before both checks and before the address is sent.
        String email = emailField.getText().toString().trim();

        if (!EmailValidator.isValidEmail(email)) {
            Toast.makeText(getActivity(), getString(R.string.incorrect_email), Toast.LENGTH_LONG).show();
            return;
        }

        if (email.length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.empty_email), Toast.LENGTH_LONG).show();
            return;
        }

        sendResetEmail(email);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logContentSelected("forgot_pass_screen_opened",
                "forgot_pass_screen_opened", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_forgot_password, null, false);
        bindViews();
        // Styling runs right after bindViews, which created the button and the progress dialog
        // that it sets up.
        applyStyling();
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The click listener exists only between onStart and onStop.
        registerListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

}
