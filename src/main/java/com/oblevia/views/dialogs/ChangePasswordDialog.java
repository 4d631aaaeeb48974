/*
 * Lets a signed-in user change their password from a dialog with no title bar. onCreateView
 * inflates the layout, and bindViews creates the session and makes the dialog its own request
 * callback. The update button listens for clicks only between onStart and onStop. A click checks
 * the three fields and, if they pass, posts the user id with the old and new passwords through
 * HttpRequestTask, whose result comes back to onSuccess or onFailure. Success clears the stored
 * session and restarts MainActivity as a fresh task.
 */
package com.oblevia.views.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import okhttp3.FormBody;

import com.oblevia.R;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.EditTextComponent;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.StatusResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.activities.MainActivity;

public class ChangePasswordDialog extends DialogFragment implements View.OnClickListener, ResultCallback {

    private View rootView;
    private EditTextComponent oldPasswordField, newPasswordField, confirmPasswordField;
    private ButtonComponent updateButton;
    /**
     * Callback handed to HttpRequestTask. It is this dialog, set in bindViews, so results arrive
     * at onSuccess or onFailure.
     */
    private ResultCallback listener;
    private SessionPrefs session;

    private void submitPasswordChange() {
        // Sends the same trimmed values that onClick checked. The confirm field is not sent,
        // because onClick has already required it to equal the new password.
        FormBody params = new FormBody.Builder()
                .add("user_id", session.getUserId())
                .add("old", oldPasswordField.getText().toString().trim())
                .add("new", newPasswordField.getText().toString().trim())
                .build();
        new HttpRequestTask(getActivity(), params, listener, "post", ApiEndpoints.changeUrl, "change", true).execute();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so rootView must already be inflated.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = "change_pass_opened";
        String log = "change_pass_screen_opened";
        // Logs an analytics event each time the fragment is created, before any view exists.
        AnalyticsLogger.logContentSelected(log, msg, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the dialog's content is set, which is why
        // this is the first step in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_change_pass_dialog, null, false);

        bindViews();
        onViewsReady();

        return rootView;
    }

    public void bindViews() {

        // session and listener are created here, so submitPasswordChange and onSuccess depend on
        // onCreateView having run first.
        listener = this;
        session = new SessionPrefs();

        confirmPasswordField = (EditTextComponent) rootView.findViewById(R.id.change_pass_confirm_password);
        newPasswordField = (EditTextComponent) rootView.findViewById(R.id.change_pass_new_password);
        oldPasswordField = (EditTextComponent) rootView.findViewById(R.id.change_pass_old_password);
        updateButton = (ButtonComponent) rootView.findViewById(R.id.change_pass_update_btn);

    }

    /**
     * Empty hook, called right after bindViews.
     */
    public void onViewsReady() {

    }

    @Override
    public void onClick(View v) {

        // Fields are checked in the order old, new, confirm, and only the first problem found is
        // shown. Submission happens only when all three have 6 or more characters and confirm
        // equals new.
        String oldPass, newPass, confirmPass;
        oldPass = oldPasswordField.getText().toString().trim();
        newPass = newPasswordField.getText().toString().trim();
        confirmPass = confirmPasswordField.getText().toString().trim();

        // Input is trimmed before length checks. For example, "  abcdef  " counts as 6 characters
        // and passes, while "abc12" (5) shows the minimum-length message and stops.
        if (oldPass.length() == 0) {

            Toast.makeText(getActivity(), getString(R.string.empty_password), Toast.LENGTH_SHORT).show();

        } else if (oldPass.length() < 6) {

            Toast.makeText(getActivity(), getString(R.string.password_minimum_length), Toast.LENGTH_SHORT).show();

        } else if (newPass.length() == 0) {

            Toast.makeText(getActivity(), getString(R.string.empty_password), Toast.LENGTH_SHORT).show();

        } else if (newPass.length() < 6) {

            Toast.makeText(getActivity(), getString(R.string.password_minimum_length), Toast.LENGTH_SHORT).show();

        } else if (confirmPass.length() == 0) {

            Toast.makeText(getActivity(), getString(R.string.empty_password), Toast.LENGTH_SHORT).show();

        } else if (confirmPass.length() < 6) {

            Toast.makeText(getActivity(), getString(R.string.password_minimum_length), Toast.LENGTH_SHORT).show();

        } else if (!confirmPass.equals(newPass)) {

            Toast.makeText(getActivity(), getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();

        } else {
            // The keyboard closes before the request starts, and the dialog stays open until
            // onSuccess dismisses it.
            hideKeyboard();
            submitPasswordChange();
        }

    }

    public void setListeners() {

        // Clicks are handled only while the dialog is started, because onStop clears this
        // listener.
        updateButton.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        setListeners();
    }

    public void removeListeners() {

        updateButton.setOnClickListener(null);

    }

    @Override
    public void onStop() {
        super.onStop();
        removeListeners();
    }

    @Override
    public void onSuccess(Object object) {

        // The cast expects HttpRequestTask to deliver a StatusResponse for this request. Its
        // getSuccess text is the message shown.
        StatusResponse response = (StatusResponse) object;

        Toast.makeText(getActivity(), response.getSuccess(), Toast.LENGTH_SHORT).show();

        if (getDialog().isShowing()) {
            getDialog().dismiss();
        }

        // The stored session is cleared. MainActivity is then started with NEW_TASK | CLEAR_TASK,
        // which removes all existing activities from the task, and the current activity is
        // finished too.
        session.clear();

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onFailure(Object object) {

        // On failure the dialog stays open with its fields filled in, so the user can correct them
        // and submit again. The message comes from the FailureResponse.
        FailureResponse errorResponse = (FailureResponse) object;

        Toast.makeText(getActivity(), errorResponse.getFailure(), Toast.LENGTH_SHORT).show();

    }


}
