/*
 * Gson model of a list of comments, each with its text, author, author image and posting time, all
 * kept as strings.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommentsResponse {

    @SerializedName("comments")
    private ArrayList<Comment> comments;

    /**
     * Returns the list itself rather than a copy, so changes made through it are seen by every
     * holder; null if the comments key is absent.
     */
    public ArrayList<Comment> getComments() {
        return comments;
    }

    public class Comment {

        @SerializedName("comment")
        private String text;
        @SerializedName("comment_by")
        private String author;
        @SerializedName("user_image")
        private String userImage;
        @SerializedName("posted_at")
        private String postedAt;

        public String getUserImage() {
            return userImage;
        }

        public String getText() {
            return text;
        }

        public String getAuthor() {
            return author;
        }

        public String getPostedAt() {
            return postedAt;
        }
    }
}
