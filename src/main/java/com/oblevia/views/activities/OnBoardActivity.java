/*
 * Runs a four-slide intro. When SessionPrefs already records the intro as seen, onCreate starts
 * SplashActivity and finishes. Otherwise it builds the cards and sets the font, indicator colors
 * and finish button style. Pressing finish records the intro as seen and moves on to
 * SplashActivity.
 */
package com.oblevia.views.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;
import com.oblevia.R;
import com.oblevia.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding slides shown before the splash screen; onFinishButtonPressed runs when the user finishes the intro.
 */
public class OnBoardActivity extends AhoyOnboarderActivity {

    /**
     * Filled by addSlides, which runs once per onCreate, and then handed to setOnboardPages.
     */
    private List<AhoyOnboarderCard> slides = new ArrayList<>();

    private void addSlides(){

        // Every card uses the same background, title and description colors; only the text and
        // image differ.
        AhoyOnboarderCard firstPage = new AhoyOnboarderCard(getString(R.string.why), getString(R.string.why_desc), R.drawable.web_hi_res_512);
        firstPage.setBackgroundColor(R.color.white);
        firstPage.setTitleColor(R.color.colorPrimaryDark);
        firstPage.setDescriptionColor(R.color.grey);

        AhoyOnboarderCard secondPage = new AhoyOnboarderCard(getString(R.string.write_publish), getString(R.string.write_publish_desc), R.drawable.web_right_512);
        secondPage.setBackgroundColor(R.color.white);
        secondPage.setTitleColor(R.color.colorPrimaryDark);
        secondPage.setDescriptionColor(R.color.grey);

        AhoyOnboarderCard thirdPage = new AhoyOnboarderCard(getString(R.string.share_inspire), getString(R.string.share_inspire_desc), R.drawable.web_share_inspire_512);
        thirdPage.setBackgroundColor(R.color.white);
        thirdPage.setTitleColor(R.color.colorPrimaryDark);
        thirdPage.setDescriptionColor(R.color.grey);

        AhoyOnboarderCard fourthPage = new AhoyOnboarderCard(getString(R.string.what_else), getString(R.string.what_else_desc), R.drawable.web_like_512);
        fourthPage.setBackgroundColor(R.color.white);
        fourthPage.setTitleColor(R.color.colorPrimaryDark);
        fourthPage.setDescriptionColor(R.color.grey);

        slides.add(firstPage);
        slides.add(secondPage);
        slides.add(thirdPage);
        slides.add(fourthPage);


        // One color entry per slide, all the same resource, so every page shares one background.
        List<Integer> backgroundColors = new ArrayList<>();
        backgroundColors.add(R.color.unique_color_name);
        backgroundColors.add(R.color.unique_color_name);
        backgroundColors.add(R.color.unique_color_name);
        backgroundColors.add(R.color.unique_color_name);

        setColorBackground(backgroundColors);

    }

    @Override
    public void onFinishButtonPressed() {
        SessionPrefs prefs = new SessionPrefs();
        // Stored before leaving, so the next launch goes straight to the splash screen.
        prefs.setIntro(true);
        finish();
        startActivity(new Intent(OnBoardActivity.this,SplashActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionPrefs prefs = new SessionPrefs();
        // the intro is shown only once
        if(prefs.isIntro()){
            startActivity(new Intent(OnBoardActivity.this,SplashActivity.class));
            finish();
        }
        // The font is loaded from the "Roboto-Light.ttf" file in the app's assets.
        setFont(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
        addSlides();
        setOnboardPages(slides);
        showNavigationControls(false);
        setInactiveIndicatorColor(R.color.black_transparent);
        setActiveIndicatorColor(R.color.white);
        setFinishButtonTitle("Get Started");
        setFinishButtonDrawableStyle(ContextCompat.getDrawable(OnBoardActivity.this,R.drawable.rounded_button));

    }
}
