/*
 * Fetches the app's about details from the server each time the fragment starts and fills the
 * screen with them. onCreateView inflates the layout and calls initViews, which looks up the views
 * and stores this fragment as the request callback; both must happen before onStart hands that
 * callback to an HttpRequestTask in loadInfo. The reply comes back through onSuccess, which casts
 * it to AppInfo and binds it, or onFailure, which casts it to FailureResponse and shows its text
 * in a Snackbar on the root view. Each creation of the fragment logs one screen-opened analytics
 * event.
 */
package com.oblevia.views.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblevia.R;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.app.App;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.components.custom.TextViewBoldComponent;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.model.AppInfo;
import com.oblevia.model.FailureResponse;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows the app and owner details from the server, with the app's web pages as links.
 */
public class AboutFragment extends Fragment implements ResultCallback {

    private View rootView;
    private CircleImageView ownerImage;
    private TextViewBoldComponent subheadingView, ownerNameView;
    private TextViewComponent aboutView, linksView;
    /**
     * Holds this fragment once initViews has run; loadInfo passes it to the request task, so it is
     * null until the view has been created.
     */
    private ResultCallback callback;

    /**
     * Text fields are overwritten on every bind, but the owner image is loaded only when its URL
     * is non-null, so a null URL leaves whatever image the view already showed.
     */
    private void bindInfo(AppInfo info) {
        subheadingView.setText(info.getSubheading());
        aboutView.setText(info.getAboutApp());
        ownerNameView.setText(info.getOwnerName());
        if (info.getOwnerImageUrl() != null) {
            com.bumptech.glide.Glide.with(App.getContext()).asBitmap().load(info.getOwnerImageUrl()).into(ownerImage);
        }
        // One link per line; pages the server leaves out are skipped.
        StringBuilder links = new StringBuilder();
        // The seven pages are checked in this fixed order. For example, a website "a" and a
        // Twitter page "b" with all others null or empty build "a\nb\n".
        for (String page : new String[]{info.getWebsite(), info.getFacebookPage(), info.getTwitterPage(),
                info.getLinkedinPage(), info.getGooglePage(), info.getYoutubePage(), info.getTumblrPage()}) {
            if (ObjectUtils.isNotNull(page) && !page.isEmpty()) {
                links.append(page).append("\n");
            }
        }
        // Trimming drops the newline after the last link, so the example becomes "a\nb"; with no
        // links at all the view gets an empty string.
        linksView.setText(links.toString().trim());
    }

    private void loadInfo() {
        // A new task is built on every call because onStart calls this each time the screen
        // becomes visible again.
        HttpRequestTask task = new HttpRequestTask(getActivity(), "", callback, "get", ApiEndpoints.aboutUrl, "about", true, true);
        task.execute();
    }

    public void initViews() {
        callback = this;
        ownerImage = (CircleImageView) rootView.findViewById(R.id.about_owner_image);
        subheadingView = (TextViewBoldComponent) rootView.findViewById(R.id.about_subheading);
        aboutView = (TextViewComponent) rootView.findViewById(R.id.about_app);
        ownerNameView = (TextViewBoldComponent) rootView.findViewById(R.id.about_owner_name);
        linksView = (TextViewComponent) rootView.findViewById(R.id.about_links);
    }

    @Override
    public void onSuccess(Object result) {
        // A null result leaves the views as they were; a non-null one must be an AppInfo for the
        // cast to succeed.
        if (ObjectUtils.isNotNull(result)) {
            bindInfo((AppInfo) result);
        }
    }

    @Override
    public void onFailure(Object error) {
        if (ObjectUtils.isNotNull(error)) {
            FailureResponse errorResponse = (FailureResponse) error;
            // Needs rootView, which exists only after onCreateView, as the Snackbar's anchor.
            Snackbar.make(rootView, errorResponse.getFailure(), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logContentSelected("about_screen_opened", "about_screen", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the view returned below is the one the
        // framework attaches.
        rootView = inflater.inflate(R.layout.fragment_about, null, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so the details are fetched again whenever the
        // fragment comes back into view.
        loadInfo();
    }
}
