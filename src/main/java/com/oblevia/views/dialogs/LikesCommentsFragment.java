/*
 * Shows, in a dialog, the list of likes for one story whose id comes in the arguments under
 * story_id. onCreateView prepares a vertical list with dividers, and onStart requests the likes.
 * onSuccess puts them in a new LikesAdapter, which is handed this fragment as its RefreshCallback;
 * onRefresh closes the dialog.
 */
package com.oblevia.views.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.oblevia.R;
import com.oblevia.adapters.LikesAdapter;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.callback.RefreshCallback;
import com.oblevia.model.LikesResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.analytics.AnalyticsLogger;

public class LikesCommentsFragment extends DialogFragment
        implements ResultCallback, RefreshCallback {

    private String storyId;
    private ResultCallback likesListener;
    private View rootView;
    private RecyclerView likesList;

    public void bindViews() {
        likesListener = this;
        likesList = (RecyclerView) rootView.findViewById(R.id.likes_comment_list);
    }

    private void loadLikes(){
        // Called from onStart, so each time the dialog starts again the likes are fetched again
        // and the adapter is replaced.
        new HttpRequestTask(getActivity(), storyId, likesListener, "get", ApiEndpoints.likeUrl, "like", true, true).execute();
    }

    @Override
    public void onSuccess(Object success) {
        // Each answer builds a fresh adapter rather than updating the old one.
        LikesResponse response = (LikesResponse) success;
        // Passing this as the RefreshCallback lets the adapter close the dialog through onRefresh.
        LikesAdapter likesAdapter = new LikesAdapter(response.getLikes(), getActivity(), this);
        likesList.setAdapter(likesAdapter);
    }

    @Override
    public void onRefresh() {
        // getDialog can be null once the fragment has no dialog, so it is checked before
        // dismissing.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    public void registerListeners() {

    }

    /**
     * A failed request leaves the list as it was, which is empty on the first load.
     */
    @Override
    public void onFailure(Object failure) {

    }

    public void setupList() {
        likesList.setHasFixedSize(true);
        likesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        likesList.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the dialog is shown, or this call fails on null.
        storyId = getArguments().getString("story_id");
        AnalyticsLogger.logContentSelected("likes_list_screen_opened",
                "likes_list_screen_opened", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_likes_comments, null, false);
        bindViews();
        setupList();
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerListeners();
        loadLikes();
    }

    public void unregisterListeners() {

    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }

}
