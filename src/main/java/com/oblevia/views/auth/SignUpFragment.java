/*
 * Registration screen with six fields, checked locally before a sign-up post. The fragment is its
 * own ResultCallback, so availability replies (StatusResponse) and the sign-up reply
 * (SuccessResponse) both arrive at onSuccess, which tells them apart by type. A SuccessResponse
 * shows its message, clears the form and swaps this fragment for SignInFragment. onStart attaches
 * the click, focus and text listeners, the App connectivity callback and, on Android N and later,
 * a connectivity receiver, and onStop releases them. initViews and configureToolbar run from
 * onCreateView. A lost connection shows a non-cancelable dialog that onConnected dismisses.
 */
package com.oblevia.views.auth;

import android.app.Fragment;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import okhttp3.FormBody;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.oblevia.R;
import com.oblevia.app.App;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.components.custom.EditTextComponent;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.util.EmailValidator;
import com.oblevia.util.FragmentNavigator;
import com.oblevia.util.LogUtils;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.listener.PageChangeListener;
import com.oblevia.config.FeatureFlags;
import com.oblevia.model.FailureResponse;
import com.oblevia.model.StatusResponse;
import com.oblevia.model.SuccessResponse;
import com.oblevia.recievers.ConnectionListener;
import com.oblevia.views.dialogs.NetworkLostDialogFragment;

