package com.oblevia.database.session;

/**
 * Mutable holder for the signed-in user's identity and session credentials. Nothing is validated
 * on set, and every field can be overwritten independently.
 */
public class UserSession {
    /**
     * userId defaults to 0 and stays there until setUserId is called.
     */
    private long userId;
    private String name;

    private String email;
    private String imageUrl;

    private String token;
    /**
     * expiresAt is stored as given, with no unit or clock applied here, so writers and readers
     * must agree on one.
     */
    private long expiresAt;
    private String sessionKey;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
