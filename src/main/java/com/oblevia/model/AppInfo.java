/*
 * Gson maps the server's app-information JSON onto this read-only object: owner details, links to
 * the app's social pages and website, a subheading and an about text.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

public class AppInfo {

    /**
     * Every field is a String filled only by Gson through reflection and exposed only by getters;
     * a key missing from the JSON leaves its getter returning null.
     */
    @SerializedName("owner_name")
    private String ownerName;
    @SerializedName("owner_image_url")
    private String ownerImageUrl;
    @SerializedName("app_fb_page")
    private String facebookPage;
    /**
     * The key is matched letter for letter, so it must stay app_linkdin_page for the server's
     * value to arrive.
     */
    @SerializedName("app_linkdin_page")
    private String linkedinPage;
    @SerializedName("app_twitter_page")
    private String twitterPage;
    @SerializedName("app_google_page")
    private String googlePage;
    @SerializedName("app_youtube_page")
    private String youtubePage;
    @SerializedName("app_website")
    private String website;
    @SerializedName("app_tumblr_page")
    private String tumblrPage;
    @SerializedName("subheading")
    private String subheading;
    @SerializedName("about_app")
    private String aboutApp;

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerImageUrl() {
        return ownerImageUrl;
    }

    public String getFacebookPage() {
        return facebookPage;
    }

    public String getLinkedinPage() {
        return linkedinPage;
    }

    public String getTwitterPage() {
        return twitterPage;
    }

    public String getGooglePage() {
        return googlePage;
    }

    public String getYoutubePage() {
        return youtubePage;
    }

    public String getWebsite() {
        return website;
    }

    public String getTumblrPage() {
        return tumblrPage;
    }

    public String getSubheading() {
        return subheading;
    }

    public String getAboutApp() {
        return aboutApp;
    }
}