/**
 * Registration screen. The email and user id fields are checked against the server as they are
 * typed; the results set emailAvailable and userIdAvailable, and those flags, together with the
 * local checks in onClick, gate the sign-up request.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,
        ResultCallback, PageChangeListener {

    private Toolbar toolbar;
    private View rootView;
    private CoordinatorLayout signUpContainer;
    private EditTextComponent userIdField;
    private EditTextComponent emailField;
    private EditTextComponent nameField;
    private EditTextComponent lastNameField;
    private EditTextComponent passwordField;
    private EditTextComponent confirmPasswordField;
    private Button signUpButton;
    /**
     * Each holds the availability reply for the value its field holds; both must be free.
     */
    private boolean emailAvailable = false;
    private boolean userIdAvailable = false;
    /**
     * The query ("email_..." or "user_id_...") that the availability reply being handled was
     * asked for.
     */
    private String checkedQuery;
    /**
     * Kept in fields so removeListeners can remove the exact watcher instances; setListeners makes
     * new ones on every onStart.
     */
    private TextWatcher emailWatcher, userIdWatcher;
    private ResultCallback apiCallback;
    private PageChangeListener networkCallback;
    private NetworkLostDialogFragment networkLostDialog;
    private ConnectionListener connectionListener;

    private void checkAvailability(final String query) {
        // The query has the form lowercased field label, underscore, trimmed value, and is sent as
        // the "other" form parameter.
        FormBody requestParams = new FormBody.Builder()
                .add("other", query)
                .build();
        // This request is built without the activity, unlike sign-in and sign-up. Its reply is
        // handed on with the query it answers.
        new HttpRequestTask(requestParams, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // Set only on success, right before forwarding, so onSuccess compares the field
                // text against the query this reply answers.
                checkedQuery = query;
                apiCallback.onSuccess(object);
            }

            @Override
            public void onFailure(Object object) {
                // Failures are forwarded without touching checkedQuery and end up as a snackbar in
                // onFailure.
                apiCallback.onFailure(object);
            }
        }, "post", ApiEndpoints.checkUrl, "check", false, false).execute();
    }

    private void signUp() {
        String name, lastName, email, password, userId;
        // All five values are trimmed before sending; the confirm field is not sent, having
        // already been matched in onClick.
        name = nameField.getText().toString().trim();
        lastName = lastNameField.getText().toString().trim();
        email = emailField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        userId = userIdField.getText().toString().trim();

        FormBody requestParams = new FormBody.Builder()
                .add("name", name)
                .add("last_name", lastName)
                .add("email", email)
                .add("pass", password)
                .add("user_id", userId)
                .build();
        // The reply reaches onSuccess as a SuccessResponse or onFailure as a FailureResponse
        // through apiCallback.
        new HttpRequestTask(getActivity(), requestParams, apiCallback,
                "post", ApiEndpoints.signUpUrl, "signup", false).execute();
    }

    private void openSignIn() {
        FragmentNavigator.replaceFragment(R.id.fragment_container, new SignInFragment(),
                getActivity().getFragmentManager());
    }

    private void clearForm() {
        // Clearing the email and user id fields fires their watchers while they are attached. At
        // length 0 no availability request is sent, and the icons are cleared. The two
        // availability flags are not changed here.
        confirmPasswordField.setText("");
        passwordField.setText("");
        userIdField.setText("");
        nameField.setText("");
        lastNameField.setText("");
        emailField.setText("");
        // Puts the cursor back in the first field of the form.
        userIdField.requestFocus();
        emailField.setError(null, null);
        userIdField.setError(null, null);
    }

    public void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.appbar);
        signUpContainer = (CoordinatorLayout) rootView.findViewById(R.id.signUpContainer);
        userIdField = (EditTextComponent) rootView.findViewById(R.id.register_screen_userid);
        emailField = (EditTextComponent) rootView.findViewById(R.id.register_screen_email);
        nameField = (EditTextComponent) rootView.findViewById(R.id.register_screen_name);
        lastNameField = (EditTextComponent) rootView.findViewById(R.id.register_screen_last_name);
        passwordField = (EditTextComponent) rootView.findViewById(R.id.register_screen_password);
        confirmPasswordField = (EditTextComponent) rootView.findViewById(R.id.register_screen_confirm_password);
        signUpButton = (Button) rootView.findViewById(R.id.register_screen_sign_up_btn);
        networkCallback = this;
        connectionListener = new ConnectionListener();
        apiCallback = this;
    }

    @Override
    public void onConnected(int status) {
        if (ObjectUtils.isNotNull(networkLostDialog)) {
            networkLostDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(Object object) {
        // A null reply is ignored.
        if (ObjectUtils.isNotNull(object)) {

            if (object instanceof SuccessResponse) {
                SuccessResponse successResponse = (SuccessResponse) object;
                Toast.makeText(getActivity(), successResponse.getSuccess(), Toast.LENGTH_SHORT).show();
                clearForm();
                // After a successful registration the user is sent to sign-in, not straight into
                // the app.
                FragmentNavigator.replaceFragment(R.id.fragment_container, new SignInFragment(),
                        getActivity().getFragmentManager());
            } else if (object instanceof StatusResponse) {
                // The reply is applied to the field it was asked for, and only while that field
                // still holds the value asked about; a reply for an older value is dropped.
                StatusResponse status = (StatusResponse) object;
                Drawable icon;
                if (checkedQuery.equals(getString(R.string.email).toLowerCase() + "_" + emailField.getText().toString().trim())) {
                    // An empty success string is treated as free (check icon, flag true), and any
                    // other text as taken (cross icon, flag false).
                    if (status.getSuccess().length() == 0) {
                        icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_done_teal_300_18dp, null);
                        // The icon is given its intrinsic size as bounds before being passed to
                        // setError, which draws it at the bounds it already has.
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        // An empty field clears the icon instead of showing it.
                        if (emailField.getText().toString().length() == 0) {
                            emailField.setError("", null);
                        } else {
                            emailField.setError("", icon);
                        }
                        emailAvailable = true;
                    } else {
                        icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear_white_18px, null);
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        if (emailField.getText().toString().length() == 0) {
                            emailField.setError("", null);
                        } else {
                            emailField.setError("", icon);
                        }
                        emailAvailable = false;
                    }
                } else if (checkedQuery.equals(getString(R.string.user_id).toLowerCase() + "_" + userIdField.getText().toString().trim())) {
                    LogUtils.logError("success len: ", "" + status.getSuccess().length());
                    if (status.getSuccess().length() == 0) {
                        // Unlike the email branch, the icon is shown without an empty-field check.
                        // The user id watcher only sends a request while the field has text.
                        icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_done_teal_300_18dp, null);
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        userIdField.setError("", icon);
                        userIdAvailable = true;
                    } else {
                        icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear_white_18px, null);
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        userIdField.setError("", icon);
                        userIdAvailable = false;
                    }
                }
            }
        }
    }

    /**
     * The text watchers are added on every onStart and removed again in removeListeners.
     */
    public void setListeners() {
        signUpButton.setOnClickListener(this);
        emailField.setOnFocusChangeListener(this);
        userIdField.setOnFocusChangeListener(this);

        // The watcher is stored as it is added so the same instance can be removed in
        // removeListeners.
        emailField.addTextChangedListener(emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.logError("beforeTextChanged", "called");
                // The text here is still the text before the edit, so this clears the icon when
                // typing starts in an empty field.
                if (emailField.getText().length() == 0) {
                    emailField.setError(null, null);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.logError("onTextChanged", "called");
                // Fires on every keystroke, so each character typed sends one request. Email and
                // user id below are both trimmed.
                if (emailField.getText().length() > 0) {
                    String tag = getString(R.string.email).toLowerCase();
                    String query = emailField.getText().toString().trim();
                    checkAvailability(tag + "_" + query);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.logError("afterTextChanged", "called");
                // Runs after the edit, so deleting the last character clears the icon without
                // sending a request; emailAvailable keeps its last value.
                if (emailField.getText().length() == 0) {
                    emailField.setError(null, null);
                }
            }
        });

        userIdField.addTextChangedListener(userIdWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.logError("beforeTextChanged", s.toString());
                if (userIdField.getText().length() == 0) {
                    userIdField.setError(null, null);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.logError("onTextChanged", s.toString());
                if (userIdField.getText().length() > 0) {
                    String tag = getString(R.string.user_id).toLowerCase();
                    // Reads the new text from s instead of the field; both hold the same value at
                    // this point.
                    String query = s.toString().trim();
                    checkAvailability(tag + "_" + query);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.logError("afterTextChanged", s.toString());
                if (userIdField.getText().length() == 0) {
                    userIdField.setError(null, null);
                }
            }
        });
    }

    /**
     * A null failure is ignored. Otherwise it is expected to be a FailureResponse, whether it came
     * from an availability check or from sign-up.
     */
    @Override
    public void onFailure(Object object) {
        if (ObjectUtils.isNotNull(object)) {
            FailureResponse failureResponse = (FailureResponse) object;
            Snackbar snackbar = Snackbar.make(signUpContainer, failureResponse.getFailure(), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * Run from onCreateView and again on every onResume, so the activity's action bar is pointed
     * back at this toolbar each time the fragment returns.
     */
    public void configureToolbar() {
        toolbar.setBackgroundResource(R.color.colorPrimaryDark);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // setSupportActionBar puts its own navigation listener on the toolbar, so this one is set
        // after it.
        toolbar.setNavigationOnClickListener(this);
        toolbar.setTitle(getString(R.string.sign_up));
    }

    @Override
    public void onConnecting(int status) {

    }

    @Override
    public void onDisconnected(int status) {
        if (!ObjectUtils.isNotNull(networkLostDialog)) {
            networkLostDialog = new NetworkLostDialogFragment();
        }
        if (!networkLostDialog.isVisible()) {
            networkLostDialog.setCancelable(false);
            networkLostDialog.show(getActivity().getFragmentManager(), null);
        }

    }

    /**
     * Click and focus listeners and the text watchers are removed here; the toolbar navigation
     * listener stays attached.
     */
    public void removeListeners() {
        signUpButton.setOnClickListener(null);
        emailField.setOnFocusChangeListener(null);
        userIdField.setOnFocusChangeListener(null);
        emailField.removeTextChangedListener(emailWatcher);
        userIdField.removeTextChangedListener(userIdWatcher);
    }

    @Override
    public void onClick(View v) {
        // The toolbar's navigation button sits directly in the toolbar.
        if (v.getParent() == toolbar) {
            openSignIn();
        } else if (v.getId() == R.id.register_screen_sign_up_btn) {
            String name, lastName, email, password, confirmPassword, userId;

            userId = userIdField.getText().toString().trim();
            name = nameField.getText().toString().trim();
            lastName = lastNameField.getText().toString().trim();
            password = passwordField.getText().toString().trim();
            confirmPassword = confirmPasswordField.getText().toString().trim();
            email = emailField.getText().toString().trim();

            // Checks run in order and stop at the first failure. The user id needs at least 6
            // characters, because "abcde" (5) fails the <= 5 test. The name and last name need 3
            // each, so "Al" fails. The password needs at least 6 characters.
            if (userId.isEmpty()) {
                Snackbar.make(signUpContainer, getString(R.string.empty_user_id), Snackbar.LENGTH_SHORT).show();
            } else if (userId.length() <= 5) {
                Snackbar.make(signUpContainer, getString(R.string.user_id_minimum_length), Snackbar.LENGTH_SHORT).show();
            } else if (email.isEmpty()) {
                Snackbar.make(signUpContainer, getString(R.string.empty_email), Snackbar.LENGTH_SHORT).show();
            } else if (!EmailValidator.isValidEmail(email)) {
                Snackbar.make(signUpContainer, getString(R.string.incorrect_email), Snackbar.LENGTH_SHORT).show();
            } else if (name.isEmpty()) {
                Snackbar.make(signUpContainer, getString(R.string.empty_name), Snackbar.LENGTH_SHORT).show();
            } else if (lastName.isEmpty()) {
                Snackbar.make(signUpContainer, getString(R.string.empty_last_name), Snackbar.LENGTH_SHORT).show();
            } else if (name.length() < 3 || lastName.length() < 3) {
                Snackbar.make(signUpContainer, getString(R.string.name_minimum_length), Snackbar.LENGTH_SHORT).show();
            } else if (password.isEmpty()) {
                Snackbar.make(signUpContainer, getString(R.string.empty_password), Snackbar.LENGTH_SHORT).show();
            } else if (password.length() < 6) {
                Snackbar.make(signUpContainer, getString(R.string.password_minimum_length), Snackbar.LENGTH_SHORT).show();
            } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                Snackbar.make(signUpContainer, getString(R.string.password_not_match), Snackbar.LENGTH_SHORT).show();
            } else {
                // Local checks passing is not enough; the availability replies must also have
                // reported both the email and the user id as free.
                if (emailAvailable && userIdAvailable) {

                    // Starts the request and moves on; its outcome arrives later at onSuccess or
                    // onFailure.
                    signUp();
                    FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                    // Loads the defaults from the remote_config XML resource into the shared
                    // FirebaseRemoteConfig instance.
                    firebaseRemoteConfig.setDefaults(R.xml.remote_config);
                    AnalyticsLogger.logContentSelected("sign_up_btn_clicked",
                            "sign_up_btn", null);

                } else
                    Snackbar.make(signUpContainer, getString(R.string.validate_errors),
                            Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset to false each time this fragment is created.
        FeatureFlags.debugMode = false;
        AnalyticsLogger.logContentSelected("sign_up_screen_opened",
                "sign_up_screen", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_sign_up, null, false);
        initViews();
        configureToolbar();

        return rootView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs when focus is gained or lost, and clears the icon of either field whenever that
        // field is empty.
        if (v.getId() == R.id.register_screen_email) {
            if (emailField.getText().toString().length() == 0) {
                emailField.setError(null, null);
            }
        }
        if (v.getId() == R.id.register_screen_userid) {
            if (userIdField.getText().toString().length() == 0) {
                userIdField.setError(null, null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        configureToolbar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Callback and receiver are registered in onStart and released in onStop, so a pause
        // followed by a resume does not register the receiver a second time.
        App.setConnectionCallback(networkCallback);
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
        // Uses the same version check as the register in onStart, so the receiver is only
        // unregistered where it was registered.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            getActivity().unregisterReceiver(connectionListener);
        }
        // Removes the watchers added in onStart, so the next onStart's new watchers do not pile up
        // on top of them.
        removeListeners();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
