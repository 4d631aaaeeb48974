/*
 * Gson model of who liked an item: for each like, the user's name, image and time, all as strings.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LikesResponse {

    /**
     * This is null, not empty, when the likes key is absent from the JSON.
     */
    @SerializedName("likes")
    private ArrayList<LikedBy> likes;

    public ArrayList<LikedBy> getLikes() {
        return likes;
    }

    public class LikedBy {

        @SerializedName("liked_by")
        private String likedBy;
        @SerializedName("user_image")
        private String userImage;
        @SerializedName("liked_at")
        private String likedAt;

        public String getUserImage() {
            return userImage;
        }

        public String getLikedAt() {
            return likedAt;
        }

        public String getLikedBy() {
            return likedBy;
        }
    }
}
