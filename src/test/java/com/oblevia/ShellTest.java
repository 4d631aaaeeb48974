/*
 * Covers the app's shell around its content. It tests splash choices driven by remote config and
 * the stored update version, the update screen, exit confirmation on back, the home drawer and its
 * colours, the rating prompt tied to home visits, the offers dialog, push messages, the weekly
 * most-liked-story job, and the dialog shown while the network is lost. Home is opened through
 * homeOf, which closes any earlier home first, and leave() closes the last one. Remote config
 * values are written straight into the config object's map, and connectivity changes are handed
 * directly to the receivers the screens registered.
 */
package com.oblevia;

import static com.oblevia.Screens.content;
import static com.oblevia.Screens.drawer;
import static com.oblevia.Screens.shown;
import static com.oblevia.Screens.text;
import static com.oblevia.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.recievers.ConnectionListener;
import com.oblevia.services.firebase.SysFirebaseMessage;
import com.oblevia.views.activities.AppUpdateActivity;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.activities.MainActivity;
import com.oblevia.views.activities.MaintenanceDialog;
import com.oblevia.views.activities.SplashActivity;
import com.oblevia.views.auth.AboutFragment;
import com.oblevia.views.auth.FollowersFragment;
import com.oblevia.views.auth.MyProfileFragment;
import com.oblevia.views.auth.MyStoriesFragment;
import com.oblevia.views.auth.NewStoryFragment;
import com.oblevia.views.auth.StoriesFragment;
import com.oblevia.views.dialogs.ExitConfirmDialog;
import com.oblevia.views.dialogs.FeedbackDialog;
import com.oblevia.views.dialogs.NetworkLostDialogFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * JUnit applies this rule around each test method.
     */
    @Rule
    public StoriesServerRule server = new StoriesServerRule();

    @After
    public void leave() {
        Screens.leaveHome();
    }

    /** The stand-in has no config server: this puts a value there as a fetch would have brought it. */
    private static void remoteConfig(String key, String value) {
        // Writes into the private values map by reflection, so later getString calls on the same
        // instance return this value; keys are spelled as the app reads them.
        ReflectionHelpers.<Map<String, String>>getField(FirebaseRemoteConfig.getInstance(), "values").put(key, value);
    }

    private static String startedBy(Activity activity) {
        // peek leaves the intent queued, so a later getNextStartedActivity or Screens.next still
        // finds it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static HomeActivity homeOf(String userId, String session) {
        // Screens tracks a single home, so any earlier one is settled and closed before the next
        // opens; each call is therefore a separate visit to home.
        Screens.leaveHome();
        HomeActivity home = Screens.home(userId, "Amy Writer", session);
        content(home, StoriesFragment.class);
        Screens.settle();
        return home;
    }

    @Test
    public void splashShowsMaintenanceOrTheUpdateScreenOrSignIn() {
        // With maintenance on, splash shows the maintenance dialog instead of moving on.
        remoteConfig("maintainence_mode", "true");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog maintenance = shown(splash, MaintenanceDialog.class).getDialog();
        // The dialog text is compared with whatever the config holds for the message, not with a
        // fixed string.
        assertEquals(FirebaseRemoteConfig.getInstance().getString("maintainence_message"),
                text(maintenance.getWindow().getDecorView(), R.id.maintainence_mode_text));
        maintenance.findViewById(R.id.maintainence_mode_exit_btn).performClick();
        assertTrue(splash.isFinishing());
        // Exit only finishes splash; no further screen is started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        remoteConfig("maintainence_mode", "false");
        // With "1.4.1" stored as the update version, this splash moves straight to the update
        // screen.
        new SessionPrefs().setUpdateVer("1.4.1");
        SplashActivity update = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.next(update, AppUpdateActivity.class);

        SplashActivity signIn = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This splash finishes only after a delay, so the looper is run until it does, and then
        // sign-in must be the screen it started.
        waitUntil(signIn::isFinishing);
        Screens.next(signIn, MainActivity.class);
    }

    @Test
    public void updateScreenListsTheNotesAndOpensTheStore() {
        AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        // The notes are shown one per line, each followed by a line holding a single space.
        assertEquals("Faster story feed\n \nDrafts kept on your device\n \nWeekly most liked story\n \n", text(update.getWindow().getDecorView(), R.id.new_content));
        assertEquals("1.3", text(update.getWindow().getDecorView(), R.id.version_number));
        update.findViewById(R.id.download_update).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The download button opens the app_url string resource with ACTION_VIEW.
        assertEquals(update.getString(R.string.app_url), store.getDataString());
    }

    /** Dialog buttons hand their click on through the looper. */
    private static void press(View button) {
        button.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void backAsksBeforeLeavingSignInAndTheFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on sign-in does not leave at once but shows the exit dialog.
        main.onBackPressed();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) shown(main, ExitConfirmDialog.class).getDialog();
        assertEquals("Do you want to exit?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Negative closes the dialog and keeps the screen open.
        press(ask.getButton(Dialog.BUTTON_NEGATIVE));
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // A second back shows a new dialog, and positive finishes sign-in.
        press(((android.support.v7.app.AlertDialog) shown(main, ExitConfirmDialog.class).getDialog()).getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());

        // The same confirm dialog guards leaving the feed.
        HomeActivity home = homeOf("amy001", Api.newUser("amy001", "Amy"));
        home.onBackPressed();
        press(((android.support.v7.app.AlertDialog) shown(home, ExitConfirmDialog.class).getDialog()).getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeDrawerShowsTheUserAndOpensEachScreen() {
        // The session is stored by hand, as Screens.home would store it, so the controller can be
        // stepped through create alone before start.
        new SessionPrefs().setUserId("amy001");
        new SessionPrefs().setSession(Api.newUser("amy001", "Amy"));
        new SessionPrefs().setName("Amy Writer");
        new SessionPrefs().setAbbreviation("AW");
        // Only create has run, yet the toolbar colour must already be set from remote config.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Each colour is compared with Color.parseColor of the config string, so the check holds
        // for any configured value.
        assertEquals(Color.parseColor(config.getString("toolbar_background")), ((ColorDrawable) home.findViewById(R.id.appbar).getBackground()).getColor());
        // The remaining lifecycle steps, then the feed and its first requests, must finish before
        // the drawer header is read.
        controller.start().resume().visible();
        content(home, StoriesFragment.class);
        Screens.settle();
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("Amy Writer", text(nav, R.id.navigation_view_user_name));
        assertEquals("AW", text(nav, R.id.navigation_view_user_short_name));
        assertEquals(Color.parseColor(config.getString("nav_background")), ((ColorDrawable) nav.getBackground()).getColor());
        assertEquals(Color.parseColor(config.getString("header_background")), ((ColorDrawable) nav.getHeaderView(0).getBackground()).getColor());
        assertEquals(Color.parseColor(config.getString("item_text_color")), nav.getItemTextColor().getDefaultColor());

        // Each row holds a drawer item id, the fragment it must open and the toolbar title
        // expected for it.
        Object[][] screens = {{R.id.my_profile, MyProfileFragment.class, "My profile"}, {R.id.my_stories, MyStoriesFragment.class, "My stories"},
                {R.id.new_stories, NewStoryFragment.class, "New story"}, {R.id.followers, FollowersFragment.class, "Followers"},
                {R.id.about, AboutFragment.class, "About"}};
        Toolbar toolbar = home.findViewById(R.id.appbar);
        for (Object[] screen : screens) {
            drawer(home, (Integer) screen[0]);
            // content waits until the frame holds that fragment type with its view created.
            content(home, (Class<? extends android.app.Fragment>) screen[1]);
            Screens.settle();
            assertEquals(screen[2], toolbar.getTitle().toString());
            // Back from each screen returns to the feed titled Home, so every item is opened from
            // the same state.
            home.onBackPressed();
            content(home, StoriesFragment.class);
            Screens.settle();
            assertEquals("Home", toolbar.getTitle().toString());
        }
        // This controller was not opened through Screens.home, so it is closed by hand after
        // leaveHome.
        Screens.leaveHome();
        controller.pause().stop().destroy();
    }

    @Test
    public void ratingPromptComesOnTheFifthVisitAndRemembersTheChoice() {
        String session = Api.newUser("amy001", "Amy");
        // The first four visits to home show no rating prompt.
        for (int visit = 1; visit <= 4; visit++) {
            assertNull(Screens.showing(homeOf("amy001", session), FeedbackDialog.class));
        }
        // The fifth visit shows it; choosing later stores "later", and the prompt comes back on
        // the next visit.
        Dialog prompt = shown(homeOf("amy001", session), FeedbackDialog.class).getDialog();
        prompt.findViewById(R.id.feedback_later_btn).performClick();
        assertEquals("later", new SessionPrefs().getShowRatingDialog());

        prompt = shown(homeOf("amy001", session), FeedbackDialog.class).getDialog();
        ((RatingBar) prompt.findViewById(R.id.feedback_rating)).setRating(1f);
        prompt.findViewById(R.id.feedback_submit_btn).performClick();
        assertEquals("Tell us why in a few words", ShadowToast.getTextOfLatestToast());
        ((TextView) prompt.findViewById(R.id.feedback_message)).setText("Too few stories");
        prompt.findViewById(R.id.feedback_submit_btn).performClick();
        // Once the rating is sent, "done" is stored and the prompt no longer appears.
        waitUntil(() -> "Thank you for your rating!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("done", new SessionPrefs().getShowRatingDialog());
        assertNull(Screens.showing(homeOf("amy001", session), FeedbackDialog.class));

        // Setting "later" by hand brings the prompt back; the never button stores "never" and
        // stops it as well.
        new SessionPrefs().setShowRatingDialog("later");
        shown(homeOf("amy001", session), FeedbackDialog.class).getDialog().findViewById(R.id.feedback_never_btn).performClick();
        assertEquals("never", new SessionPrefs().getShowRatingDialog());
        assertNull(Screens.showing(homeOf("amy001", session), FeedbackDialog.class));
    }

    @Test
    public void offersShowComingSoonUntilDismissed() {
        HomeActivity home = homeOf("amy001", Api.newUser("amy001", "Amy"));
        drawer(home, R.id.offers);
        // Offers is a support-library dialog fragment, found by its tag.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("Offers") != null);
        Dialog offers = ((android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Offers")).getDialog();
        offers.findViewById(R.id.dismiss_offer_btn).performClick();
        assertFalse(offers.isShowing());
    }

    private static Notification push(String body) {
        // The message service reads the JSON from the "body" extra; the notification is then read
        // back under id 1, so each push is checked against the one it just posted.
        Robolectric.buildService(SysFirebaseMessage.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void pushMessagesStoreTheirValuesAndOpenTheirScreens() {
        SessionPrefs prefs = new SessionPrefs();
        // An update push stores its features and version and links the notification to the store.
        Notification update = push("{\"notification_type\":\"update\",\"features\":\"Dark mode\",\"version\":\"1.4\","
                + "\"content\":\"Dark mode,Faster feed\",\"message\":\"A new version\"}");
        assertEquals("Dark mode", prefs.getUpdateHighlights());
        assertEquals("1.4", prefs.getUpdateVer());
        Intent store = shadowOf(update.contentIntent).getSavedIntent();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_url), store.getDataString());

        // reset_update clears the highlights and stores the version it carries.
        push("{\"notification_type\":\"reset_update\",\"version\":\"1.3\",\"content\":\"Back to normal\",\"message\":\"Update\"}");
        assertNull(prefs.getUpdateHighlights());
        assertEquals("1.3", prefs.getUpdateVer());

        // The weekly story arrives as a JSON string inside the title field and is stored as given,
        // along with the fetched flag.
        push("{\"notification_type\":\"top_weekly_story\",\"title\":\"{\\\"isFetched\\\":true,\\\"likes\\\":\\\"3\\\",\\\"title\\\":\\\"Tale\\\"}\","
                + "\"isEnabled\":true,\"content\":\"The week's story\",\"message\":\"Story of the week\"}");
        assertTrue(prefs.isFetched());
        assertEquals("{\"isFetched\":true,\"likes\":\"3\",\"title\":\"Tale\"}", prefs.getWeeklyStory());

        prefs.setUserId("amy001");
        prefs.setSession(Api.newUser("amy001", "Amy"));
        // Tapping a like notification opens splash with its saved intent, which leads to home
        // showing the user's own stories.
        Notification liked = push("{\"notification_type\":\"like_comment\",\"content\":\"Ben liked your story\",\"message\":\"New like\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(liked.contentIntent).getSavedIntent()).setup().get();
        waitUntil(splash::isFinishing);
        HomeActivity home = Screens.next(splash, HomeActivity.class);
        content(home, MyStoriesFragment.class);
        Screens.settle();
        // Back from my stories and a further drawer change show that home opened from a push still
        // works.
        home.onBackPressed();
        Screens.settle();
        drawer(home, R.id.about);
        content(home, AboutFragment.class);
        Screens.settle();
    }

    /** A time zone in which today is the given day of the week (the job reads the device's day). */
    private static TimeZone zoneWhereTodayIs(int day) {
        // Each step moves the local date one day on, so one of the first seven zones falls on the
        // requested weekday.
        for (int ahead = 0; ; ahead++) {
            TimeZone zone = new SimpleTimeZone(ahead * 24 * 60 * 60 * 1000, "ahead" + ahead);
            if (Calendar.getInstance(zone).get(Calendar.DAY_OF_WEEK) == day) {
                return zone;
            }
        }
    }

    @Test
    public void weeklyJobFetchesTheMostLikedStoryOnSundayAndHomeShowsIt() throws Exception {
        String amy = Api.newUser("amy001", "Amy");
        String ben = Api.newUser("ben001", "Ben");
        String cara = Api.newUser("cara01", "Cara");
        // Ben's story gets two likes and Amy's gets one, so Ben's is the week's most liked.
        String top = Api.newStory(ben, 1, "Tale", FeedTest.TEXT);
        String other = Api.newStory(amy, 1, "Other", FeedTest.TEXT);
        Api.post("likes/new", amy, "story_id", top, "liked_by", "amy001", "isLiked", "true");
        Api.post("likes/new", cara, "story_id", top, "liked_by", "cara01", "isLiked", "true");
        Api.post("likes/new", cara, "story_id", other, "liked_by", "cara01", "isLiked", "true");
        // Opening home schedules the weekly job as a repeating alarm.
        homeOf("amy001", amy);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm repeats every day; the job itself decides from the device's weekday whether to
        // fetch.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Intent job = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's intent is resolved through the package manager to find the service that runs
        // the job.
        Class<? extends Service> service = Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(job, 0).serviceInfo.name).asSubclass(Service.class);

        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(zoneWhereTodayIs(Calendar.MONDAY));
            Robolectric.buildService(service, job).create().startCommand(0, 1);
            Screens.settle();
            // The job runs on a Monday and must store nothing; the pause leaves room for a late
            // write to appear before the check.
            Thread.sleep(300);
            assertNull(new SessionPrefs().getWeeklyStory());
            TimeZone.setDefault(zoneWhereTodayIs(Calendar.SUNDAY));
            Robolectric.buildService(service, job).create().startCommand(0, 1);
            waitUntil(() -> new SessionPrefs().isFetched());
        } finally {
            // Restores the zone so later tests see the real day.
            TimeZone.setDefault(zone);
        }

        // The next visit to home sees the fetched story and shows it in a dialog tagged "most
        // liked".
        HomeActivity home = homeOf("amy001", amy);
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("most liked") != null);
        View story = ((android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("most liked")).getDialog().getWindow().getDecorView();
        // The like count is checked as text on the dialog: two likes, from Amy and Cara.
        waitUntil(() -> "Tale got 2 likes this week".equals(text(story, R.id.liked_story_user_story)));
        assertEquals("Ben Writer", text(story, R.id.liked_story_user_name));
        // Acknowledging clears both the flag and the stored story, so the dialog appears only
        // once.
        story.findViewById(R.id.liked_story_ok_btn).performClick();
        assertFalse(new SessionPrefs().isFetched());
        assertNull(new SessionPrefs().getWeeklyStory());
    }

    /** The receivers the manifest declares, which Robolectric registers with the application. */
    private final List<BroadcastReceiver> declared = new ArrayList<>();

    /**
     * Delivers a connectivity change to the receivers the screens registered. From Android N on,
     * a receiver declared in the manifest gets no CONNECTIVITY_ACTION, which Robolectric would still
     * deliver to it.
     */
    private void connectivity(NetworkInfo.DetailedState state, NetworkInfo.State simple) {
        // Builds Wi-Fi network info marked available, with the given state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, simple);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Receivers recorded before any screen opened are skipped, so only those the screens
            // registered get the change.
            if (registered.broadcastReceiver instanceof ConnectionListener && !declared.contains(registered.broadcastReceiver)) {
                registered.broadcastReceiver.onReceive(registered.context, change);
            }
        }
        // The receivers' dialog work goes through the looper, so it is run before the caller
        // checks the dialog.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private void loseAndRegainConnection(Activity screen) {
        connectivity(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        // shown waits for the dialog, so a dialog that never appears fails the test by timeout.
        Dialog lost = shown(screen, NetworkLostDialogFragment.class).getDialog();
        connectivity(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        // The reconnect alone must close the same dialog.
        assertFalse(lost.isShowing());
    }

    @Test
    public void lostConnectionShowsADialogUntilItReturns() {
        // Recorded before any screen opens, so these are the receivers declared in the manifest.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            declared.add(registered.broadcastReceiver);
        }
        // Splash and sign-in are each opened and checked, then closed before the next is built.
        for (Class<? extends Activity> screen : new Class[]{SplashActivity.class, MainActivity.class}) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            loseAndRegainConnection(controller.get());
            controller.pause().stop().destroy();
        }
        // Home is checked last and opened through homeOf, so the @After method closes it.
        loseAndRegainConnection(homeOf("amy001", Api.newUser("amy001", "Amy")));
    }
}
