/*
 * Sets up crash reporting, remote config, analytics and the Room database when the process starts,
 * then serves them to the rest of the app through static getters. appContext and analytics are set
 * only in onCreate, so getContext, getAnalytics and the lazy branch of getDatabase depend on
 * onCreate having run. The connection callback is one shared slot, and the last setter call wins.
 */
package com.oblevia.app;

import io.fabric.sdk.android.Fabric;

import android.arch.persistence.room.Room;
import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblevia.R;
import com.oblevia.database.DBInitializer;
import com.oblevia.listener.PageChangeListener;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.ObjectUtils;

/**
 * Holds process-wide singletons (database, analytics, session prefs, connection callback) set up
 * once in onCreate and read through static getters.
 */
public class App extends Application {

    private static DBInitializer database;

    /**
     * One listener slot for the whole process; the getter returns whatever was set last, or null
     * if nothing was.
     */
    private static PageChangeListener connectionCallback;

    private static Context appContext;

    private static FirebaseAnalytics analytics;

    private static SessionPrefs userSession;

    public static DBInitializer getDatabase() {

        // Builds the same "oblevia" database only when the field is null; it needs appContext, so
        // it relies on onCreate having run.
        if (!ObjectUtils.isNotNull(database)){
            database = Room.databaseBuilder(appContext,DBInitializer.class, "oblevia").build();
        }

        return database;

    }

    /**
     * Same effect as updateConnectionCallback; both just replace the stored listener.
     */
    public static void setConnectionCallback(PageChangeListener pageChangeListener) {

        connectionCallback = pageChangeListener;

    }

    public static Context getContext() {

        return appContext;

    }

    public static void updateConnectionCallback(PageChangeListener pageChangeListener) {

        connectionCallback = pageChangeListener;

    }

    public static PageChangeListener getConnectionCallback() {

        return connectionCallback;

    }

    public static FirebaseAnalytics getAnalytics(){

        return analytics;

    }

    public static SessionPrefs getUserSession(){

        // Created on the first call and returned on every later call.
        if (userSession==null){
            userSession = new SessionPrefs();
        }

        return userSession;

    }


    private void configureRemoteConfig() {

        com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setConfigSettings(new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build());

        // Defaults come from the XML resource; fetch() runs in the background and nothing here
        // waits for it.
        firebaseRemoteConfig.setDefaults(R.xml.remote_config);
        firebaseRemoteConfig.fetch();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new com.crashlytics.android.Crashlytics());

        appContext = getApplicationContext();

        configureRemoteConfig();

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // The value is in milliseconds, so a session needs 10 seconds of engagement before it
        // starts.
        analytics.setMinimumSessionDuration(10000);
        analytics.setAnalyticsCollectionEnabled(true);

        // Built eagerly, so getDatabase normally returns this instance; Room opens the file on
        // first use, not here.
        database = Room.databaseBuilder(appContext, DBInitializer.class, "oblevia").build();

    }

}
