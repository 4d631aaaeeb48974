package com.google.firebase.analytics;

import android.content.Context;

/** Stand-in for Firebase Analytics: an analytics service is not rebuilt, so nothing is sent. */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    public void setMinimumSessionDuration(long milliseconds) {
    }

    public void setUserProperty(String name, String value) {
    }
}
