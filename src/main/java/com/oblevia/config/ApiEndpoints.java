/*
 * Holds server endpoint addresses as constants, each built once at class load by appending one
 * path segment to a shared base address with concat.
 */
package com.oblevia.config;

public class ApiEndpoints {

    public static final String followUrl = "https://stories.example/v1/".concat("follow");
    public static final String storiesFilterUrl = "https://stories.example/v1/".concat("stories_filter");
    public static final String profileUpdateUrl = "https://stories.example/v1/".concat("profile_update");
    public static final String updateUrl = "https://stories.example/v1/".concat("update");
    public static final String updateStoryUrl = "https://stories.example/v1/".concat("update_story");

}
