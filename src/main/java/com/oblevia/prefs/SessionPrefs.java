/*
 * Stores the signed-in user's session, profile, token and app-state values in the private shared
 * preferences file named prefs, opened through the application context from App. Each setter
 * writes one key through a single editor created with the instance and commits at once, so the
 * value is on disk when the call returns. Each getter reads the same key straight from the
 * preferences. The services below read and write these keys, so a key string must match on both
 * sides.
 */
package com.oblevia.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblevia.app.App;

public class SessionPrefs {

    private SharedPreferences p;
    /**
     * One editor serves all setters of this instance; each setter puts then commits, so nothing
     * stays pending between calls.
     */
    private SharedPreferences.Editor editor;

    public SessionPrefs() {
        p = App.getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = p.edit();
    }

    public int getActivityCount() {
        // Returns 0 when no count has been stored or after clear removes it.
        return p.getInt("activity_count", 0);
    }

    public void setActivityCount(int count) {
        editor.putInt("activity_count", count);
        editor.commit();
    }

    public void setShowRatingDialog(String s) {
        editor.putString("show_rating_dialog", s);
        editor.commit();
    }

    public void setFetched(boolean res){
        editor.putBoolean("is_fetched", res);
        editor.commit();
    }

    public void setUpdateHighlights(String s) {
        editor.putString("update_highlights", s);
        editor.commit();
    }

    public void setIntro(boolean b) {
        editor.putBoolean("intro", b);
        editor.commit();
    }


    public boolean isFetched(){
        return p.getBoolean("is_fetched", false);
    }

    public String getShowRatingDialog(){
        // String getters here return null when the key is absent, for example after clear.
        return p.getString("show_rating_dialog", null);
    }

    public void setUpdateVer(String s) {
        editor.putString("update_ver", s);
        editor.commit();
    }

    public String getUpdateHighlights() {
        return p.getString("update_highlights", null);
    }

    public void setTokenStatus(String s) {
        editor.putString("token_status", s);
        editor.commit();
    }

    public String getUpdateVer() {
        return p.getString("update_ver", null);
    }

    public void setToken(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    public String getUpdate() {
        return p.getString("update", null);
    }

    public void setUserId(String s) {
        editor.putString("user_id", s);
        editor.commit();
    }

    public String getTokenStatus() {
        return p.getString("token_status", null);
    }

    public void setAbbreviation(String s) {
        // The abbreviation is kept under the key aabv, which clear and getAbbreviation use as
        // well.
        editor.putString("aabv", s);
        editor.commit();
    }

    public String getToken() {
        return p.getString("token", null);
    }

    public void setEmail(String s) {
        editor.putString("email", s);
        editor.commit();
    }

    public String getUserId() {
        return p.getString("user_id", null);
    }

    public void setName(String s) {
        editor.putString("name", s);
        editor.commit();
    }

    public String getAbbreviation() {
        return p.getString("aabv", null);
    }

    public void setSession(String s) {
        editor.putString("session", s);
        editor.commit();
    }

    public String getName() {
        return p.getString("name", null);
    }

    public void setWeeklyStory(String s) {
        editor.putString("weekly_story", s);
        editor.commit();
    }

    public String getSession() {
        return p.getString("session", null);
    }

    public boolean isIntro() {
        return p.getBoolean("intro", false);
    }

    /**
     * Removes the session, profile, token, story and counter keys in one commit; keys not listed,
     * such as intro, update_ver and update_highlights, keep their values across a logout.
     */
    public void clear() {
        editor.remove("session");
        editor.remove("user_id");
        editor.remove("name");
        editor.remove("email");
        editor.remove("session");
        editor.remove("show_rating_dialog");
        editor.remove("aabv");
        editor.remove("weekly_story");
        editor.remove("activity_count");
        editor.remove("is_fetched");
        editor.remove("story_count");
        editor.remove("token");
        editor.remove("token_status");
        editor.commit();
    }

    public String getWeeklyStory() {
        return p.getString("weekly_story", null);
    }
}
