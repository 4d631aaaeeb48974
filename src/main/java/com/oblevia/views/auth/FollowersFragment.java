/*
 * Fetches the accounts the signed-in user follows each time the fragment starts and shows them in
 * a vertical RecyclerView. onCreateView inflates the layout and calls initViews, which stores this
 * fragment as the request callback and gives the list its layout manager; onStart then sends the
 * request. A successful reply is cast to FollowingResponse and its list goes into a new
 * FollowersAdapter, and a failure is cast to FailureResponse and shown as a Snackbar.
 */
package com.oblevia.views.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblevia.R;
import com.oblevia.adapters.FollowersAdapter;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.FollowingResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;

/**
 * Lists the people the signed-in user follows; each row can unfollow or open the profile.
 */
public class FollowersFragment extends Fragment implements ResultCallback {

    private View rootView;
    private RecyclerView followersList;
    /**
     * Set to this fragment in initViews and passed to the task, so it must be set before onStart.
     */
    private ResultCallback callback;

    private void loadFollowing() {
        HttpRequestTask task = new HttpRequestTask(getActivity(), "", callback, "get", ApiEndpoints.followingUrl, "followers", true, true);
        task.execute();
    }

    public void initViews() {
        callback = this;
        followersList = (RecyclerView) rootView.findViewById(R.id.followers_list);
        // The layout manager is set before any adapter arrives, since a RecyclerView lays out no
        // rows without one.
        followersList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onSuccess(Object result) {
        // A null result keeps whatever list is already shown.
        if (ObjectUtils.isNotNull(result)) {
            FollowingResponse response = (FollowingResponse) result;
            // Each success swaps in a fresh adapter built from the latest list, so the reload on
            // every onStart replaces the rows instead of adding to them.
            followersList.setAdapter(new FollowersAdapter(getActivity(), response.getFollowing()));
        }
    }

    @Override
    public void onFailure(Object error) {
        if (ObjectUtils.isNotNull(error)) {
            FailureResponse errorResponse = (FailureResponse) error;
            // rootView, set in onCreateView, anchors the Snackbar with the failure text.
            Snackbar.make(rootView, errorResponse.getFailure(), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logContentSelected("followers_screen_opened", "followers_screen", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_followers, null, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, so returning to this screen fetches the list again.
        loadFollowing();
    }
}
