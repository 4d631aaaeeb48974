package com.oblevia.views.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.codemybrainsout.onboarder.a_2;
import com.codemybrainsout.onboarder.c_2;
import com.oblevia.R;
import com.oblevia.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding slides shown before the splash screen; k runs when the user finishes the intro.
 */
public class OnBoardActivity extends a_2 {

    private List<c_2> slides = new ArrayList<>();

    private void addSlides(){

        c_2 firstPage = new c_2(getString(R.string.why), getString(R.string.why_desc), R.drawable.web_hi_res_512);
        firstPage.c(R.color.white);
        firstPage.a(R.color.colorPrimaryDark);
        firstPage.b(R.color.grey);

        c_2 secondPage = new c_2(getString(R.string.write_publish), getString(R.string.write_publish_desc), R.drawable.web_right_512);
        secondPage.c(R.color.white);
        secondPage.a(R.color.colorPrimaryDark);
        secondPage.b(R.color.grey);

        c_2 thirdPage = new c_2(getString(R.string.share_inspire), getString(R.string.share_inspire_desc), R.drawable.web_share_inspire_512);
        thirdPage.c(R.color.white);
        thirdPage.a(R.color.colorPrimaryDark);
        thirdPage.b(R.color.grey);

        c_2 fourthPage = new c_2(getString(R.string.what_else), getString(R.string.what_else_desc), R.drawable.web_like_512);
        fourthPage.c(R.color.white);
        fourthPage.a(R.color.colorPrimaryDark);
        fourthPage.b(R.color.grey);

        slides.add(firstPage);
        slides.add(secondPage);
        slides.add(thirdPage);
        slides.add(fourthPage);


        // One background color per slide; the count matches the four slides.
        List<Integer> backgroundColors = new ArrayList<>();
        backgroundColors.add(R.color.unique_color_name);
        backgroundColors.add(R.color.unique_color_name);
        backgroundColors.add(R.color.unique_color_name);
        backgroundColors.add(R.color.unique_color_name);

        b(backgroundColors);

    }

    @Override
    public void k() {
        SessionPrefs prefs = new SessionPrefs();
        // Stored first so the intro is skipped on later launches.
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
        a(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
        addSlides();
        a(slides);
        b(false);
        c(R.color.black_transparent);
        d(R.color.white);
        a("Get Started");
        a(ContextCompat.getDrawable(OnBoardActivity.this,R.drawable.rounded_button));

    }
}
