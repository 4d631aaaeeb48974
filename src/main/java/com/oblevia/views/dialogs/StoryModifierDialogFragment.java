/*
 * Lets the user edit the title and text of one of their stories and send the change to the server.
 * onCreate takes the story id, text and title from the arguments and takes the target fragment as
 * an EditStoryListener; onCreateView fills the fields with those values. The edit button checks
 * the input and posts the form. The answer returns to onSuccess, which passes the new text to the
 * target and closes the dialog, or to onFailure, which shows the error and keeps the dialog open.
 */
package com.oblevia.views.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import okhttp3.FormBody;

import com.oblevia.R;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.EditTextComponent;
import com.oblevia.components.custom.TextViewBoldComponent;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.StatusResponse;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.ErrorReporter;
import com.oblevia.util.ObjectUtils;

public class StoryModifierDialogFragment extends DialogFragment
        implements
            View.OnClickListener,
            ResultCallback {

    private View rootView;
    private ButtonComponent editButton;
    /**
     * Stays null when the cast in onCreate fails, because that exception is caught and reported; a
     * null target also leaves it null.
     */
    private EditStoryListener storyEditCallback;
    private ResultCallback editListener;
    /**
     * The values from the arguments; onClick compares the trimmed fields with them to decide
     * whether anything changed.
     */
    private String originalStory;
    private String originalTitle;
    private String storyId;
    private EditTextComponent contentField;
    private EditTextComponent titleField;
    private TextViewBoldComponent toolbarTitle;
    private ImageView cancelIcon;

    public interface EditStoryListener{
        void onStoryEdited(String title, String content);
    }

    /**
     * Runs once the view is made, so edits the user typed stay when the dialog comes back.
     */
    private void restoreFields() {
        contentField.setText(originalStory);
        titleField.setText(originalTitle);
    }

    private void submitChanges() {

        SessionPrefs sessionPrefs = new SessionPrefs();

        // The fields are sent as typed, without the trimming used in the checks, and uid comes
        // from a new SessionPrefs.
        FormBody params = new FormBody.Builder()
                .add("story_id", storyId)
                .add("uid", sessionPrefs.getUserId())
                .add("story", contentField.getText().toString())
                .add("title", titleField.getText().toString())
                .build();

        new HttpRequestTask(getActivity(), params, editListener, "post", ApiEndpoints.updateStoryUrl, com.oblevia.config.ApiEndpoints.updateStoryUrl, true).execute();

    }

    public void bindViews() {
        contentField = (EditTextComponent) rootView.findViewById(R.id.edit_story_content);
        editButton = (ButtonComponent) rootView.findViewById(R.id.edit_story_edit_btn);
        titleField = (EditTextComponent) rootView.findViewById(R.id.edit_story_title);
        editListener = this;
        cancelIcon = (ImageView) rootView.findViewById(R.id.common_toolbar_cancel);
        toolbarTitle = (TextViewBoldComponent) rootView.findViewById(R.id.common_toolbar_text);
    }

    @Override
    public void onSuccess(Object success) {
        if (ObjectUtils.isNotNull(success)) {
            StatusResponse response = (StatusResponse) success;
            Snackbar.make(rootView, response.getSuccess(), Snackbar.LENGTH_SHORT).show();
            // The target gets the current field text, untrimmed, as the new title and content.
            storyEditCallback.onStoryEdited(titleField.getText().toString(), contentField.getText().toString());
            if (ObjectUtils.isNotNull(getDialog())) {
                getDialog().dismiss();
            }
        }
    }

    public void registerListeners() {
        editButton.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
    }

    @Override
    public void onFailure(Object failure) {
        if (ObjectUtils.isNotNull(failure)) {
            FailureResponse response = (FailureResponse) failure;
            // On failure the dialog stays open with the user's edits, so the same change can be
            // sent again.
            Snackbar.make(rootView, response.getFailure(), Snackbar.LENGTH_SHORT).show();
        }
    }

    public void applyStyling() {

    }

    public void unregisterListeners() {
        editButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Example: original title "Trip", field "  Trip " and unchanged content: the title is not
        // empty, the trimmed pair matches the originals, so no_changes is shown and nothing is
        // sent.
        if (v.getId() == R.id.edit_story_edit_btn) {
            if (titleField.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.min_title_length), Toast.LENGTH_SHORT).show();
                return;
            }
            // The edit is refused only when, after trimming, both title and content equal the
            // originals; a changed title alone is a change.
            if (titleField.getText().toString().trim().equals(originalTitle) && contentField.getText().toString().trim().equals(originalStory)) {
                Toast.makeText(getActivity(), getString(R.string.no_changes), Toast.LENGTH_SHORT).show();
                return;
            }
            // Empty content differs from any non-empty original, so it gets past the no-changes
            // test and is stopped here.
            if (contentField.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.min_story_length), Toast.LENGTH_SHORT).show();
                return;
            }
            submitChanges();
        } else if (v.getId() == R.id.common_toolbar_cancel) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, the id, text and title stay null and the fields start empty.
        if (ObjectUtils.isNotNull(bundle)) {
            storyId = bundle.getString("story_id");
            originalStory = bundle.getString("story");
            originalTitle = bundle.getString("title");
        }
        try {
            storyEditCallback = (EditStoryListener) getTargetFragment();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_story_modifier_dialog, null, false);
        bindViews();
        applyStyling();
        // Runs after bindViews has found the two fields it fills.
        restoreFields();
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
        // Listeners are set again on each start.
        registerListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }


}
