/*
 * Read-only Gson model of profile data: image address, tagline, description, follower and story
 * counts and following_from, all as strings.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfileResponse {

    /**
     * The profile arrives as a list, so callers read an entry by index and must handle an empty or
     * null list before doing so.
     */
    @SerializedName("profile")
    private ArrayList<ProfileData> profile;

    public ArrayList<ProfileData> getProfile() {
        return profile;
    }

    public class ProfileData {

        @SerializedName("user_image_url")
        private String userImageUrl;
        /**
         * Counts stay strings as sent, so any arithmetic on them needs parsing first.
         */
        @SerializedName("user_followers")
        private String followers;
        @SerializedName("user_tagline")
        private String tagline;
        @SerializedName("user_desc")
        private String description;
        @SerializedName("user_stories")
        private String stories;
        @SerializedName("following_from")
        private String followingFrom;

        public String getFollowingFrom() {
            return followingFrom;
        }

        public String getStories() {
            return stories;
        }

        public String getUserImageUrl() {
            return userImageUrl;
        }

        public String getFollowers() {
            return followers;
        }

        public String getTagline() {
            return tagline;
        }

        public String getDescription() {
            return description;
        }
    }
}
