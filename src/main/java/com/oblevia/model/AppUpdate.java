/*
 * Read-only Gson model of an update notice from the server: its type, title, version, message,
 * content, feature text and whether it is switched on.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

public class AppUpdate {

    @SerializedName("notification_type")
    private String notificationType;
    @SerializedName("features")
    private String features;
    @SerializedName("title")
    private String title;
    @SerializedName("version")
    private String version;
    @SerializedName("content")
    private String content;
    @SerializedName("message")
    private String message;
    /**
     * Maps the isEnabled key; if the key is absent, the field keeps its default of false.
     */
    @SerializedName("isEnabled")
    private boolean enabled;

    public String getMessage() {
        return message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getFeatures() {
        return features;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }
}
