/*
 * Shows another user's profile and lets the current user follow them. The profile user id and a
 * following flag come from the fragment arguments. onStart registers the listeners and requests
 * the profile, and a single ResultCallback receives both the profile and the follow responses,
 * told apart by type. Clicking the follow button posts a follow request with the session user as
 * the follower; success disables the button and raises the shown follower count. Connectivity
 * events show or close a dialog that cannot be cancelled, and onDestroyView nulls the views so
 * late answers are ignored.
 */
package com.oblevia.views.auth;

import android.app.Fragment;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.FormBody;

import com.oblevia.R;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.app.App;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.TextViewBoldComponent;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.listener.PageChangeListener;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.ProfileResponse;
import com.oblevia.model.StatusResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.recievers.ConnectionListener;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.ErrorReporter;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.dialogs.NetworkLostDialogFragment;
import com.oblevia.views.activities.HomeActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewProfileFragment extends Fragment implements View.OnClickListener, ResultCallback, PageChangeListener {

    private View rootView;
    private CircleImageView profileImage;
    private NetworkLostDialogFragment networkLostDialog;
    private ConnectionListener connectionListener;
    private TextViewComponent titleView,descView;
    private TextViewBoldComponent followersCountView,storiesCountView;
    private ButtonComponent followButton;
    private ResultCallback callback;
    private String userId,isFollowing;
    private String tag="ViewProfile";
    private Toolbar toolbar;

    /**
     * Both counts are set if either one is non-null, so a null count shows as empty text. If both
     * are null, the old text stays. The image is loaded with Glide, cropped and sized to 320 by
     * 320; with no URL, a person icon is used as the background. Any non-null followingFrom puts
     * the button into the following state and disables it.
     */
    private void bindProfile(String tagLine, String description,String followers,String storiesCount,String imageUrl,String followingFrom) {
        titleView.setText(tagLine);
        descView.setText(description);

        if(followers!=null||storiesCount!=null) {
            followersCountView.setText(followers);
            storiesCountView.setText(storiesCount);
        }

        if (imageUrl != null) {
            com.bumptech.glide.request.RequestOptions requestOptions=new com.bumptech.glide.request.RequestOptions().circleCrop().centerCrop().override(320,320);
            com.bumptech.glide.Glide.with(App.getContext()).asBitmap().load(imageUrl).apply(requestOptions).into(profileImage);
        } else {
            profileImage.setBackground(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_person_white_36dp, null));
        }

        if(followingFrom!=null){
            followButton.setText(getString(R.string.following));
            followButton.setEnabled(false);
        }

    }

    /**
     * Runs from onDestroyView. Once rootView is null, onSuccess and onFailure drop late responses.
     * The log tag is nulled too.
     */
    private void clearReferences() {
        networkLostDialog = null;
        rootView = null;
        connectionListener = null;
        callback = null;
        descView = null;
        profileImage = null;
        followButton = null;
        titleView = null;
        followersCountView = null;
        storiesCountView = null;
        userId = null;
        isFollowing = null;
        tag = null;
        toolbar=null;
    }

    /**
     * Passes userId as the task's tag, and the result comes back through callback, which initViews
     * sets to this.
     */
    private void loadProfile() {
        HttpRequestTask task = new HttpRequestTask(getActivity(), userId, callback, "get", ApiEndpoints.userProfileUrl, "user_profile", true, true);
        task.execute();
    }

    /**
     * Posts user_from as the session user's id and user_to as this profile's id. Any exception
     * while building or starting the request is passed to ErrorReporter, and the button stays as
     * it was.
     */
    private void sendFollowRequest() {
        FormBody params;
        try {
            SessionPrefs session = new SessionPrefs();
            params = new FormBody.Builder()
                    .add("user_from", session.getUserId())
                    .add("user_to", userId)
                    .build();
            HttpRequestTask task = new HttpRequestTask(getActivity(), params, callback, "post", ApiEndpoints.followUrl, com.oblevia.config.ApiEndpoints.followUrl, true);
            task.execute();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Needs rootView to be inflated and the host to be a HomeActivity, whose toolbar this screen
     * restyles.
     */
    public void initViews() {
        callback = this;
        followButton = (ButtonComponent) rootView.findViewById(R.id.view_profile_start_following);
        descView = (TextViewComponent) rootView.findViewById(R.id.view_profile_desc);
        titleView = (TextViewComponent) rootView.findViewById(R.id.view_profile_title);
        toolbar = ((HomeActivity) getActivity()).toolbar;
        profileImage = (CircleImageView) rootView.findViewById(R.id.view_profile_pic);
        storiesCountView = (TextViewBoldComponent) rootView.findViewById(R.id.view_profile_total_stories);
        followersCountView = (TextViewBoldComponent) rootView.findViewById(R.id.view_profile_total_followers);
        connectionListener = new ConnectionListener();
    }

    /**
     * Dismisses the dialog made in onDisconnected, if one exists, once App reports the connection
     * is back.
     */
    @Override
    public void onConnected(int status) {
        if (ObjectUtils.isNotNull(networkLostDialog))
            networkLostDialog.dismiss();
    }

    /**
     * The same callback receives both the profile response and the follow status response. The
     * result type decides which one is handled. An answer that comes after the view was destroyed
     * is dropped.
     */
    @Override
    public void onSuccess(Object result) {
        if (ObjectUtils.isNotNull(result) && ObjectUtils.isNotNull(rootView)) {
            if(result instanceof ProfileResponse){
                ProfileResponse response = (ProfileResponse) result;
                if (ObjectUtils.isNotNull(response.getProfile())) {
                    // Only the first entry of the profile list is bound.
                    ProfileResponse.ProfileData profileData = response.getProfile().get(0);
                    bindProfile(profileData.getTagline(), profileData.getDescription(),profileData.getFollowers(),profileData.getStories(),profileData.getUserImageUrl(),profileData.getFollowingFrom());
                } else {
                    descView.setText(null);
                    titleView.setText(null);
                }
            }else if(result instanceof StatusResponse){
                // The count is read before the button changes. For example, "12" becomes "13".
                // Empty text is left alone.
                String followers=followersCountView.getText().toString();

                StatusResponse response = (StatusResponse) result;
                Snackbar.make(rootView, response.getSuccess(), Snackbar.LENGTH_SHORT).show();
                followButton.setText(getString(R.string.following));
                followButton.setEnabled(false);

                // Show the new follower right away without reloading the profile
                if(!followers.isEmpty()) {
                    int followersNum = Integer.valueOf(followers);
                    followersNum++;
                    followersCountView.setText(followersNum+"");
                }

            }
        }
    }

    /**
     * Called from onStart and needs initViews to have run. The receiver is registered only on API
     * N and up, which matches the check in unregisterListeners.
     */
    public void registerListeners() {
        followButton.setOnClickListener(this);
        App.setConnectionCallback(this);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActivity().registerReceiver(connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onFailure(Object error) {
        if (ObjectUtils.isNotNull(error) && ObjectUtils.isNotNull(rootView)) {
            FailureResponse errorResponse = (FailureResponse) error;
            Snackbar.make(rootView, errorResponse.getFailure(), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on every resume. The flag from the arguments disables the follow button when it equals
     * "true" in any letter case.
     */
    public void setupToolbar() {
        toolbar.setTitle(getString(R.string.user_profile));
        toolbar.setBackgroundColor(Color.parseColor("#673AB7"));
        android.support.graphics.drawable.VectorDrawableCompat back=android.support.graphics.drawable.VectorDrawableCompat.create(getResources(),R.drawable.ic_arrow_back_black_24dp,null);
        toolbar.setNavigationIcon(back);
        if (isFollowing.equalsIgnoreCase("true")) {
            followButton.setText(getString(R.string.following));
            followButton.setEnabled(false);
        }
    }

    @Override
    public void onConnecting(int status) {

    }

    /**
     * Makes the dialog once and reuses it. The isVisible check stops it being shown twice, and
     * since it cannot be cancelled, only onConnected closes it.
     */
    @Override
    public void onDisconnected(int status) {
        if (!ObjectUtils.isNotNull(networkLostDialog)) {
            networkLostDialog = new NetworkLostDialogFragment();
        }
        if (!networkLostDialog.isVisible()) {
            networkLostDialog.setCancelable(false);
            networkLostDialog.show(getActivity().getFragmentManager(), null);
        }
    }

    /**
     * Removing the click listener means no follow request can be sent while the fragment is
     * stopped.
     */
    public void unregisterListeners() {
        followButton.setOnClickListener(null);
        App.updateConnectionCallback(null);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActivity().unregisterReceiver(connectionListener);
        }
    }

    /**
     * The follow button is the only view given this listener, so every click sends a follow
     * request and logs an analytics event.
     */
    @Override
    public void onClick(View v) {
        sendFollowRequest();
        AnalyticsLogger.logContentSelected("follow_btn_clicked","follow_btn",null);
    }

    /**
     * Reads the profile id and following flag when arguments are present, then logs that the
     * screen was opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if(ObjectUtils.isNotNull(bundle)){
            userId=bundle.getString("user_to");
            isFollowing=bundle.getString("isFollowing");
            Log.d(tag,"User profile ID: "+userId);
            Log.d(tag,"IS FOLLOWING: "+isFollowing);
        }
        AnalyticsLogger.logContentSelected("view_profile_screen_opened","view_profile_screen",null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_profile, null, false);
        // clearReferences drops the arguments with the view, so a view made again from the back
        // stack reads them again.
        userId = getArguments().getString("user_to");
        isFollowing = getArguments().getString("isFollowing");
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearReferences();
    }

    /**
     * setupToolbar relies on isFollowing, which onCreateView reads from the arguments.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are registered here and unregistered in onStop, so a pause and resume does
        // not register the receiver a second time.
        registerListeners();
        loadProfile();
    }

    /**
     * Pairs with onStart, so the receiver and the App callback are removed each time the fragment
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }
}
