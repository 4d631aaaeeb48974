/*
 * Read-only Gson model of a story summary: a fetched flag, the like count as text, the title, the
 * author's name and an image address.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

public class StoryInfo {

    /**
     * Stays false both when isFetched is false and when the key is absent.
     */
    @SerializedName("isFetched")
    private boolean fetched;
    @SerializedName("likes")
    private String likes;
    @SerializedName("title")
    private String title;
    @SerializedName("name")
    private String name;
    @SerializedName("user_image_url")
    private String userImageUrl;

    public boolean isFetched() {
        return fetched;
    }

    public String getLikes() {
        return likes;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }
}
