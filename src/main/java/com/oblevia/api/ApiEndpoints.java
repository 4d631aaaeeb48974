/*
 * Holds the server endpoint URLs as constants, each made by appending a path to one shared base
 * URL. Callers read them by name when building requests; nothing here sends or checks them.
 */
package com.oblevia.api;

/**
 * Interface fields are implicitly public, static and final. Because each value comes from a concat
 * call rather than a literal, none is a compile-time constant: each is set when the interface is
 * initialized, is not inlined into other classes, and cannot serve as a switch case label.
 */
public interface ApiEndpoints {

    /**
     * For example, signUpUrl is the base followed directly by "users/signup"; the base already
     * ends in a slash, so each path here starts without one.
     */
    String signUpUrl = "https://stories.example/v1/".concat("users/signup");
    String signInUrl = "https://stories.example/v1/".concat("users/signin");

    String storiesUrl = "https://stories.example/v1/".concat("stories");

    String aboutUrl = "https://stories.example/v1/".concat("about");
    String changeUrl = "https://stories.example/v1/".concat("change");
    String followUrl = "https://stories.example/v1/".concat("follow");
    String feedbackUrl = "https://stories.example/v1/".concat("feedback");
    String imageUrl = "https://stories.example/v1/".concat("profile/image");
    /**
     * Points at the "followers" path, not a path named following.
     */
    String followingUrl = "https://stories.example/v1/".concat("followers");
    String categoryUrl = "https://stories.example/v1/".concat("categories");
    String logoutUrl = "https://stories.example/v1/".concat("logout");
    String likesNewUrl = "https://stories.example/v1/".concat("likes/new");
    String commentNewUrl = "https://stories.example/v1/".concat("comment/new");
    String commentUrl = "https://stories.example/v1/".concat("comments");
    String likeUrl = "https://stories.example/v1/".concat("likes");
    String myStoriesUrl = "https://stories.example/v1/".concat("stories/my");
    String newStoryUrl = "https://stories.example/v1/".concat("stories/new");
    String unFollowUrl = "https://stories.example/v1/".concat("unfollow");
    String profileUrl = "https://stories.example/v1/".concat("profile");
    String userProfileUrl = "https://stories.example/v1/".concat("user/profile");
    String profileUpdateUrl = "https://stories.example/v1/".concat("profile/update");
    String validateUrl = "https://stories.example/v1/".concat("validate");
    String updateUrl = "https://stories.example/v1/".concat("username/update");
    String storiesFilterUrl = "https://stories.example/v1/".concat("stories/filter");
    String deviceRegUrl = "https://stories.example/v1/".concat("device/registration");
    String deleteStoryUrl = "https://stories.example/v1/".concat("stories/delete");
    String updateStoryUrl = "https://stories.example/v1/".concat("stories/update");
    String checkUrl = "https://stories.example/v1/".concat("check");
    String resetUrl = "https://stories.example/v1/".concat("reset");
    String weeklyLikesUrl = "https://stories.example/v1/".concat("weekly/likes");

}
