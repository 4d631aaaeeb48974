/*
 * Checks the first-run slides from start to finish. It builds the onboarding screen, reads the
 * pager's adapter and first slide, moves to the last slide and taps the skip button, then expects
 * splash to be started and the intro flag to be stored. A second onboarding screen built
 * afterwards reads that stored flag, so it must hand straight on to splash and finish.
 */
package com.oblevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.oblevia.prefs.SessionPrefs;
import com.oblevia.views.activities.OnBoardActivity;
import com.oblevia.views.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void firstLaunchShowsSlidesAndFinishingOpensSplash() {
        OnBoardActivity activity = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        // Runs the layout work that was posted, so the pager has a first page before child 0 is
        // read.
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(com.codemybrainsout.onboarder.R.id.vp_pager);
        assertEquals(4, pager.getAdapter().getCount());
        TextView title = pager.getChildAt(0).findViewById(com.codemybrainsout.onboarder.R.id.tv_title);
        assertEquals("Why write here?", title.getText().toString());

        // Index 3 is the last of the four slides counted above.
        pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        activity.findViewById(com.codemybrainsout.onboarder.R.id.btn_skip).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new SessionPrefs().isIntro());

        // The stored intro flag carries over to this second screen within the same test, so it
        // skips the slides and goes straight on to splash.
        OnBoardActivity again = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
