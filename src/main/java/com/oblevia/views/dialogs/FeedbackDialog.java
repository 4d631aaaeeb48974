/*
 * Collects a star rating and an optional message, or records that the prompt should come back
 * later or never. onCreateView inflates and binds the views. All four listeners are attached in
 * onStart and removed in onStop, and onResume stretches the window to full width. Rating changes
 * update the stored rating and mark whether a message is required. The submit click checks the
 * input, then sends the user id, message and rating through HttpRequestTask. The prompt's outcome
 * is saved in SessionPrefs as "later", "never" or "done".
 */
package com.oblevia.views.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import okhttp3.FormBody;

import com.oblevia.R;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.EditTextComponent;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.RecordedResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.ObjectUtils;

public class FeedbackDialog extends DialogFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, ResultCallback {

    private ButtonComponent laterButton, neverButton, submitButton;
    private EditTextComponent messageField;
    private ResultCallback listener;
    private RatingBar ratingBar;
    private ImageView emotionIcon;
    private View rootView;
    private SessionPrefs session;
    /**
     * Last rating reported by onRatingChanged; 0 until the bar first changes.
     */
    private float rating;

    /**
     * An empty message is replaced by a single space before sending; any other message is sent
     * unchanged.
     */
    private void submitFeedback(String message, String rating) {
        if (message.length() == 0) {
            message = " ";
        }
        FormBody params = new FormBody.Builder()
                .add("user_id", session.getUserId())
                .add("msg", message)
                .add("rating", rating)
                .build();
        new HttpRequestTask(getActivity(), params, listener, "post", ApiEndpoints.feedbackUrl, "feedback", true).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback_dialog, null, false);

        bindViews();
        showEmotionIcon();

        return rootView;
    }

    public void bindViews() {
        neverButton = (ButtonComponent) rootView.findViewById(R.id.feedback_never_btn);
        laterButton = (ButtonComponent) rootView.findViewById(R.id.feedback_later_btn);
        submitButton = (ButtonComponent) rootView.findViewById(R.id.feedback_submit_btn);
        ratingBar = (RatingBar) rootView.findViewById(R.id.feedback_rating);
        messageField = (EditTextComponent) rootView.findViewById(R.id.feedback_message);
        emotionIcon = (ImageView) rootView.findViewById(R.id.feedback_emotion);

        session = new SessionPrefs();

        listener = this;
    }

    public void showEmotionIcon() {
        emotionIcon.setBackground(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_mood_cyan_500_48dp, null));
    }

    public void setListeners() {

        submitButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        setListeners();
    }

    public void removeListeners() {

        submitButton.setOnClickListener(null);
        laterButton.setOnClickListener(null);
        neverButton.setOnClickListener(null);
        ratingBar.setOnRatingBarChangeListener(null);

    }

    @Override
    public void onStop() {
        super.onStop();
        removeListeners();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_submit_btn) {

            // With no stars, a message is asked for. With exactly 1 star, the untrimmed message
            // must be longer than 3 characters, so "ok" (2) is blocked and "bad!" (4) passes. The
            // rating is sent as text, e.g. 4.0f becomes "4.0".
            if (ratingBar.getRating() == 0.0f) {
                Toast.makeText(getActivity(), getString(R.string.select_rating_msg), Toast.LENGTH_SHORT).show();
            } else if (rating == 1.0f && messageField.getText().length() <= 3) {
                Toast.makeText(getActivity(), getString(R.string.msg_length), Toast.LENGTH_SHORT).show();
            } else {
                submitFeedback(messageField.getText().toString(), String.valueOf(rating));
            }

        } else if (v.getId() == R.id.feedback_later_btn) {
            // "later" and "never" are saved and the dialog closes without any request.
            session.setShowRatingDialog("later");
            dismiss();
        } else if (v.getId() == R.id.feedback_never_btn) {
            session.setShowRatingDialog("never");
            dismiss();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        this.rating = ratingBar.getRating();

        // At 1 star the message box gets a red border and the mandatory hint. Above 1 the border
        // is removed and the hint says optional. Ratings below 1 leave the box as it is.
        if (this.rating == 1.0f) {
            messageField.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.red_border));
            messageField.setHint(R.string.feedback_mandate);
        } else if (this.rating > 1.0f) {
            messageField.setBackgroundDrawable(null);
            messageField.setHint(R.string.feedback_optional);
        }
    }

    @Override
    public void onResume() {
        // Set on every resume before super.onResume, so the dialog spans the full width and wraps
        // its content height.
        WindowManager.LayoutParams param = getDialog().getWindow().getAttributes();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(param);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSuccess(Object object) {

        // A null result is ignored and the dialog stays open. Otherwise "done" is saved only when
        // the server recorded the feedback, and the dialog closes either way.
        if (ObjectUtils.isNotNull(object)) {

            RecordedResponse response = (RecordedResponse) object;

            if (response.isRecorded()) {
                session.setShowRatingDialog("done");
                Toast.makeText(getActivity(), getString(R.string.thank_you), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
            dismiss();
        }

    }

    @Override
    public void onFailure(Object object) {

        // On failure the dialog stays open so the user can submit again.
        if (ObjectUtils.isNotNull(object)) {
            FailureResponse response = (FailureResponse) object;

            Toast.makeText(getActivity(), response.getFailure(), Toast.LENGTH_LONG).show();
        }

    }

}
