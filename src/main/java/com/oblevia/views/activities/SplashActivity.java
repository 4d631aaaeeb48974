/*
 * Decides where the app goes at launch. onCreate reads the notification route, starts a remote
 * config fetch and checks the last stored update version. When the fetch completes, it stores the
 * new version and, unless maintenance mode is on, waits two seconds before validating a stored
 * session over HTTP or opening sign-in. The validation result arrives through onSuccess or
 * onFailure, which open home or sign-in, and updateShown stops both once the update screen has
 * been launched. onStart registers connectivity callbacks and onStop removes them; a lost
 * connection shows a non-cancelable dialog, and reconnecting retries validation.
 */
package com.oblevia.views.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import okhttp3.FormBody;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.oblevia.R;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.app.App;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.listener.PageChangeListener;
import com.oblevia.tasks.HttpRequestTask;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.recievers.ConnectionListener;
import com.oblevia.util.LogUtils;
import com.oblevia.util.ObjectUtils;
import com.oblevia.views.dialogs.NetworkLostDialogFragment;

public class SplashActivity extends AppCompatActivity
        implements ResultCallback, PageChangeListener{

    private ConnectionListener connectionListener;
    private PageChangeListener appStateListener;
    private ResultCallback connectionCallback;
    private NetworkLostDialogFragment loadingDialog;
    private ImageView loadingDots;
    private SessionPrefs prefs;
    private RelativeLayout splashLayout;
    private String route;
    /**
     * Set once the update screen is launched; every later screen change checks it, so a second
     * screen is not opened over the update screen.
     */
    private boolean updateShown = false;

    private void fetchRemoteConfig(){

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A cache expiration of 0 seconds makes each launch ask the server rather than reuse an
        // earlier fetch. The listener is bound to this activity and runs on completion whether the
        // fetch succeeded or failed.
        firebaseRemoteConfig.fetch(0).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                firebaseRemoteConfig.activateFetched();
                SessionPrefs prefs = new SessionPrefs();
                // Stored for checkForUpdate on the next launch and for HomeActivity; this launch's
                // check has already run.
                prefs.setUpdateVer(firebaseRemoteConfig.getString("update_version"));
                if(!firebaseRemoteConfig.getBoolean("maintainence_mode")){

                    delayedNavigate();
                }
                else {

                    MaintenanceDialog dialog = new MaintenanceDialog();
                    dialog.setCancelable(false);
                    dialog.show(getFragmentManager(),null);
                }
            }
        });

    }

    private void delayedNavigate(){

        // After the 2000 ms delay, initViews has set the prefs field read here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(prefs.getSession()!=null){
                    validateSession();
                }else{
                    if(!updateShown) {
                        goToMain();
                    }
                }
            }
        },2000);
    }

    private void checkForUpdate(){

        SessionPrefs prefs = new SessionPrefs();

            // Runs after the fetch is started but before its callback, which cannot run until
            // onCreate returns, so the version compared is the one stored by an earlier launch.
            if(ObjectUtils.isNotNull(prefs.getUpdateVer())) {
                // Dots after the first are dropped, so "1.4.1" reads as 1.41; Double.valueOf still
                // throws NumberFormatException if the stored version is not numeric.
                double latestVersion = Double.valueOf(prefs.getUpdateVer().replaceAll("(?<=\\..{0,20})\\.", ""));
                LogUtils.logInfo(getClass().getName(),"Updated version: "+ latestVersion);
                // a published version above 1.3 sends the user to the update screen
                if (1.3 < latestVersion) {
                    updateShown = true;
                    Intent update = new Intent(SplashActivity.this, AppUpdateActivity.class);
                    finish();
                    startActivity(update);
                }
            }

    }

    private void validateSession(){

        // Uses the prefs field set in initViews; both values go as form fields to the validate
        // endpoint, and the answer returns through connectionCallback, that is onSuccess or
        // onFailure.
        FormBody params = new FormBody.Builder()
                .add("user_id", prefs.getUserId())
                .add("session_id", prefs.getSession())
                .build();
        new HttpRequestTask(params, connectionCallback, "post", ApiEndpoints.validateUrl, "validate", true, false).execute();
    }

    private void goToMain(){

        startActivity(new Intent(SplashActivity.this,MainActivity.class));
        finish();
    }

    private void goToHome(){

        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        LogUtils.logError(getClass().getName(),"launchHomeScreen "+route);
        if(route!=null){
            intent.putExtra("route",route);
        }
        startActivity(intent);
        finish();
    }

    private void showLoadingDots(){
        Glide.with(SplashActivity.this)
                .load(R.drawable.loading_bcoins)
                .into(loadingDots);
    }

    @Override
    public void onConnected(int status) {
        // Only retries validation, of a stored session, when a network-lost dialog was shown
        // earlier.
        if (ObjectUtils.isNotNull(loadingDialog)) {
            loadingDialog.dismiss();
            if (prefs.getSession() != null) validateSession();
        }
    }
    @Override
    public void onSuccess(Object result) {
      if(!updateShown) {
          goToHome();
      }
    }

    @Override
    public void onFailure(Object result) {
        if(!updateShown) {
            goToMain();
        }
    }

    @Override
    public void onConnecting(int status) {

    }

    @Override
    public void onDisconnected(int status) {

        // Shown on a connectivity change reported through App.setConnectionCallback.
        loadingDialog = new NetworkLostDialogFragment();
        loadingDialog.setCancelable(false);
        loadingDialog.show(getFragmentManager(), null);

    }

    public void initViews(){

        // This activity serves as both the connectivity listener and the HTTP result callback.
        appStateListener = this;
        connectionListener = new ConnectionListener();
        connectionCallback = this;
        prefs = new SessionPrefs();
        loadingDots = (ImageView) findViewById(R.id.splash_loading_dots);
        splashLayout = (RelativeLayout) findViewById(R.id.splash_layout);

    }

    public void registerConnectivityReceiver(){

        App.setConnectionCallback(appStateListener);
        // from API 24 the connectivity broadcast is only delivered to receivers registered at runtime
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void applyBackground(){

        // Reads the config active when onCreate runs, since the fetch started earlier has not
        // completed yet.
        splashLayout.setBackgroundColor(Color.parseColor(FirebaseRemoteConfig.getInstance().getString("splash_background")));
    }

    public void unregisterConnectivityReceiver(){

        // Clears the App callback, so connectivity changes while stopped do not reach this
        // activity.
        App.updateConnectionCallback(null);
        // Uses the same version check as registration, so unregisterReceiver only sees a
        // registered receiver; it throws IllegalArgumentException otherwise.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(connectionListener);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tapped push notification names the screen to open after home.
        route = getIntent().getStringExtra("route");
        fetchRemoteConfig();

       checkForUpdate();

        setContentView(R.layout.activity_splash);
        initViews();
        applyBackground();
        showLoadingDots();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        registerConnectivityReceiver();

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterConnectivityReceiver();

    }
}
