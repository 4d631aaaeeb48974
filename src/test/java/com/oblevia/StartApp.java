/*
 * Launches the app's launcher activity under Robolectric against a freshly started stories server
 * and prints the visible text of its first screen. The activity is found through the package
 * manager, built and run through its setup lifecycle, and the main looper is idled so posted work
 * lands before the view tree is walked depth-first.
 */
package com.oblevia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the stand-in stories server, launches the launcher activity
 * in Robolectric, as the home screen would, and prints the text the first screen shows. Not part of
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * A class rule, so one server runs for the whole launch rather than restarting per method.
     */
    @ClassRule
    public static StoriesServerRule server = new StoriesServerRule();

    @Test
    public void start() throws Exception {
        // Scoping the query to the app's own package keeps other launcher entries out, and the
        // first match is the one launched.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Runs tasks posted during setup so the printed screen includes what they produce.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + info.activityInfo.name + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is hidden, fully transparent or off screen ends the walk for its whole
        // subtree, so no text inside it is printed.
        if (!view.isShown() || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
