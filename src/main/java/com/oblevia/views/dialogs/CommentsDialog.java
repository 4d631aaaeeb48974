/*
 * Shows the comments of one story in a vertical list with dividers, inside a dialog with no title
 * bar. onCreate reads the story id from the "story_id" argument, and onCreateView inflates the
 * layout and prepares the RecyclerView. Every onStart sends a GET request, and onSuccess builds a
 * new LikeCommentAdapter from the returned comments. The adapter gets this dialog as its
 * RefreshCallback, and onRefresh dismisses the dialog.
 */
package com.oblevia.views.dialogs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.oblevia.R;
import com.oblevia.adapters.LikeCommentAdapter;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.callback.RefreshCallback;
import com.oblevia.model.CommentsResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.analytics.AnalyticsLogger;

public class CommentsDialog extends android.support.v4.app.DialogFragment implements ResultCallback, RefreshCallback {

    private View rootView;
    private RecyclerView commentList;
    private ResultCallback listener;
    /**
     * Read from the arguments in onCreate and sent as the request parameter.
     */
    private String storyId;

    private void fetchComments() {
        // The request is sent again on every onStart() call, so the list reloads each time the dialog
        // starts.
        new HttpRequestTask(getActivity(), storyId, listener, "get", ApiEndpoints.commentUrl, "comment", true, true).execute();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must be created with an arguments Bundle. With none, args is null and this
        // line throws.
        storyId = args.getString("story_id");
        String msg = "comment_dialog_opened";
        String log = "comment_dialog_screen_opened";
        AnalyticsLogger.logContentSelected(log, msg, null);
    }

    public void bindViews() {
        // The listener must be set before onStart() triggers fetchComments.
        listener = this;
        commentList = (RecyclerView) rootView.findViewById(R.id.likes_comment_list);
    }

    public void enableListeners() {

    }

    public void setupList() {
        // Tells RecyclerView that changes to its items do not change the list's own size, so it
        // can skip measuring itself again.
        commentList.setHasFixedSize(true);
        commentList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // vertical divider between list rows
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        commentList.addItemDecoration(itemDecoration);
    }

    public void disableListeners() {

    }

    @Override
    public void onStart() {
        super.onStart();
        enableListeners();
        fetchComments();
    }

    @Override
    public void onStop() {
        super.onStop();
        disableListeners();
    }

    @Override
    public void onSuccess(Object object) {
        CommentsResponse response = (CommentsResponse) object;
        // Each response installs a new adapter instead of updating the old one, so each reload
        // shows only the latest list.
        LikeCommentAdapter commentAdapter = new LikeCommentAdapter(response.getComments(), getActivity(), this);
        commentList.setAdapter(commentAdapter);
    }

    /**
     * A failed request leaves the list as it was, empty on first load.
     */
    @Override
    public void onFailure(Object object) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // getDialog can return null, for example when the fragment is not shown as a dialog, so
        // the dismissal is guarded.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }
}
