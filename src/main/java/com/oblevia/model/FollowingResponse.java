/*
 * Gson model of followed users; each entry carries a name, tagline, thumbnail and the two user
 * references user_to and following_from, all as strings.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FollowingResponse {

    // The JSON key is the field's compiled name.
    @SerializedName("a")
    private ArrayList<FollowingUser> following;

    /**
     * Returns the list parsed from the key a; it is null when the JSON has no such key.
     */
    public ArrayList<FollowingUser> getFollowing() {
        return following;
    }

    public class FollowingUser {

        @SerializedName("thumbnails")
        private String thumbnails;
        @SerializedName("user_to")
        private String userTo;
        @SerializedName("following_from")
        private String followingFrom;
        @SerializedName("name")
        private String name;
        @SerializedName("user_tagline")
        private String tagline;

        public String getThumbnails() {
            return thumbnails;
        }

        public String getTagline() {
            return tagline;
        }

        public String getUserTo() {
            return userTo;
        }

        public String getFollowingFrom() {
            return followingFrom;
        }

        public String getName() {
            return name;
        }
    }
}
