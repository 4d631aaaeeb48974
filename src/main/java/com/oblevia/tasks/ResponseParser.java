/*
 * Turns a JSON reply body into a model object chosen by a response-type string. parse walks a
 * chain of case-insensitive comparisons, takes the first match, deserializes with a new Gson
 * instance and keeps the result in a field until clear is called; a type with no match returns
 * null. Both request classes call it only for status 200.
 */
package com.oblevia.tasks;

import com.google.gson.GsonBuilder;
import com.oblevia.config.ApiEndpoints;
import com.oblevia.model.AppInfo;
import com.oblevia.model.CategoryResponse;
import com.oblevia.model.CommentsResponse;
import com.oblevia.model.EmptyModel;
import com.oblevia.model.FollowingResponse;
import com.oblevia.model.LikesResponse;
import com.oblevia.model.ProfileResponse;
import com.oblevia.model.RecordedResponse;
import com.oblevia.model.StatusResponse;
import com.oblevia.model.StoriesResponse;
import com.oblevia.model.StoryInfo;
import com.oblevia.model.SuccessResponse;
import com.oblevia.model.UserInfo;

public class ResponseParser {


    /**
     * Holds the last successful parse; an unmatched type returns null without touching it.
     */
    private Object parsedResult;

    public Object parse(String serverResponse, String responseType) {

        // responseType must not be null, since equalsIgnoreCase is called on it. Matching ignores
        // case, so "SignUp" or "SIGNUP" also selects this branch.
        if (responseType.equalsIgnoreCase("signup")) {

            // fromJson throws on malformed JSON; the exception goes back to the caller, which
            // HttpRequestTask turns into a failure result and SessionRequest into null.
            parsedResult = new GsonBuilder().create().fromJson(serverResponse, SuccessResponse.class);

        } else if (responseType.equalsIgnoreCase("signin")) {

            // A sign-in reply is read as UserInfo, unlike sign-up, which gives SuccessResponse.
            parsedResult = new GsonBuilder().create().fromJson(serverResponse, UserInfo.class);

        } else if (responseType.equalsIgnoreCase("stories")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StoriesResponse.class);

        } else if (responseType.equalsIgnoreCase(ApiEndpoints.storiesFilterUrl)){

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StoriesResponse.class);

        } else if (responseType.equalsIgnoreCase("my_stories")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StoriesResponse.class);

        } else if (responseType.equalsIgnoreCase("new_like")) {

            // Many action keys share StatusResponse, so callers of these types get the same model
            // back.
            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("new_comment")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("about")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, AppInfo.class);

        } else if (responseType.equalsIgnoreCase("logout")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("categories")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, CategoryResponse.class);

        } else if (responseType.equalsIgnoreCase("new_story")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("unfollow")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase(ApiEndpoints.followUrl)) {

            // Like the other URL-keyed branches, this one needs the followUrl constant itself as
            // the type.
            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("followers")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, FollowingResponse.class);

        } else if (responseType.equalsIgnoreCase("comment")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, CommentsResponse.class);

        } else if (responseType.equalsIgnoreCase("like")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, LikesResponse.class);

        } else if (responseType.equalsIgnoreCase("profile")) {

            // "profile" and "user_profile" both give ProfileResponse.
            parsedResult = new GsonBuilder().create().fromJson(serverResponse, ProfileResponse.class);

        } else if (responseType.equalsIgnoreCase("user_profile")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, ProfileResponse.class);

        } else if (responseType.equalsIgnoreCase(ApiEndpoints.updateUrl)) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase(ApiEndpoints.profileUpdateUrl)) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("validate")) {

            // validate replies are read as EmptyModel.
            parsedResult = new GsonBuilder().create().fromJson(serverResponse, EmptyModel.class);

        } else if (responseType.equalsIgnoreCase("change")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("device_reg")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("delete_story")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase(ApiEndpoints.updateStoryUrl)) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("check")){

            parsedResult = new GsonBuilder().create().fromJson(serverResponse,StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("reset")){

            parsedResult = new GsonBuilder().create().fromJson(serverResponse,StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("feedback")) {

            // feedback uses RecordedResponse, not StatusResponse.
            parsedResult = new GsonBuilder().create().fromJson(serverResponse, RecordedResponse.class);

        } else if (responseType.equalsIgnoreCase("profile_image")) {

            parsedResult = new GsonBuilder().create().fromJson(serverResponse, StatusResponse.class);

        } else if (responseType.equalsIgnoreCase("most_liked")){

            // most_liked yields a single StoryInfo, not a StoriesResponse list.
            parsedResult = new GsonBuilder().create().fromJson(serverResponse,StoryInfo.class);

        } else {

            // Unknown response types are not parsed
            return null;

        }

        // Reached only from a matching branch; the value is both returned and kept in
        // parsedResult.
        return parsedResult;

    }

    /**
     * Drops the stored result; HttpRequestTask calls this right after parse.
     */
    public void clear() {
        parsedResult = null;
    }

}
