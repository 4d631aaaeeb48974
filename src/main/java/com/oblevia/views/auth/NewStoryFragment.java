/*
 * Hosts a story form with title, body and category spinner, where a bottom navigation bar saves a
 * local draft, publishes or resets, and the options menu opens saved drafts or a preview.
 * Categories are fetched when the view is built, and again after reconnecting if the spinner is
 * still empty; onSuccess fills the spinner and keeps the same list so a spinner position maps to a
 * category id. Publishing posts the form through HttpRequestTask, and a non-category answer clears
 * the inputs. Drafts go through DatabaseTask; onResult stores the returned row id in draftId, and
 * onStorySelected loads a saved draft with its id. Listeners and the connectivity receiver are
 * attached in onStart and removed in onStop.
 */
package com.oblevia.views.auth;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import okhttp3.FormBody;

import com.oblevia.R;
import com.oblevia.adapters.ModelArrayAdapter;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.app.App;
import com.oblevia.callbacks.ObjectCallback;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.EditTextComponent;
import com.oblevia.database.session.UserSession;
import com.oblevia.listener.PageChangeListener;
import com.oblevia.model.CategoryResponse;
import com.oblevia.model.StatusResponse;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.recievers.ConnectionListener;
import com.oblevia.tasks.DatabaseTask;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.LogUtils;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.dialogs.FullStoryFragment;
import com.oblevia.views.dialogs.NetworkLostDialogFragment;
import com.oblevia.views.dialogs.SavedStoriesDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class NewStoryFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, ResultCallback,
        ObjectCallback, PageChangeListener, SavedStoriesDialogFragment.StorySelectedListener {

    private View rootView;
    private EditTextComponent titleInput, storyInput;
    private Spinner categorySpinner;
    private ButtonComponent publishButton, saveButton, resetButton;
    private Toolbar toolbar;
    private RelativeLayout container;

    private BottomNavigationView bottomNavigation;
    private PageChangeListener callback;
    private NetworkLostDialogFragment loadingDialog;
    private ConnectionListener connectionListener;
    private ArrayList<CategoryResponse.Category> categories;
    /**
     * Id of the chosen category, 0 until a selection is made; publishing is refused while it is 0.
     */
    private int selectedCategory;
    private ResultCallback requestCallback;
    /**
     * 0 for a new draft; otherwise the id returned by the database task or carried by a chosen
     * draft, and it is passed as the sid of the next saved draft.
     */
    private long draftId=0l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AnalyticsLogger.logContentSelected("create_story_screen_opened", "create_story_screen_opened", null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the fragment manager adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_new_story, null, false);
        initViews();
        // The answer fills the spinner in onSuccess.
        loadCategories();
        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help_menu, menu);
        // Hides the first item of the shared help menu by index; the stories screen hides the
        // second and third instead.
        menu.getItem(0).setVisible(false);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Publish and save clicks fall through with no action here; the bottom navigation
            // carries both.
            case R.id.new_story_publish_btn:
                break;
            case R.id.new_story_save_btn:
                break;
            case R.id.new_story_reset_btn:
                resetForm();
                break;
        }
    }

    @Override
    public void onFailure(Object object) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // categories is assigned before the spinner adapter in onSuccess, so spinner position n
        // maps to categories entry n.
        selectedCategory = categories.get(position).getId();
        Log.d(getClass().getName(), parent.getSelectedItem().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.saved) {
            SavedStoriesDialogFragment dialog = new SavedStoriesDialogFragment();
            dialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setTargetFragment(this, 0);
            dialog.show(getActivity().getFragmentManager(), "");
        } else if (item.getItemId() == R.id.preview) {
            // Preview needs at least 3 trimmed title characters and more than 100 story
            // characters: a 100-character story shows the minimum-length message.
            if (titleInput.getText().toString().trim().length() < 3) {
                Snackbar.make(rootView, getString(R.string.min_title_length), Snackbar.LENGTH_SHORT).show();
                return true;

            } else if (storyInput.getText().toString().trim().length() > 100) {
                showPreview(storyInput.getText().toString().trim(), titleInput.getText().toString().trim());
            } else {
                Snackbar.make(rootView, getString(R.string.min_story_length), Snackbar.LENGTH_SHORT).show();
            }

        }
        // Every item is reported as consumed, including ones this method does not handle.
        return true;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_save) {
            // Saving a draft checks only the title length; the body and category may be empty.
            if (!(titleInput.getText().toString().trim().length() >= 3)) {
                Snackbar.make(rootView, getString(R.string.min_title_length), Snackbar.LENGTH_SHORT).show();

            } else {
                saveDraft();
                return true;
            }
        } else if (item.getItemId() == R.id.option_publish) {
            if (!(titleInput.getText().toString().trim().length() >= 3)) {
                Snackbar.make(rootView, getString(R.string.min_title_length), Snackbar.LENGTH_SHORT).show();

            } else if (!(storyInput.getText().toString().trim().length() > 100)) {
                Snackbar.make(rootView, getString(R.string.min_story_length), Snackbar.LENGTH_SHORT).show();
            } else if (selectedCategory == 0) {
                Snackbar.make(rootView, getString(R.string.select_category_warning), Snackbar.LENGTH_SHORT).show();
            } else {
                AnalyticsLogger.logContentSelected("publish_story_btn_clicked", "publish_story_btn_clicked", null);
                publishStory();
                return true;
            }

        } else if (item.getItemId() == R.id.option_reset) {
            resetForm();
        }
        return true;
    }

    @Override
    public void onConnecting(int status) {

    }

    @Override
    public void onConnected(int status) {
        // Only a disconnect seen earlier creates the dialog, so an app that was never offline
        // skips the reload.
        if (ObjectUtils.isNotNull(loadingDialog)) {
            loadingDialog.dismiss();

            // After reconnecting, categories are fetched again only if the first load left the
            // spinner empty or without an adapter.
            if (categorySpinner.getAdapter() == null || categorySpinner.getAdapter().getCount() == 0) {
                loadCategories();
            }
        }

    }

    @Override
    public void onDisconnected(int status) {
        if (!ObjectUtils.isNotNull(loadingDialog)) {
            loadingDialog = new NetworkLostDialogFragment();
        }

        if (!loadingDialog.isVisible()) {
            loadingDialog.setCancelable(false);
            loadingDialog.show(getActivity().getFragmentManager(), null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setupUi();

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
    public void onSuccess(Object object) {
        // Only category answers fill the spinner; the list is kept for position lookups.
        if (object instanceof CategoryResponse) {
            CategoryResponse response = (CategoryResponse) object;
            categories = response.getCategories();
            ModelArrayAdapter adapter = new ModelArrayAdapter(getActivity(), R.layout.spinner_item,response.getCategories() );
            categorySpinner.setAdapter(adapter);
        } else {
            // Any other answer clears the fields and resets the spinner, but leaves draftId as it
            // is, unlike resetForm.
            clearInputs();
            if (object instanceof StatusResponse) {
                StatusResponse statusResponse = (StatusResponse) object;
                Snackbar.make(container, statusResponse.getSuccess(), Snackbar.LENGTH_LONG).show();
            }


        }
    }

    @Override
    public void onResult(Object object) {
        if (ObjectUtils.isNotNull(object)){
            // The database task is expected to deliver a Long, which unboxes to the id of the
            // stored draft.
            draftId=(long)object;
            // A result of 1 or more counts as stored and gives the user a confirmation.
            if (draftId>=1){
                Snackbar.make(rootView, getString(R.string.task_completed), Snackbar.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onStorySelected(String title, String story, int category, long sid) {
        // Resetting first sets draftId to 0 before the chosen draft's id is stored at the end.
        resetForm();
        titleInput.setText(title);
        storyInput.setText(story);
        // Assumes category ids start at 1 and match spinner order one for one, so id 3 selects
        // position 2. A draft kept before the categories loaded has category 0 and selects none.
        if (category > 0) {
            categorySpinner.setSelection(category - 1);
        }
        draftId=sid;
    }

    public void setupUi() {

    }

    public void initViews() {
        requestCallback = this;
        titleInput = (EditTextComponent) rootView.findViewById(R.id.new_story_title);
        storyInput = (EditTextComponent) rootView.findViewById(R.id.new_story_content);
        categorySpinner = (Spinner) rootView.findViewById(R.id.new_story_category);
        publishButton = (ButtonComponent) rootView.findViewById(R.id.new_story_publish_btn);
        container = (RelativeLayout) rootView.findViewById(R.id.new_story_container);
        callback = this;
        resetButton = (ButtonComponent) rootView.findViewById(R.id.new_story_reset_btn);
        saveButton = (ButtonComponent) rootView.findViewById(R.id.new_story_save_btn);
        toolbar = ((HomeActivity) getActivity()).toolbar;
        connectionListener = new ConnectionListener();
        bottomNavigation = (BottomNavigationView) rootView.findViewById(R.id.new_story_bottom_navigation);
    }

    public void registerListeners() {
        publishButton.setOnClickListener(this);
        categorySpinner.setOnItemSelectedListener(this);
        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        // This fragment becomes App's connection callback until onStop clears it.
        App.setConnectionCallback(callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActivity().registerReceiver(connectionListener,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        storyInput.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                if (v.getId() == R.id.new_story_content) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            // On lift the parent may intercept again; returning false below still
                            // lets the text field handle the touch.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

    }

    public void unregisterListeners() {
        publishButton.setOnClickListener(null);
        categorySpinner.setOnItemSelectedListener(null);
        saveButton.setOnClickListener(null);
        resetButton.setOnClickListener(null);
        bottomNavigation.setOnNavigationItemSelectedListener(null);
        App.updateConnectionCallback(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActivity().unregisterReceiver(connectionListener);
        }

    }

    private void publishStory() {
        SessionPrefs sessionPrefs=new SessionPrefs();
        FormBody params=new FormBody.Builder()
                .add("title", titleInput.getText().toString().trim())
                .add("language","")
                .add("category", String.valueOf(selectedCategory))
                .add("user_id", sessionPrefs.getUserId())
                .add("story", storyInput.getText().toString().trim())
                .build();
        HttpRequestTask task = new HttpRequestTask(getActivity(), params,
                requestCallback, "post",
                ApiEndpoints.newStoryUrl, "new_story", true);
        task.execute();
    }

    private void resetForm() {
        // Returns the spinner to its first row and starts a new draft by setting draftId to 0.
        categorySpinner.setSelection(0);
        storyInput.setText(null);
        titleInput.setText(null);
        draftId=0;
    }

    private void saveDraft() {
        Calendar calendar=Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March is written as 3; day and month get no zero
        // padding.
        String createdAt=calendar.get(Calendar.DATE) +"-" +(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.YEAR);
        // Before the categories are loaded, the draft is kept with category 0, none.
        int category = ObjectUtils.isNotNull(categories) ? categories.get(categorySpinner.getSelectedItemPosition()).getId() : 0;
        LogUtils.logInfo(NewStoryFragment.class.getSimpleName(), category + "");
        UserSession session = new UserSession();
        session.setCatId(String.valueOf(category));
        session.setStory(storyInput.getText().toString().trim());
        session.setTitle(titleInput.getText().toString().trim());
        session.setAuthorId(App.getUserSession().getUserId());
        session.setSavedAt(createdAt);
        session.setSid(draftId);
        // The result arrives in this fragment's onResult.
        DatabaseTask task=new DatabaseTask(getActivity(),session,this,1);
        task.execute();
    }

    private void clearInputs() {
        titleInput.setText("");
        storyInput.setText("");
        categorySpinner.setSelection(0);
    }

    private void loadCategories() {
        // The category request sends an empty body; its answer reaches onSuccess.
        HttpRequestTask task = new HttpRequestTask(getActivity(), "",
                requestCallback, "get",
                ApiEndpoints.categoryUrl, "categories", true, false);
        task.execute();
    }

    private void showPreview(String story, String title) {
        FullStoryFragment fullStoryFragment = new FullStoryFragment();
        // The preview is a support-library dialog, so it needs the support fragment manager and an
        // AppCompatActivity host.
        fullStoryFragment.setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle args = new Bundle();
        args.putString("story", story);
        args.putString("title", title);
        fullStoryFragment.setArguments(args);
        fullStoryFragment.show(((android.support.v7.app.AppCompatActivity) getActivity()).getSupportFragmentManager(), getActivity().getString(R.string.story));
    }

}
