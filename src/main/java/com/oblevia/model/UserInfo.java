/*
 * Read-only Gson model of a user's id, name, session id, email and abbv value, all as strings; any
 * key absent from the JSON leaves its getter returning null.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("name")
    private String name;
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("email")
    private String email;
    @SerializedName("abbv")
    private String abbreviation;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}
