/*
 * Shows the week's most-liked story, read as JSON from the user session, with the author's name,
 * avatar and a message built from the title and like count. onCreate parses the stored JSON, and
 * onStart sets a placeholder avatar background. onResume then widens the window and fills the
 * views. The OK button clears the stored story from the session and closes the dialog.
 */
package com.oblevia.views.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oblevia.R;
import com.oblevia.app.App;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.TextViewBoldComponent;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.model.StoryInfo;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.ObjectUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class MostLikedStoryFragment extends DialogFragment
        implements
            View.OnClickListener {

    private View rootView;
    private ButtonComponent okButton;
    private CircleImageView avatar;
    private TextViewBoldComponent userName;
    private TextViewComponent storyText;
    /**
     * Null when the stored JSON string is null, because Gson then returns null; bindLikedStory
     * then leaves the views unfilled.
     */
    private StoryInfo likedStory;

    public void bindViews() {
        okButton = (ButtonComponent) rootView.findViewById(R.id.liked_story_ok_btn);
        storyText = (TextViewComponent) rootView.findViewById(R.id.liked_story_user_story);
        avatar = (CircleImageView) rootView.findViewById(R.id.liked_story_user_image);
        userName = (TextViewBoldComponent) rootView.findViewById(R.id.liked_story_user_name);
    }

    private void bindLikedStory() {
        if (ObjectUtils.isNotNull(likedStory)) {
            userName.setText(likedStory.getName());
            // liked_story_msg takes two format arguments: the title first, then the number of
            // likes.
            storyText.setText(getString(R.string.liked_story_msg, likedStory.getTitle(), likedStory.getLikes()));
            RequestOptions requestOptions = new RequestOptions()
                    .override(150, 150).circleCrop().centerCrop().placeholder(R.drawable.image_placeholder);
            // The image is loaded at 150 by 150 pixels, with image_placeholder shown until it
            // arrives.
            Glide.with(this).asBitmap().apply(requestOptions).load(likedStory.getUserImageUrl()).into(avatar);
        }
    }


    public void registerListeners() {
        okButton.setOnClickListener(this);
    }

    public void loadPlaceholderAvatar() {
        // Runs in onStart, before onResume loads the real image, so the avatar has an icon behind
        // it from the start.
        avatar.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_face_indigo_600_24dp, null));
    }

    public void unregisterListeners() {
        okButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        SessionPrefs sessionPrefs = App.getUserSession();
        sessionPrefs.setFetched(false);
        sessionPrefs.setWeeklyStory(null);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String weeklyStory = App.getUserSession().getWeeklyStory();
        Gson gson = new GsonBuilder().create();
        // The string must be JSON that matches StoryInfo, or Gson throws a JsonSyntaxException
        // here.
        likedStory = gson.fromJson(weeklyStory, StoryInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_most_liked_story, null, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onResume() {
        // The window size is set on each resume to full width and content height, before the story
        // is bound.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
        // Binding on every resume refreshes the views from likedStory, which is parsed only once
        // in onCreate.
        bindLikedStory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerListeners();
        loadPlaceholderAvatar();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }

}
