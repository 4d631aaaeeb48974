/*
 * Packs the id, the name and a fixed text content type into a bundle, then sets the id-name pair
 * as a user property.
 */
package com.oblevia.util.analytics;

import android.os.Bundle;

import com.oblevia.app.App;

public class AnalyticsLogger {

    public static void logContentSelected(String id, String name, String contentType) {
        Bundle contentInfo = new Bundle();
        contentInfo.putString("item_id", id);
        contentInfo.putString("item_name", name);
        contentInfo.putString("content_type", "text");
        App.getAnalytics().setUserProperty(id, name);
    }
}
