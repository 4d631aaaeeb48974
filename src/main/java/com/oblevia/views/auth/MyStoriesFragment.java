/*
 * Lists stories fetched page by page from the stories endpoint, with a banner ad, and lets a
 * long-pressed story be edited or deleted. onCreateView builds the views and asks for offset 0;
 * onSuccess turns that first StoriesResponse into the adapter, appends later pages, and treats any
 * other answer as the delete result, removing the row at selectedPosition. The scroll listener
 * installed in registerReceivers asks for the next ten rows when the last row shows, with pending
 * and the static storiesOffset keeping one page request in flight. Connectivity changes come
 * through App's connection callback and, on API 24+, a runtime receiver, and show or dismiss a
 * non-cancelable network-lost dialog. selectedPosition is shared by the long press, the edit
 * callback and the delete answer.
 */
package com.oblevia.views.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import okhttp3.FormBody;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.oblevia.R;
import com.oblevia.adapters.StoryAdapter;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.app.App;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.listener.PageChangeListener;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.StatusResponse;
import com.oblevia.model.StoriesResponse;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.recievers.ConnectionListener;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.dialogs.NetworkLostDialogFragment;
import com.oblevia.views.dialogs.StoryModifierDialogFragment;

public class MyStoriesFragment extends Fragment implements View.OnClickListener,
        StoryAdapter.OnStoryLongClickListener, ResultCallback, PageChangeListener, StoryModifierDialogFragment.EditStoryListener {

    /**
     * Static, so the paging offset outlives this instance; the first page of a recreated fragment
     * sets it back to 0.
     */
    private static int storiesOffset;

    private View rootView;
    private Toolbar toolbar;
    private RecyclerView storiesList;
    /**
     * Set to this in initViews and nulled in clearViews; every HttpRequestTask gets it as the
     * callback for its answer.
     */
    private ResultCallback requestCallback;
    private StoryAdapter storiesAdapter;
    /**
     * Also this fragment; handed to App as the connection callback in registerReceivers.
     */
    private PageChangeListener callback;
    private NetworkLostDialogFragment loadingDialog;
    private ConnectionListener connectionListener;
    private StoriesResponse stories;
    private AdView adView;
    private int storyCount = 0;
    /**
     * Row of the story last long-pressed; the edit callback and the delete answer both act on this
     * index.
     */
    private int selectedPosition;
    /**
     * True while a next page asked for by scrolling is on its way, so more scroll events do not
     * ask again.
     */
    private boolean pending = false;

    /**
     * Holds the help or delete dialog shown last, so its button listeners can dismiss it; showing
     * another dialog replaces the reference.
     */
    private AlertDialog alertDialog;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AnalyticsLogger.logContentSelected("my_stories_screen_opened", "my_stories_screen_opened", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the fragment manager adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_stories, null, false);
        initViews();
        // The answer to this first request builds the adapter in onSuccess.
        loadStories(0);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help_menu, menu);
        // Hides the second and third items of the shared help menu by index, so this depends on
        // the item order in that menu.
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once rootView is null, onSuccess and onFailure drop any answer still arriving.
        clearViews();
    }

    @Override
    public void onFailure(Object object) {
        // An answer that comes after the view was destroyed is dropped.
        if (ObjectUtils.isNotNull(object) && ObjectUtils.isNotNull(rootView)) {
            // Clearing the flag lets the next scroll to the last row ask for a page again.
            pending = false;
            if (object instanceof FailureResponse) {
                FailureResponse failureResponse = (FailureResponse) object;
                Snackbar.make(rootView, failureResponse.getFailure(), Snackbar.LENGTH_SHORT).show();
            } else {
                // Anything that is not a FailureResponse is expected to be a StatusResponse here.
                StatusResponse statusResponse = (StatusResponse) object;
                Snackbar.make(rootView, statusResponse.getFailure(), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStoryEdited(String title, String story) {
        // selectedPosition was set by the long press that opened the editor, so the edited row is
        // the one pressed.
        storiesAdapter.updateStory(selectedPosition, title, story);
        storiesAdapter.notifyItemChanged(selectedPosition);
    }

    @Override
    public void onDisconnected(int status) {
        // One dialog is made and kept, and is reused on later disconnects.
        if (!ObjectUtils.isNotNull(loadingDialog)) {
            loadingDialog = new NetworkLostDialogFragment();
        }

        // The visibility check keeps a second disconnect from showing the same dialog again.
        if (!loadingDialog.isVisible()) {
            loadingDialog.setCancelable(false);
            loadingDialog.show(getActivity().getFragmentManager(), null);
        }
    }

    @Override
    public void onConnecting(int status) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help) {
            showHelp();
        }
        // Returning false leaves the item unconsumed for other handlers.
        return false;
    }

    @Override
    public void onConnected(int status) {
        if (ObjectUtils.isNotNull(loadingDialog)) {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
        // A new LinearLayoutManager is set on each resume, and the toolbar, owned by HomeActivity,
        // gets this screen's title and color.
        setupRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the connection callback and, on API 24+, the receiver registered in onStart.
        unregisterReceivers();

    }

    @Override
    public void onStoryLongClick(int position, String title, String story, String storyId) {
        // Saved before the dialog opens, since later callbacks receive no position.
        this.selectedPosition = position;
        showStoryOptions(storyId, title, story);
    }

    @Override
    public void onSuccess(Object object) {
        // An answer that comes after the view was destroyed is dropped.
        if (ObjectUtils.isNotNull(object) && ObjectUtils.isNotNull(rootView)) {
            if (object instanceof StoriesResponse) {
                pending = false;
                if (!ObjectUtils.isNotNull(storiesAdapter)) {
                    stories = (StoriesResponse) object;
                    // The first StoriesResponse becomes the adapter's data; the long-click
                    // listener is attached right after.
                    storiesAdapter = new StoryAdapter(getActivity(), stories);
                    storiesList.setAdapter(storiesAdapter);
                    storiesAdapter.setOnStoryLongClickListener(this);
                    // storyCount is set only from the first page, so paging is enabled only when
                    // that page held at least ten stories; paging starts again after it.
                    storyCount = stories.getStories().size();
                    storiesOffset = 0;
                    return;
                }
                // Later pages are appended to the existing adapter.
                storiesAdapter.addStories(((StoriesResponse) object).getStories());
            } else {
                // Any other answer is taken as the delete result: after deleting row 3, index 3 is
                // removed and its removal is animated.
                StatusResponse statusResponse = (StatusResponse) object;
                Snackbar.make(rootView, statusResponse.getSuccess(), Snackbar.LENGTH_LONG).show();
                storiesAdapter.removeStory(selectedPosition);
                storiesAdapter.notifyItemRemoved(selectedPosition);
            }

        }
    }

    public void registerReceivers() {
        App.setConnectionCallback(callback);
        // From API 24 the connectivity broadcast reaches apps targeting that level only through
        // receivers registered at runtime, so it is registered here on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            getActivity().registerReceiver(connectionListener,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // The banner is shown once an ad loads and hidden when loading fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });


        // This runs on both onStart and onResume, so the listener of an earlier call is dropped
        // before one is added.
        storiesList.clearOnScrollListeners();
        storiesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With a first page of 7 stories storyCount is 7, so no further page is ever asked
                // for.
                if (storyCount >= 10) {
                    if (!pending && isLastItemVisible()) {
                        // A scroll event that ends on the last row adds ten, unless the page
                        // asked for last is still on its way.
                        pending = true;
                        // The first qualifying scroll asks for offset 10, the next for 20, and so
                        // on.
                        storiesOffset = storiesOffset + 10;
                        loadStories(storiesOffset);
                    }
                }

            }
        });
    }

    public void unregisterReceivers() {
        // Clears the global connection listener registered in registerReceivers.
        App.updateConnectionCallback(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActivity().unregisterReceiver(connectionListener);
        }
    }


    public void setupRecyclerView() {
        // Fixed size tells RecyclerView that adapter changes do not alter the list's own size.
        storiesList.setHasFixedSize(true);
        storiesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        toolbar.setTitle(getString(R.string.my_stories));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    public void initViews() {
        storiesList = (RecyclerView) rootView.findViewById(R.id.stories_list);
        requestCallback = this;
        // Requires the host activity to be HomeActivity; the cast fails otherwise.
        toolbar = ((HomeActivity) getActivity()).toolbar;
        callback = this;
        connectionListener = new ConnectionListener();
        // The ads SDK is initialized before loadAd builds and sends the first request.
        MobileAds.initialize(getActivity());
        adView = (AdView) rootView.findViewById(R.id.stories_adview);
        loadAd();
    }

    public void clearViews() {
        rootView = null;
        callback = null;
        loadingDialog = null;
        connectionListener = null;
        requestCallback = null;
        storiesList = null;
        toolbar = null;
        alertDialog = null;
        stories = null;
        selectedPosition = 0;
        // With the adapter null, the next first-page answer builds a fresh adapter instead of
        // appending.
        storiesAdapter = null;
    }

    private boolean isLastItemVisible() {
        boolean isLastItemVisible = false;
        // An empty list never counts as showing its last row.
        if (storiesList.getAdapter().getItemCount() != 0) {
            int lastVisiblePosition = ((LinearLayoutManager) storiesList
                    .getLayoutManager()).findLastVisibleItemPosition();
            // findLastVisibleItemPosition gives NO_POSITION when no row is laid out; the last row
            // has index count minus one.
            if (lastVisiblePosition != RecyclerView.NO_POSITION
                    && lastVisiblePosition == storiesList.getAdapter().getItemCount() - 1) {
                isLastItemVisible = true;
            }
        }
        return isLastItemVisible;
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    private void showHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.help_msg);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Dismisses through the field, which points at this dialog while it is the newest.
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    private void loadStories(int offset) {
        // The offset goes to the request as a string; the answer returns to onSuccess or
        // onFailure.
        HttpRequestTask task = new HttpRequestTask(getActivity(), String.valueOf(offset),
                requestCallback, "get",
                ApiEndpoints.myStoriesUrl, "my_stories", true, true);
        task.execute();
    }

    private void deleteStory(String storyId) {
        SessionPrefs sessionPrefs = new SessionPrefs();
        // The delete form carries the story id and the user id from SessionPrefs.
        FormBody params = new FormBody.Builder()
                .add("story_id", storyId)
                .add("uid", sessionPrefs.getUserId())
                .build();
        HttpRequestTask task = new HttpRequestTask(getActivity(), params,
                requestCallback, "post",
                ApiEndpoints.deleteStoryUrl, "delete_story", true);
        task.execute();
    }

    private void showStoryOptions(final String storyId, final String title, final String story) {
        final Activity activity = getActivity();
        // Row 0, "Options", acts as a header: clicks on it do nothing.
        String[] options = new String[]{"Options", "Edit", "Delete"};
        final Dialog dialog = new Dialog(activity);
        final ListView listView = new ListView(activity);
        listView.setDividerHeight(6);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(listView);
        listView.setAdapter(new ArrayAdapter(activity,
                android.R.layout.simple_list_item_1, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    dialog.dismiss();
                    StoryModifierDialogFragment modifierDialogFragment = new StoryModifierDialogFragment();
                    modifierDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                    Bundle args = new Bundle();
                    args.putString("story_id", storyId);
                    args.putString("title", title);
                    args.putString("story", story);
                    modifierDialogFragment.setArguments(args);
                    // This fragment implements the editor's EditStoryListener and is set as its
                    // target, so onStoryEdited can update the row.
                    modifierDialogFragment.setTargetFragment(MyStoriesFragment.this, 0);
                    modifierDialogFragment.show(getActivity().getFragmentManager(), null);
                } else if (position == 2) {
                    dialog.dismiss();
                    confirmDelete(storyId);
                }
            }
        });
        dialog.show();
    }

    private void confirmDelete(final String storyId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.delete_msg));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                alertDialog.dismiss();
                // The delete request is sent only after the user confirms.
                deleteStory(storyId);
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
}
