/*
 * Sign-in screen. It checks the email and password fields, posts them to the sign-in endpoint
 * through HttpRequestTask, and on success stores the returned user details in SessionPrefs, then
 * opens HomeActivity and finishes the hosting activity. The fragment is its own request callback
 * and connectivity listener: initViews points apiCallback and connectionCallback at itself.
 * onStart hands the connectivity callback to App, registers a connectivity broadcast receiver on
 * Android N and later, and attaches click listeners; onStop undoes each of these. Because onStart
 * uses the views and listener objects, initViews (run from onCreateView) must come first.
 */
package com.oblevia.views.auth;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import okhttp3.FormBody;

import com.oblevia.R;
import com.oblevia.app.App;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.components.custom.EditTextComponent;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.FragmentNavigator;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.listener.PageChangeListener;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.UserInfo;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.recievers.ConnectionListener;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.dialogs.ForgotPasswordDialogFragment;
import com.oblevia.views.dialogs.NetworkLostDialogFragment;

public class SignInFragment extends Fragment implements View.OnClickListener, ResultCallback, PageChangeListener {

    private View rootView;
    private Button loginButton;
    private TextViewComponent forgotPasswordText;
    private TextViewComponent signUpText;
    private EditTextComponent emailField;
    private EditTextComponent passwordField;
    /**
     * Created in initViews and written only by onSuccess after a successful sign-in.
     */
    private SessionPrefs userSession;
    /**
     * Created on the first disconnect and reused after that, so onConnected can dismiss the same
     * instance that onDisconnected showed.
     */
    private NetworkLostDialogFragment networkLostDialog;
    private PageChangeListener connectionCallback;
    private ResultCallback apiCallback;
    private ConnectionListener connectionListener;


    private void signIn() {
        // Both values are trimmed, so leading or trailing spaces in the password are dropped
        // before sending; the reply reaches this fragment's onSuccess or onFailure through
        // apiCallback.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        FormBody requestParams = new FormBody.Builder()
                .add("user_email_id", email)
                .add("pass", password)
                .build();
        new HttpRequestTask(getActivity(), requestParams, apiCallback,
                "post", ApiEndpoints.signInUrl, "signin", false).execute();
    }

    private void openHome() {
        startActivity(new Intent(getActivity(), HomeActivity.class));
        // Finishing the activity keeps the back button in HomeActivity from returning to this
        // screen.
        getActivity().finish();
    }

    private void openSignUp() {
        // Swaps this fragment out of fragment_container for a fresh SignUpFragment.
        FragmentNavigator.replaceFragment(R.id.fragment_container, new SignUpFragment(),
                getActivity().getFragmentManager());
    }

    private void openForgotPassword() {
        ForgotPasswordDialogFragment forgotPasswordDialogFragment = new ForgotPasswordDialogFragment();
        forgotPasswordDialogFragment.show(getActivity().getFragmentManager(), null);
    }

    public void initViews() {
        // Needs rootView, so it is only valid after onCreateView has inflated the layout.
        loginButton = (Button) rootView.findViewById(R.id.login_screen_login_btn);
        emailField = (EditTextComponent) rootView.findViewById(R.id.login_screen_email_userid);
        passwordField = (EditTextComponent) rootView.findViewById(R.id.login_screen_password);
        forgotPasswordText = (TextViewComponent) rootView.findViewById(R.id.login_screen_forgot_password);
        signUpText = (TextViewComponent) rootView.findViewById(R.id.login_screen_signup);
        userSession = new SessionPrefs();
        apiCallback = this;
        connectionCallback = this;
        connectionListener = new ConnectionListener();
    }

    /**
     * Called when connectivity comes back; the dialog is dismissed only if it was created earlier
     * by onDisconnected.
     */
    @Override
    public void onConnected(int status) {
        if (ObjectUtils.isNotNull(networkLostDialog)) {
            networkLostDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(Object object) {
        // The cast expects the success payload of the "signin" request to be a UserInfo; any other
        // type throws ClassCastException before anything is saved.
        UserInfo userInfo = (UserInfo) object;
        userSession.setEmail(userInfo.getEmail());
        userSession.setName(userInfo.getName());
        userSession.setSession(userInfo.getSessionId());
        userSession.setUserId(userInfo.getUserId());
        userSession.setAbbreviation(userInfo.getAbbreviation());
        // All session values are written before navigation, so HomeActivity starts with them in
        // place.
        openHome();
    }

    public void setListeners() {
        loginButton.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
    }

    @Override
    public void onFailure(Object object) {
        // Expects a FailureResponse; its failure text is shown on rootView for a short time.
        FailureResponse failureResponse = (FailureResponse) object;
        Snackbar snackbar = Snackbar.make(rootView, failureResponse.getFailure(), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public void removeListeners() {
        loginButton.setOnClickListener(null);
        signUpText.setOnClickListener(null);
        forgotPasswordText.setOnClickListener(null);
    }

    @Override
    public void onConnecting(int status) {

    }

    @Override
    public void onDisconnected(int status) {
        if (!ObjectUtils.isNotNull(networkLostDialog)) {
            // Built only once, on the first disconnect.
            networkLostDialog = new NetworkLostDialogFragment();
        }
        // Skips the show call while the dialog is already on screen, so repeated disconnect events
        // do not stack dialogs.
        if (!networkLostDialog.isVisible()) {
            // Not cancelable, so the user cannot close it; onConnected is what dismisses it.
            networkLostDialog.setCancelable(false);
            networkLostDialog.show(getActivity().getFragmentManager(), null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_screen_signup) {
            openSignUp();
        } else if (v.getId() == R.id.login_screen_forgot_password) {
            openForgotPassword();
        } else if (v.getId() == R.id.login_screen_login_btn) {

            // Checks run in order and the first failure stops the request. For example, a password
            // of "  12345 " trims to "12345", length 5, and shows the minimum-length message
            // without sending anything.
            if (emailField.getText().toString().trim().isEmpty()) {
                Snackbar.make(v, getString(R.string.empty_user_email_id), Snackbar.LENGTH_SHORT).show();
            } else if (passwordField.getText().toString().trim().isEmpty()) {
                Snackbar.make(v, getString(R.string.empty_password), Snackbar.LENGTH_SHORT).show();
            } else if (passwordField.getText().toString().trim().length() < 6) {
                Snackbar.make(v, getString(R.string.password_minimum_length), Snackbar.LENGTH_SHORT).show();
            } else {
                AnalyticsLogger.logContentSelected("sign_in_btn_clicked",
                        "sign_in_btn", null);
                signIn();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logContentSelected("sign_in_screen_opened",
                "sign_in_screen", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent and is not attached here; the framework adds the
        // returned view to the container.
        rootView = inflater.inflate(R.layout.fragment_sign_in, null, false);
        initViews();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with updateConnectionCallback(null) in onStop, so App holds this fragment only
        // while it is started.
        App.setConnectionCallback(connectionCallback);
        // register network callback
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            IntentFilter networkFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(connectionListener, networkFilter);
        }
        setListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        App.updateConnectionCallback(null);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // This unregister sits behind the same version check as the register in onStart; the
            // two must stay matched.
            getActivity().unregisterReceiver(connectionListener);
        }
        // Detaching click listeners in onStop mirrors setListeners in onStart, so taps after stop
        // do not reach this fragment.
        removeListeners();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

}
