/*
 * Shows a paged list of stories fetched over HTTP, with a banner ad, filter, refresh and invite
 * menu actions, and a dialog while the network is lost. onCreateView inflates and wires the views,
 * then asks for the first page, and the fragment itself receives every response through onSuccess,
 * onFailure and onResult. Scrolling to the last item asks for the next page by advancing the
 * static offset. Refresh resets the category and replaces the list, and the filter dialog hands
 * back a response and a category. Listeners live from onStart to onStop, and onDestroyView nulls
 * the view references so that late answers are ignored.
 */
package com.oblevia.views.auth;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.oblevia.R;
import com.oblevia.adapters.StoriesAdapter;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.app.App;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.callbacks.ValueCallback;
import com.oblevia.listener.PageChangeListener;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.StoriesResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.recievers.ConnectionListener;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.LogUtils;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.dialogs.FilterDialogFragment;
import com.oblevia.views.dialogs.NetworkLostDialogFragment;
import com.oblevia.views.activities.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class StoriesFragment extends Fragment implements View.OnClickListener, ResultCallback, ValueCallback, PageChangeListener {
    private View rootView;
    private ConnectionListener connectionListener;
    private NetworkLostDialogFragment networkLostDialog;
    private RecyclerView storiesList;
    private String tag = "StoriesFragment";
    /**
     * Static, so the paging offset is shared by every instance and survives a recreated view. It
     * is reset to 0 on refresh, on a filter result and on destroying the view.
     */
    private static int offset = 0;
    private ValueCallback uiCallback;
    private ResultCallback callback;
    private LinearLayoutManager layoutManager;
    private ArrayList<StoriesResponse.Story> stories;
    private boolean refreshing = false;
    private StoriesResponse storyResponse;
    /**
     * True while a next page asked for by scrolling is on its way, so more scroll events do not
     * ask again.
     */
    private boolean pending = false;
    private boolean resumed = false;
    private int category = 0;
    private StoriesAdapter adapter;
    private Toolbar toolbar;
    private AdView adView;

    /**
     * Replaces the adapter's list with the response and ends a refresh. Offset goes back to 0, so
     * the next scroll to the end asks for offset 10. A null response changes nothing.
     */
    private void applyStories(StoriesResponse stories) {
        if (ObjectUtils.isNotNull(stories)) {
            adapter.setStories(stories.getStories());
            refreshing = false;
            offset = 0;
        }
    }

    /**
     * The parameter shadows the static field, and only the passed value goes into the request tag.
     * For example, category 2 and offset 20 give the tag "2_20". Results come back through
     * callback, which initViews sets to this, so initViews must run first.
     */
    private void loadStories(int offset) {
        String tag = this.category + "_" + offset;
        new HttpRequestTask(getActivity(), tag, callback, "get", ApiEndpoints.storiesUrl, "stories", true, true).execute();
    }

    /**
     * Runs from onDestroyView. Once rootView is null, onSuccess and onFailure drop any response
     * still on its way. Category is kept, so a view made again loads its first page in the last
     * chosen category.
     */
    private void clearViews() {
        uiCallback = null;
        adapter = null;
        stories = null;
        networkLostDialog = null;
        rootView = null;
        connectionListener = null;
        stories = null;
        toolbar = null;
        storiesList = null;
        storyResponse = null;
        offset = 0;
        layoutManager = null;
        refreshing = false;
        offset = 0;
        pending = false;
    }

    /**
     * Sends a default ad request. The listener set in registerListeners shows the ad view when an
     * ad loads and hides it on failure.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Opens the invitation flow with request code 1001 and a custom image taken from an app
     * resource.
     */
    private void sendInvite() {
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setCustomImage(Uri.parse("android.resource://com.oblevia/drawable/app_invitation_logo"))
                .build();
        startActivityForResult(intent, 1001);
    }

    // True when the list is scrolled to its last item, so the next page can be loaded
    private boolean isLastItemVisible() {
        boolean visible = false;

        // Needs an adapter on the list. An adapter with no items counts as not at the end, so an
        // empty list never starts paging.
        if (storiesList.getAdapter().getItemCount() != 0) {
            // This is -1 when no item is fully visible. With 10 items, a last fully visible index
            // of 9 returns true, while 8 returns false and logs both counts.
            int mVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
            if (mVisibleItem != -1 && (mVisibleItem == (storiesList.getAdapter().getItemCount() - 1))) {
                visible = true;
            } else {
                LogUtils.logInfo("adapter count", storiesList.getAdapter().getItemCount() + "");
                LogUtils.logInfo("visible count", mVisibleItem + "");
            }
        }
        return visible;
    }

    /**
     * Needs rootView to be inflated and the fragment to be attached to a HomeActivity, whose
     * toolbar is shared with other screens. Setting callback and uiCallback to this routes every
     * request result back to this fragment.
     */
    public void initViews() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        storiesList = (RecyclerView) rootView.findViewById(R.id.stories_list);
        callback = this;
        uiCallback = this;
        toolbar = ((HomeActivity) getActivity()).toolbar;
        connectionListener = new ConnectionListener();
        adView = (AdView) rootView.findViewById(R.id.stories_adview);
        MobileAds.initialize(getActivity());
        loadAd();
    }

    /**
     * Called through the connection callback that registerListeners sets on App. It dismisses the
     * dialog made in onDisconnected, if one exists.
     */
    @Override
    public void onConnected(int status) {
        if (ObjectUtils.isNotNull(networkLostDialog))
            networkLostDialog.dismiss();
    }

    /**
     * Handles every page response. An empty first page shows the empty view. A later page either
     * replaces the list when refreshing or is appended. An answer that comes after the view was
     * destroyed is dropped.
     */
    @Override
    public void onSuccess(Object result) {
        if (ObjectUtils.isNotNull(result) && ObjectUtils.isNotNull(rootView)) {
            // Clearing pending first lets a later scroll ask again, even when this page is empty.
            pending = false;
            storyResponse = (StoriesResponse) result;
            if ((storyResponse.getStories().size() == 0) && (adapter == null)) {
                LogUtils.logInfo("inside inner if", "1");
                ((TextView) rootView.findViewById(R.id.empty_view)).setVisibility(View.VISIBLE);
            } else {
                LogUtils.logInfo("inside inner else", "2");
                TextView emptyView = (TextView) rootView.findViewById(R.id.empty_view);
                if (emptyView.isShown()) {
                    emptyView.setVisibility(View.GONE);
                }

                // If the adapter already holds items, a refresh replaces them and any other page
                // is appended. An adapter with zero items skips both branches, and because it is
                // not null it is not rebuilt below.
                if (ObjectUtils.isNotNull(adapter) && (adapter.getItemCount() != 0)) {
                    if (refreshing) {
                        applyStories(storyResponse);
                    } else {
                        adapter.addStories(storyResponse.getStories());
                    }
                }

                // Only the first non-empty response builds the adapter. Later responses go through
                // setStories or addStories above. A refresh that builds it is over.
                if (adapter == null) {
                    refreshing = false;
                    stories = storyResponse.getStories();
                    adapter = new StoriesAdapter(getActivity(), stories);
                    adapter.notifyDataSetChanged();
                    storiesList.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Called from onStart and needs initViews to have set storiesList, adView and
     * connectionListener. Paging works like this: the first page uses offset 0, then scrolls to
     * the end ask for 10, then 20, and so on.
     */
    public void registerListeners() {
        // A scroll event that ends on the last item advances the offset by 10 and requests the
        // next page, unless one is still on its way. The listener of an earlier start is dropped
        // first.
        storiesList.clearOnScrollListeners();
        storiesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!pending && isLastItemVisible()) {
                    pending = true;
                    offset += 10;
                    LogUtils.logInfo("scroll count", rv.getAdapter().getItemCount() + "");
                    loadStories(offset);
                }

            }
        });

        // Routes the connected and disconnected events to this fragment. The receiver is
        // registered only on API level N and up, and unregisterListeners uses the same check, so
        // registering and unregistering stay paired.
        App.setConnectionCallback(this);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActivity().registerReceiver(connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtils.logInfo("ad Loaded called", "inside ad loaded");
                adView.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                LogUtils.logInfo("onAdFailed Loaded called", "inside onAdFailed loaded");
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears pending so a later scroll to the end can ask for a page again, and shows the failure
     * text in a Snackbar. Answers that arrive after the view is gone are dropped.
     */
    @Override
    public void onFailure(Object error) {
        if (ObjectUtils.isNotNull(error) && ObjectUtils.isNotNull(rootView)) {
            pending = false;
            FailureResponse errorResponse = (FailureResponse) error;
            Snackbar.make(rootView, errorResponse.getFailure(), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnecting(int status) {

    }

    /**
     * Receives a list from FilterDialogFragment, the target set in onOptionsItemSelected. Index 0
     * holds the filtered StoriesResponse and index 1 the category as an int, and the list is
     * cleared after both are read. The adapter must exist, which the filter menu checks before it
     * opens the dialog.
     */
    @Override
    public void onResult(Object result) {
        if (ObjectUtils.isNotNull(result)) {
            List resultSet = (List) result;
            if (ObjectUtils.isNotNull(resultSet)) {
                StoriesResponse stories = (StoriesResponse) resultSet.get(0);
                category = (int) resultSet.get(1);
                resultSet.clear();
                storiesList.getAdapter().notifyDataSetChanged();

                adapter.setStories(stories.getStories());
                this.refreshing = false;
                // Paging of the filtered list starts from its first page.
                offset = 0;
            }
        }
    }

    /**
     * Makes the dialog once and reuses it. The isVisible check stops it being shown twice, and
     * since it cannot be cancelled, only onConnected closes it.
     */
    @Override
    public void onDisconnected(int status) {
        LogUtils.logError("OnDisconnected", "outside if ");
        if (!ObjectUtils.isNotNull(networkLostDialog)) {
            LogUtils.logError("OnDisconnected", "inside if ");
            networkLostDialog = new NetworkLostDialogFragment();
        }
        if (!networkLostDialog.isVisible()) {
            LogUtils.logError("OnDisconnected", "inside else ");
            networkLostDialog.setCancelable(false);
            networkLostDialog.show(getActivity().getFragmentManager(), null);
        }
    }

    /**
     * Removes the App callback and, on API N and up, the receiver. The scroll listener stays on
     * the list until the next registerListeners clears it.
     */
    public void unregisterListeners() {
        App.updateConnectionCallback(null);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActivity().unregisterReceiver(connectionListener);
        }
    }

    /**
     * Adds one to the activity count in the user's session each time the hosting activity is
     * created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SessionPrefs sessionPrefs=App.getUserSession();
        sessionPrefs.setActivityCount(sessionPrefs.getActivityCount()+1);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * setHasOptionsMenu is needed for onCreateOptionsMenu and onOptionsItemSelected to be called
     * on this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AnalyticsLogger.logContentSelected("stories_screen_opened", "stories_opened", null);
        LogUtils.logInfo(tag, "onCreate");
        MobileAds.initialize(getActivity(),getString(R.string.admob_app_id));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);
    }

    /**
     * initViews must come before loadStories because the request is given callback. Each new view
     * asks for offset 0 in the current category.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stories, null, false);
        initViews();
        LogUtils.logInfo(tag, "onCreateView");
        loadStories(0);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo(tag, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
        LogUtils.logInfo(tag, "onDestroyView");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.filter) {
            // The filter opens only once the list has an adapter, because onResult writes straight
            // into it. Otherwise a toast says there are no stories.
            if (ObjectUtils.isNotNull(storiesList.getAdapter())) {
                FilterDialogFragment filter = new FilterDialogFragment();
                filter.setTargetFragment(this, 0);
                filter.setArguments(new Bundle());
                filter.show(getActivity().getFragmentManager(), getString(R.string.filter));
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_stories), Toast.LENGTH_SHORT).show();
            }
        }

        // Refresh goes back to category 0 and asks for offset 0. The static offset keeps its
        // value, say 30, until applyStories resets it when the answer arrives. Clearing pending
        // lets scrolling ask again right away.
        if (item.getItemId() == R.id.refresh) {
            refreshing = true;
            category = 0;
            loadStories(0);
            pending = false;
        }

        if (item.getItemId() == R.id.invite) {
            sendInvite();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logInfo(tag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logInfo(tag, "onResume");
        resumed = true;
        // Runs on every resume; the divider decoration is added only once.
        setupRecyclerView();
    }

    /**
     * The toolbar comes from initViews, which onCreateView has already run by the time the
     * fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        android.support.graphics.drawable.VectorDrawableCompat reorder = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_reorder_white_24dp, null);
        toolbar.setNavigationIcon(reorder);
        LogUtils.logInfo(tag, "onStart");
        registerListeners();
    }

    /**
     * Pairs with onStart, so each start registers the listeners once and each stop removes them.
     */
    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        unregisterListeners();
        LogUtils.logInfo(tag, "onStop");
    }

    /**
     * The toolbar is shared with the host activity, so each resume applies this screen's title and
     * color again.
     */
    public void setupRecyclerView() {
        storiesList.setHasFixedSize(true);
        storiesList.setLayoutManager(layoutManager);
        if (storiesList.getItemDecorationCount() == 0) storiesList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        toolbar.setTitle(getString(R.string.home));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }
}
