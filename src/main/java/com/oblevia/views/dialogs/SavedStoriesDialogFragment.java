/*
 * Lists the stories stored in the local database and lets the user open one in the target fragment
 * or delete it. onResume starts a database task whose list result arrives in onResult and becomes
 * a SavedStoriesAdapter. That adapter is given this fragment as its listener for onSelectStory and
 * onDeleteStory. A selection goes to the target fragment as a StorySelectedListener and closes the
 * dialog.
 */
package com.oblevia.views.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.oblevia.R;
import com.oblevia.adapters.SavedStoriesAdapter;
import com.oblevia.callbacks.ObjectCallback;
import com.oblevia.database.session.UserSession;
import com.oblevia.tasks.DatabaseTask;
import com.oblevia.util.ErrorReporter;
import com.oblevia.util.LogUtils;
import com.oblevia.util.ObjectUtils;

import java.util.List;

public class SavedStoriesDialogFragment extends DialogFragment
        implements
            View.OnClickListener,
            SavedStoriesAdapter.SavedStoryListener,
            ObjectCallback {

    private View rootView;
    private RecyclerView storiesList;
    /**
     * Taken from the target fragment in bindViews; the cast throws if the target does not
     * implement StorySelectedListener, and a missing target leaves this field null.
     */
    private StorySelectedListener storyListener;
    private SavedStoriesAdapter adapter;

    public interface StorySelectedListener {
        /**
         * sid serves as the key of a stored story, and onDeleteStory finds rows by it.
         */
        void onStorySelected(String title, String story, int category, long sid);
    }

    private void loadSavedStories() {

        try {
            // Task code 3 with no UserSession is the request used for the list; an exception
            // thrown while starting it is reported, not raised.
            new DatabaseTask(getActivity(), null, this, 3).execute();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

    }

    public void bindViews() {
        storiesList = (RecyclerView) rootView.findViewById(R.id.saved_stories_list);
        storyListener = (StorySelectedListener) getTargetFragment();
    }

    @Override
    public void onDeleteStory(long sid) {
        UserSession userSession = new UserSession();
        userSession.setSid(sid);
        LogUtils.logInfo("inside onDeleteButtonClicked", "" + sid);
        new DatabaseTask(getActivity(), userSession, this, 4).execute();
        // The toast appears as soon as the task starts, before its result reaches onResult.
        Toast.makeText(getActivity(), getString(R.string.task_completed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Example: a stored row with catId "3" and sid 12 reaches the listener as category 3 and sid
     * 12, and then the dialog closes.
     */
    @Override
    public void onSelectStory(UserSession userSession) {
        // Integer.valueOf throws if the catId field is not a number.
        storyListener.onStorySelected(
                userSession.getTitle(),
                userSession.getStory(),
                Integer.valueOf(userSession.getCatId()),
                userSession.getSid());
        dismiss();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.saved_stories_list, null, false);
        bindViews();
        setupList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is reloaded and a new adapter is set each time.
        loadSavedStories();
    }

    public void registerListeners() {
    }

    public void setupList() {
        storiesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        storiesList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        storiesList.setHasFixedSize(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }

    @Override
    public void onResult(Object result) {
        if (ObjectUtils.isNotNull(result)) {
            // A list result fills the list; any other non-null result closes the dialog, and null
            // is ignored.
            if (result instanceof List) {
                List<UserSession> cachedStories = (List<UserSession>) result;
                adapter = new SavedStoriesAdapter(getActivity(), cachedStories, this);
                storiesList.setAdapter(adapter);
            } else {
                dismiss();
            }
        }
    }

    public void unregisterListeners() {
    }

}
