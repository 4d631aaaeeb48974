package com.oblevia.database.session;

/**
 * Mutable holder for one row of the savedStories table, a story draft kept on the device. Nothing
 * is validated on set, and every field can be overwritten independently.
 */
public class UserSession {
    /**
     * userId defaults to 0 and stays there until setUserId is called.
     */
    private long userId;
    private String story;

    private String catId;
    private String title;

    private String authorId;
    /**
     * sid is the row id; 0 means the draft is not stored yet, so inserting it picks a new id.
     */
    private long sid;
    private String savedAt;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public void setSavedAt(String savedAt) {
        this.savedAt = savedAt;
    }

    public String getSavedAt() {
        return savedAt;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public long getSid() {
        return sid;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getStory() {
        return story;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCatId() {
        return catId;
    }

    public String getTitle() {
        return title;
    }
}
