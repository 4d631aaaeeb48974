package com.oblevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblevia.prefs.SessionPrefs;
import com.oblevia.views.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Drives the app as Android would: runs the looper, starts what the app started. */
public final class Screens {

    /**
     * Lets the main looper run, and its clock move on, until the condition holds (requests answer
     * on worker threads; Snackbars and delays need the clock).
     */
    public static void waitUntil(Callable<Boolean> condition) {
        // A 15-second wall-clock limit, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Advances the looper clock 50 ms per round, which is what lets postDelayed work
                // and Snackbar timeouts run.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                // A real pause, so worker threads can finish their requests between rounds.
                Thread.sleep(20);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until no request of the app is in flight and its answer has been handed on.
     */
    public static void settle() {
        // An answer handed on can start the next request (the feed asks for its next page when
        // its last card is shown), so this repeats until none is in flight and the looper has run
        // what the finished ones posted. A thread posts its answer before it ends, so once none is
        // alive, an answer not yet run is still queued.
        waitUntil(() -> {
            if (requestInFlight()) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            return !requestInFlight() && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    private static boolean requestInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Request threads are found by their class name suffix. If that class is renamed,
            // settle returns while requests still run.
            if (thread.isAlive() && thread.getClass().getName().endsWith("HttpRequestTask$RequestThread")) {
                return true;
            }
        }
        return false;
    }

    /** Opens the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent also fails, and the message shows what was started instead.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs each service the app started since the last call, with the intent it was started with. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        // Each call removes the intent it returns from the queue, so the loop ends empty and a
        // later call runs only newer services.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Creates the service and delivers one start command with flags 0 and startId 1.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Runs whatever the text change posted, such as watchers' follow-up work.
        ShadowLooper.idleMainLooper();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until the activity shows a Snackbar with this text, then until it times out, so the
     * next one does not have to replace it.
     */
    public static void assertSnackbar(Activity activity, String text) {
        waitUntil(() -> text.equals(snackbar(activity)));
        waitUntil(() -> snackbar(activity) == null);
    }

    private static String snackbar(Activity activity) {
        View text = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private static View find(View view, int id) {
        // Later matches replace earlier ones, so the last match in tree order wins, which is the
        // Snackbar added most recently.
        View found = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), id);
                found = child != null ? child : found;
            }
        }
        return found;
    }

    /** The card at this adapter position, once the list has laid it out. */
    public static View card(RecyclerView list, int position) {
        // Only laid-out positions have a holder. A position that never scrolls into view times out
        // here.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The showing dialog fragment of this type, among the activity's (platform) fragments. */
    public static <T extends android.app.DialogFragment> T shown(Activity activity, Class<T> type) {
        waitUntil(() -> showing(activity, type) != null);
        return showing(activity, type);
    }

    static <T extends android.app.DialogFragment> T showing(Activity activity, Class<T> type) {
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            // A dialog fragment whose dialog is dismissed or not yet created does not count.
            if (type.isInstance(fragment) && type.cast(fragment).getDialog() != null && type.cast(fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Taps an item of the home screen's drawer. */
    public static void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The fragment shown in the home screen's content frame, once it is of the given type. */
    public static <T extends android.app.Fragment> T content(HomeActivity home, Class<T> type) {
        // Both the fragment and its view are waited for, since the transaction and view creation
        // run on the looper.
        waitUntil(() -> type.isInstance(home.getFragmentManager().findFragmentById(R.id.content_frame))
                && home.getFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        return type.cast(home.getFragmentManager().findFragmentById(R.id.content_frame));
    }

    /**
     * Only the most recent home is held here. Opening another without leaveHome leaves the earlier
     * one open.
     */
    private static ActivityController<HomeActivity> home;

    /** Stores a signed-in session as the sign-in screen does, then opens home. */
    public static HomeActivity home(String userId, String name, String session) {
        SessionPrefs prefs = new SessionPrefs();
        prefs.setUserId(userId);
        prefs.setName(name);
        prefs.setSession(session);
        // Takes the first character, so the name must not be empty.
        prefs.setAbbreviation(name.substring(0, 1));
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return home.get();
    }

    /** Covers the home screen a test opened with another window and brings it back. */
    public static void pauseAndResumeHome() {
        home.pause().resume();
    }

    /** Closes the home screen a test opened, as leaving the app does (the feed keeps static state). */
    public static void leaveHome() {
        if (home != null) {
            // Requests finish before destroy, so none answers into a destroyed screen or the next
            // test.
            settle();
            home.pause().stop().destroy();
            home = null;
        }
    }
}
