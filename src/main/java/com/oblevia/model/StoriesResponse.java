/*
 * Gson model of a page of stories. Each Story holds text fields for ids, title, full and short
 * text, author, category, time and thumbnails, two long counts, and string flags for following and
 * liking. Unlike the other models, it also has setters. Code holding a Story can therefore change
 * its title, text, counts and liked flag in place, and every list sharing that object sees the
 * change.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoriesResponse {

    @SerializedName("stories")
    private ArrayList<Story> stories;

    public ArrayList<Story> getStories() {
        return stories;
    }

    public class Story {

        @SerializedName("story_id")
        private String storyId;
        @SerializedName("title")
        private String title;
        @SerializedName("story")
        private String story;
        @SerializedName("short_story")
        private String shortStory;
        @SerializedName("posted_by")
        private String postedBy;

        /**
         * Parsed as a number, so a likes value of 12 becomes likeCount 12; a missing key leaves 0.
         */
        @SerializedName("likes")
        private long likeCount;
        @SerializedName("comments")
        private long commentCount;
        @SerializedName("category")
        private String category;
        @SerializedName("posted_at")
        private String postedAt;
        @SerializedName("name")
        private String name;
        @SerializedName("user_thumbs")
        private String userThumbs;
        /**
         * The following and liked flags are Strings, not booleans, so callers compare their text
         * rather than test them as booleans.
         */
        @SerializedName("isFollowing")
        private String following;
        @SerializedName("isLiked")
        private String liked;

        public String getFollowingStatus() {
            return following;
        }

        public void setCommentCount(long commentCount) {
            this.commentCount = commentCount;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setLikeCount(long likeCount) {
            this.likeCount = likeCount;
        }

        public void setLiked(String liked) {
            this.liked = liked;
        }

        /**
         * Despite the is prefix, this returns the stored String, which is null when isLiked was
         * absent and setLiked was never called.
         */
        public String isLiked() {
            return liked;
        }

        public void setStory(String story) {
            this.story = story;
        }

        public String getName() {
            return name;
        }

        public String getStoryId() {
            return storyId;
        }

        public String getStory() {
            return story;
        }

        public String getPostedBy() {
            return postedBy;
        }

        public String getCategory() {
            return category;
        }

        public String getPostedAt() {
            return postedAt;
        }

        public long getCommentCount() {
            return commentCount;
        }

        public long getLikeCount() {
            return likeCount;
        }

        public String getShortStory() {
            return shortStory;
        }

        public String getUserThumbs() {
            return userThumbs;
        }
    }
}
