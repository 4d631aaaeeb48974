/*
 * Lets the user change their display name in a dialog with no title bar. bindViews fills the field
 * with the name stored in SessionPrefs and makes the dialog its own request callback. The save
 * button listens only between onStart and onStop. A click compares the trimmed input with the
 * stored name, checks its length, then posts the user id and name through HttpRequestTask. On
 * success the new name is written back to SessionPrefs and the hosting HomeActivity is notified
 * through its editNameCallback.
 */
package com.oblevia.views.dialogs;

import android.app.Activity;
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
import com.oblevia.views.activities.HomeActivity;

public class EditNameDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener, ResultCallback {

    private View rootView;
    private ButtonComponent saveButton;
    private EditTextComponent nameField;
    /**
     * Callback passed to HttpRequestTask, so results return to onSuccess or onFailure.
     */
    private ResultCallback listener;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void setName(String name) {
        nameField.setText(name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_edit_name, null, false);

        bindViews();
        onViewShown();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void bindViews() {
        nameField = (EditTextComponent) rootView.findViewById(R.id.edit_user_name);
        saveButton = (ButtonComponent) rootView.findViewById(R.id.update_user_name);
        // Prefilled with the stored name, so saving without an edit hits the no-change check in
        // onClick.
        setName(new SessionPrefs().getName());
        listener = this;
    }

    public void onViewShown() {

    }

    @Override
    public void onStart() {
        super.onStart();
        setListeners();
    }

    public void setListeners() {
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        removeListeners();
    }

    public void removeListeners() {
        saveButton.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        String newName = nameField.getText().toString().trim();
        SessionPrefs session = new SessionPrefs();

        // The no-change check runs first. With "Ann" stored, an input of " Ann " trims to "Ann"
        // and shows the no-change message. "Al" (2 characters) shows the minimum-length message,
        // and "Ali" (3) is sent. An empty input reaches the empty check only if the stored name is
        // not empty.
        if (session.getName().equals(newName)) {
            Toast.makeText(getActivity(), getString(R.string.no_name_change), Toast.LENGTH_SHORT).show();
        } else if (newName.length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.empty_name), Toast.LENGTH_SHORT).show();
        } else if (newName.length() < 3) {
            Toast.makeText(getActivity(), getString(R.string.name_minimum_length), Toast.LENGTH_SHORT).show();
        } else {
            hideKeyboard();
            FormBody params = new FormBody.Builder()
                    .add("user_id", session.getUserId())
                    .add("name", newName)
                    .build();
            new HttpRequestTask(getActivity(), params, listener, "post", ApiEndpoints.updateUrl, com.oblevia.config.ApiEndpoints.updateUrl, true).execute();
        }

    }

    @Override
    public void onSuccess(Object object) {

        if (getDialog().isShowing()) {
            getDialog().dismiss();
        }

        SessionPrefs session = new SessionPrefs();
        // The field is read and trimmed again here, so the stored value is the field's current
        // text.
        session.setName(nameField.getText().toString().trim());

        // The cast requires the host to be a HomeActivity, or it throws.
        HomeActivity activity = (HomeActivity) getActivity();

        activity.editNameCallback.onNameSaved();

        StatusResponse response = (StatusResponse) object;

        Toast.makeText(getActivity(), response.getSuccess(), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onFailure(Object object) {

        FailureResponse response = (FailureResponse) object;

        Toast.makeText(getActivity(), response.getFailure(), Toast.LENGTH_SHORT).show();

    }

    /**
     * Interface behind the host's editNameCallback. onSuccess calls onNameSaved after the new name
     * is stored.
     */
    public interface NameSaveListener {

        public void onNameSaved();

    }

}
