/*
 * Lets the user narrow the story feed by category, or reset it, inside a dialog, and hands the
 * result to the fragment set as its target. onCreateView builds the view and disables both
 * buttons, and the first onResume requests the category list and fills the date spinner. Every
 * network answer, for categories and for stories, comes back through onSuccess or onFailure on
 * this same object. Those two methods fill the category spinner, re-enable buttons, or pass a
 * non-empty story list on and close the dialog. Click and selection listeners are attached only
 * between onStart and onStop.
 */
package com.oblevia.views.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.oblevia.R;
import com.oblevia.adapters.ModelArrayAdapter;
import com.oblevia.adapters.StringArrayAdapter;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.callbacks.ValueCallback;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.model.CategoryResponse;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.StoriesResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public class FilterDialogFragment extends DialogFragment
        implements
            View.OnClickListener,
            AdapterView.OnItemSelectedListener,
            ResultCallback {

    /**
     * Inflated in onCreateView; every view field is looked up from it in bindViews, so that pair
     * must run before any listener or callback touches those fields.
     */
    private View rootView;
    private List<String> dateOptions;
    private Spinner categorySpinner;
    private Spinner dateSpinner;
    private String categoryFilter;
    private String dateFilter;
    /**
     * Set from the target fragment in onCreate; it receives a two-item list made of the stories
     * response and the chosen category id.
     */
    private ValueCallback filterCallback;
    private ResultCallback storiesListener;
    /**
     * Null until the category request succeeds; the filter click and the stories branch of
     * onSuccess read the selected category through it.
     */
    private CategoryResponse categoryData;
    private ImageView loadingDots;
    private ButtonComponent filterButton;
    /**
     * Keeps onResume from fetching categories and adding the two date labels again each time the
     * dialog resumes.
     */
    private boolean initialized = false;
    private ButtonComponent resetButton;

    public void bindViews() {
        categorySpinner = (Spinner) rootView.findViewById(R.id.filter_category);
        dateSpinner = (Spinner) rootView.findViewById(R.id.filter_date);
        filterButton = (ButtonComponent) rootView.findViewById(R.id.filter_btn);
        resetButton = (ButtonComponent) rootView.findViewById(R.id.reset_btn);
        // Every HTTP task here reports to this fragment, so category and story answers share
        // onSuccess and onFailure and are told apart by their type.
        storiesListener = this;
        loadingDots = (ImageView) rootView.findViewById(R.id.filter_loading_dots);
        dateOptions = new ArrayList<String>();
    }

    @Override
    public void onSuccess(Object success) {
        // An answer that comes after the dialog was closed is dropped.
        if (!ObjectUtils.isNotNull(getActivity())) {
            return;
        }
        // check if response related to category
        if (success instanceof CategoryResponse && ObjectUtils.isNotNull(success)) {

            categoryData = (CategoryResponse) success;
            ModelArrayAdapter modelArrayAdapter = new ModelArrayAdapter(getActivity(), R.layout.spinner_item, categoryData.getCategories());
            loadingDots.setVisibility(View.GONE);
            setButtonsEnabled(true);
            categorySpinner.setAdapter(modelArrayAdapter);
        }
        // check if response related to stories
        if (success instanceof StoriesResponse) {
            if (((StoriesResponse) success).getStories().size() > 0) {

                List response = new ArrayList();
                response.add(success);
                // The reset path also lands here; while the categories are not loaded it passes
                // category 0, all of them.
                response.add(ObjectUtils.isNotNull(categoryData) ? categoryData.getCategories().get(categorySpinner.getSelectedItemPosition()).getId() : 0);
                // Example: with the spinner on a category whose id is 7, the callback gets
                // [response, 7]; after a reset with no categories loaded it gets [response, 0].
                filterCallback.onResult(response);
                loadingDots.setVisibility(View.GONE);

                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }

            } else {
                // An empty result keeps the dialog open and turns both buttons back on, so another
                // category can be tried.
                Toast.makeText(getActivity(), getString(R.string.no_story_under_category), Toast.LENGTH_SHORT).show();
                loadingDots.setVisibility(View.GONE);
                setButtonsEnabled(true);
            }
        }
    }

    public void registerListeners() {
        filterButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        dateSpinner.setOnItemSelectedListener(this);
        categorySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onFailure(Object failure) {
        if (!ObjectUtils.isNotNull(getActivity())) {
            return;
        }
        loadingDots.setVisibility(View.GONE);
        FailureResponse response = (FailureResponse) failure;
        setButtonsEnabled(true);
        // Filtering needs the categories, so its button stays off while they are not loaded.
        filterButton.setEnabled(ObjectUtils.isNotNull(categoryData));
        Toast.makeText(getActivity(), response.getFailure(), Toast.LENGTH_SHORT).show();
    }

    private void loadAllStories() {
        // Uses the same "<category>_0" form of id that the filter button builds, with category 0.
        new HttpRequestTask(getActivity(), "0_0", storiesListener, "get", ApiEndpoints.storiesUrl, "stories", true, true).execute();
    }

    private void setButtonsEnabled(boolean isEnabled) {
        filterButton.setEnabled(isEnabled);
        resetButton.setEnabled(isEnabled);
    }

    private void loadCategories() {
        new HttpRequestTask(getActivity(), "", storiesListener, "get", ApiEndpoints.categoryUrl, "categories", true, false).execute();
    }

    private void loadStories(String categoryId) {
        new HttpRequestTask(getActivity(), categoryId, storiesListener, "get", ApiEndpoints.storiesUrl, "stories", true, false).execute();
    }

    /**
     * Disables both buttons until the category list arrives. onSuccess and onFailure are the only
     * places that turn them back on; onFailure leaves filter off while no categories are loaded.
     */
    public void showLoadingDots() {
        Glide.with(getActivity()).asGif().load(R.drawable.three_dots_loading).into(loadingDots);
        setButtonsEnabled(false);
    }

    public void unregisterListeners() {
        filterButton.setOnClickListener(null);
        resetButton.setOnClickListener(null);
        dateSpinner.setOnItemSelectedListener(null);
        categorySpinner.setOnItemSelectedListener(null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.filter_btn) {
            setButtonsEnabled(false);
            loadingDots.setVisibility(View.VISIBLE);
            // Example: a selected category with id 7 sends the id "7_0"; categoryData must already
            // hold the categories for this lookup to work.
            loadStories(categoryData.getCategories().get(categorySpinner.getSelectedItemPosition()).getId() + "_0");
            AnalyticsLogger.logContentSelected("filter_stories_btn_clicked",
                    "filter_stories_btn_clicked", null);
        }
        if (view.getId() == R.id.reset_btn) {
            // Both buttons stay off until onSuccess or onFailure answers the reset request; unlike
            // the filter path, the loading dots are not shown.
            setButtonsEnabled(false);
            loadAllStories();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment must implement ValueCallback, or this cast throws; a null target
        // leaves the callback null.
        filterCallback = (ValueCallback) getTargetFragment();
        AnalyticsLogger.logContentSelected("filter_dialog_screen_opened", "filter_dialog_opened", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_filter_dialog, null, false);
        bindViews();
        // Runs before onResume sends the category request, so no button can be pressed while
        // categoryData is still null.
        showLoadingDots();
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.filter_category) {
            // Holds the label of the chosen category; the request itself uses the spinner position
            // instead.
            categoryFilter = parent.getSelectedItem().toString();
        }
        if (parent.getId() == R.id.filter_date) {
            dateFilter = parent.getSelectedItem().toString();
            // The visible date labels are turned into the sort strings desc or asc; any other
            // label is kept as it is.
            if (dateFilter.equals(getString(R.string.newer))) {
                dateFilter = getString(R.string.desc);
            } else if (dateFilter.equals(getString(R.string.older))) {
                dateFilter = getString(R.string.asc);
            } else return;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!initialized) {
            loadCategories();
            populateDateSpinner();
        }

        initialized = true;
    }

    private void populateDateSpinner() {
        // Newer is added first, so it is the spinner's initial choice.
        dateOptions.add(getString(R.string.newer));
        dateOptions.add(getString(R.string.older));
        StringArrayAdapter stringArrayAdapter = new StringArrayAdapter(getActivity(), R.layout.spinner_item, dateOptions);
        dateSpinner.setAdapter(stringArrayAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached on each start and removed on each stop, so nothing fires while
        // the dialog is not visible.
        registerListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }

}
