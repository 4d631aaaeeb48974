/*
 * Loads the signed-in user's own profile each time the fragment starts and shows its image,
 * tagline, description and follower and story counts, with a button that opens
 * ChangePasswordDialog. onCreateView inflates the layout and calls initViews, which looks up the
 * views, stores this fragment as the request callback and takes the toolbar from the hosting
 * HomeActivity. onStart sends the profile request, onResume attaches the click listener and sets
 * the toolbar title, and onStop removes the listener again. The reply arrives through onSuccess,
 * which binds the first profile entry, or onFailure, which shows the failure text in a Snackbar.
 */
package com.oblevia.views.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblevia.R;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.app.App;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.TextViewBoldComponent;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.ProfileResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.dialogs.ChangePasswordDialog;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows the signed-in user's own profile and opens the password change from it.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener, ResultCallback {

    private View rootView;
    private CircleImageView profileImage;
    private TextViewComponent titleView, descView;
    private TextViewBoldComponent followersCountView, storiesCountView;
    private ButtonComponent changePasswordButton;
    /**
     * Refers to this fragment after initViews and is the callback handed to the request task.
     */
    private ResultCallback callback;
    /**
     * The toolbar belongs to HomeActivity, not to this fragment's layout; initViews casts the host
     * activity, so this fragment has to be shown inside HomeActivity.
     */
    private Toolbar toolbar;

    /**
     * Every text field is overwritten, but the image is loaded only for a non-null URL, so a null
     * URL keeps the picture that was already there.
     */
    private void bindProfile(ProfileResponse.ProfileData profileData) {
        titleView.setText(profileData.getTagline());
        descView.setText(profileData.getDescription());
        followersCountView.setText(profileData.getFollowers());
        storiesCountView.setText(profileData.getStories());
        if (profileData.getUserImageUrl() != null) {
            com.bumptech.glide.Glide.with(App.getContext()).asBitmap().load(profileData.getUserImageUrl()).into(profileImage);
        }
    }

    /**
     * Called from onStart, so the profile is requested again each time the screen becomes visible.
     */
    private void loadProfile() {
        // The session headers name the user, so no id is sent with the request.
        HttpRequestTask task = new HttpRequestTask(getActivity(), "", callback, "get", ApiEndpoints.profileUrl, "profile", true, true);
        task.execute();
    }

    public void initViews() {
        callback = this;
        profileImage = (CircleImageView) rootView.findViewById(R.id.my_profile_pic);
        titleView = (TextViewComponent) rootView.findViewById(R.id.my_profile_title);
        descView = (TextViewComponent) rootView.findViewById(R.id.my_profile_desc);
        storiesCountView = (TextViewBoldComponent) rootView.findViewById(R.id.my_profile_total_stories);
        followersCountView = (TextViewBoldComponent) rootView.findViewById(R.id.my_profile_total_followers);
        changePasswordButton = (ButtonComponent) rootView.findViewById(R.id.my_profile_change_password);
        // This cast throws if the host is any activity other than HomeActivity.
        toolbar = ((HomeActivity) getActivity()).toolbar;
    }

    /**
     * Paired with unregisterListeners: onResume attaches the listener and onStop clears it, so the
     * button does nothing while the fragment is stopped.
     */
    public void registerListeners() {
        changePasswordButton.setOnClickListener(this);
    }

    public void unregisterListeners() {
        changePasswordButton.setOnClickListener(null);
    }

    @Override
    public void onSuccess(Object result) {
        if (ObjectUtils.isNotNull(result)) {
            // The result must be a ProfileResponse for this cast to succeed.
            ProfileResponse response = (ProfileResponse) result;
            // Only the first entry is bound, so a non-null profile list must hold at least one
            // element.
            if (ObjectUtils.isNotNull(response.getProfile())) {
                bindProfile(response.getProfile().get(0));
            }
        }
    }

    @Override
    public void onFailure(Object error) {
        if (ObjectUtils.isNotNull(error)) {
            FailureResponse errorResponse = (FailureResponse) error;
            Snackbar.make(rootView, errorResponse.getFailure(), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // A new dialog is created on every click and shown with no tag through this fragment's
        // manager.
        new ChangePasswordDialog().show(getFragmentManager(), null);
        AnalyticsLogger.logContentSelected("change_pass_btn_clicked", "change_pass_btn", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logContentSelected("my_profile_screen_opened", "my_profile_screen", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_profile, null, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerListeners();
        // The toolbar is shared with the rest of HomeActivity, so the title is set again each time
        // this screen resumes.
        toolbar.setTitle(getString(R.string.profile));
    }

    @Override
    public void onStart() {
        super.onStart();
        loadProfile();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the listener here matches its registration in onResume.
        unregisterListeners();
    }
}
