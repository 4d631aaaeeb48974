/*
 * Robolectric tests that drive the account screens (sign-up, sign-in, forgotten password, the
 * splash session check, logout and device registration) through the real activities, then read the
 * server's state back with Api. A single StoriesServerRule is a class rule, so one instance serves
 * every test, and each test registers users under its own IDs. The Screens helpers click, type,
 * wait for asynchronous replies and check Snackbars, and the private shows helper reads the tick
 * or cross drawn at the end of a sign-up field.
 */
package com.oblevia;

import static com.oblevia.Screens.click;
import static com.oblevia.Screens.assertSnackbar;
import static com.oblevia.Screens.type;
import static com.oblevia.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.firebase.iid.FirebaseInstanceId;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.services.firebase.SysFirebeaseInstance;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.activities.MainActivity;
import com.oblevia.views.activities.SplashActivity;
import com.oblevia.views.auth.SignInFragment;
import com.oblevia.views.auth.SignUpFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A class rule must be public and static; it is set up once before all the tests here and
     * finished after them.
     */
    @ClassRule
    public static StoriesServerRule server = new StoriesServerRule();

    /** Whether the field shows the given tick or cross icon at its end. */
    private static boolean shows(MainActivity main, int field, int icon) {
        // Index 2 of getCompoundDrawables is the drawable at the right-hand end of the field; null
        // means no icon is shown.
        Drawable shown = ((EditText) main.findViewById(field)).getCompoundDrawables()[2];
        if (shown == null) {
            return false;
        }
        // VectorDrawableCompat hands the drawing to the platform vector loaded from the resource.
        Drawable platform = ReflectionHelpers.getField(shown, "mDelegateDrawable");
        // Robolectric records the resource each drawable was created from, so the comparison
        // matches the exact tick or cross resource.
        return shadowOf(platform).getCreatedFromResId() == icon;
    }

    @Test
    public void signUpChecksFieldsAndAvailabilityThenCreatesTheAccount() {
        Api.newUser("taken01", "Tina");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.login_screen_signup);
        Toolbar bar = controller.get().findViewById(R.id.appbar);
        // Clicks every ImageButton in the toolbar, then idles the looper so the fragment change
        // has run before the check that sign-in is back.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.fragment_container) instanceof SignInFragment);
        click(controller.get(), R.id.login_screen_signup);
        type(controller.get(), R.id.register_screen_name, "Bob");
        // Recreating the activity checks that the sign-up fragment and the name typed before the
        // recreation both survive.
        MainActivity main = controller.recreate().get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof SignUpFragment);
        assertEquals("Bob", ((EditText) main.findViewById(R.id.register_screen_name)).getText().toString());

        // With only the name filled in, the first complaint concerns the missing user ID.
        click(main, R.id.register_screen_sign_up_btn);
        assertSnackbar(main, "Enter a user ID");

        // Focus is put on each field before typing into it; the taken ID must show the cross and
        // the free one the tick.
        main.findViewById(R.id.register_screen_userid).requestFocus();
        type(main, R.id.register_screen_userid, "taken01");
        waitUntil(() -> shows(main, R.id.register_screen_userid, R.drawable.ic_clear_white_18px));
        type(main, R.id.register_screen_userid, "bob123");
        waitUntil(() -> shows(main, R.id.register_screen_userid, R.drawable.ic_done_teal_300_18dp));
        main.findViewById(R.id.register_screen_email).requestFocus();
        type(main, R.id.register_screen_email, "taken01@mail.example");
        waitUntil(() -> shows(main, R.id.register_screen_email, R.drawable.ic_clear_white_18px));
        // The user ID is changed to "bob1234" while the email stays on the taken address, so the
        // local checks below can pass while the server still refuses.
        main.findViewById(R.id.register_screen_userid).requestFocus();
        type(main, R.id.register_screen_userid, "bob1234");
        waitUntil(() -> shows(main, R.id.register_screen_userid, R.drawable.ic_done_teal_300_18dp));
        type(main, R.id.register_screen_last_name, "Builder");
        // "abc" is shorter than six characters and is rejected locally; "secret9" and "secret8"
        // then fail the match check.
        type(main, R.id.register_screen_password, "abc");
        click(main, R.id.register_screen_sign_up_btn);
        assertSnackbar(main, "The password needs at least 6 characters");
        type(main, R.id.register_screen_password, "secret9");
        type(main, R.id.register_screen_confirm_password, "secret8");
        click(main, R.id.register_screen_sign_up_btn);
        assertSnackbar(main, "The passwords do not match");

        type(main, R.id.register_screen_confirm_password, "secret9");
        click(main, R.id.register_screen_sign_up_btn);
        // Every local check passes here, so this message comes from the server because the email
        // belongs to the "taken01" account.
        assertSnackbar(main, "That user ID or email is already taken");

        // The reply for the email comes after the focus moved on: it still marks the email.
        ((EditText) main.findViewById(R.id.register_screen_email)).setText("bob@mail.example");
        // Typing into the user ID field after the email was set without focus; both fields must
        // end up with ticks.
        type(main, R.id.register_screen_userid, "bob123");
        waitUntil(() -> shows(main, R.id.register_screen_email, R.drawable.ic_done_teal_300_18dp)
                && shows(main, R.id.register_screen_userid, R.drawable.ic_done_teal_300_18dp));
        click(main, R.id.register_screen_sign_up_btn);
        waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof SignInFragment);
        assertEquals("Your account is ready, Bob. Please sign in.", ShadowToast.getTextOfLatestToast());
        // Signing in through Api with the new email proves the server stored the account under
        // "bob123" with password "secret9".
        assertEquals("bob123", Api.post("users/signin", null, "user_email_id", "bob@mail.example", "pass", "secret9")
                .get("user_id").getAsString());
    }

    @Test
    public void signInRefusesBadInputAndStoresTheSession() {
        // Api.newUser gives Carol the last name "Writer" and the password "secret1", which the
        // checks below rely on.
        Api.newUser("carol1", "Carol");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        click(main, R.id.login_screen_login_btn);
        assertSnackbar(main, "Enter your email or user ID");
        type(main, R.id.login_screen_email_userid, "carol1");
        type(main, R.id.login_screen_password, "abc");
        click(main, R.id.login_screen_login_btn);
        assertSnackbar(main, "The password needs at least 6 characters");
        // "wrong12" has seven characters, so it passes the length check and the server is the one
        // that refuses it.
        type(main, R.id.login_screen_password, "wrong12");
        click(main, R.id.login_screen_login_btn);
        assertSnackbar(main, "Wrong user ID, email or password");

        type(main, R.id.login_screen_password, "secret1");
        click(main, R.id.login_screen_login_btn);
        // Sign-in finishes MainActivity once the session is stored; the stored name joins first
        // and last name and the abbreviation is their initials.
        waitUntil(() -> main.isFinishing());
        SessionPrefs prefs = new SessionPrefs();
        assertEquals("carol1", prefs.getUserId());
        assertEquals("Carol Writer", prefs.getName());
        assertEquals("CW", prefs.getAbbreviation());
        // The server answers an empty JSON object when the stored session is valid for the user.
        assertEquals("{}", Api.post("validate", prefs.getSession(), "user_id", "carol1", "session_id", prefs.getSession()).toString());
        Screens.next(main, HomeActivity.class);
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheServerAnswer() {
        Api.newUser("dave01", "Dave");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.login_screen_forgot_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.forgot_password_email);

        // An address without the email form is refused with a toast before any request is sent.
        email.setText("not-an-email");
        dialog.findViewById(R.id.forgot_password_sign_up_btn).performClick();
        assertEquals("Enter a valid email", ShadowToast.getTextOfLatestToast());
        email.setText("dave01@mail.example");
        dialog.findViewById(R.id.forgot_password_sign_up_btn).performClick();
        // A valid address sends the request; the server's answer appears as a toast and the dialog
        // is closed.
        waitUntil(() -> "A link to reset your password was sent to dave01@mail.example".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());

        // The answer still shows after the user closed the dialog.
        click(main, R.id.login_screen_forgot_password);
        // A second request is sent for an address with no account, then the latest dialog and the
        // form are both closed with back before the reply.
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.forgot_password_email)).setText("tina01@mail.example");
        again.findViewById(R.id.forgot_password_sign_up_btn).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        again.onBackPressed();
        // Runs the pending fragment transactions so the dismissals have taken effect before
        // waiting for the toast.
        main.getFragmentManager().executePendingTransactions();
        waitUntil(() -> "No account uses tina01@mail.example".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void splashChecksTheStoredSessionWithTheServer() {
        // The session is stored before the splash starts, since the splash reads it to ask the
        // server whether it is still valid.
        SessionPrefs prefs = new SessionPrefs();
        prefs.setUserId("erin01");
        prefs.setSession(Api.newUser("erin01", "Erin"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> splash.isFinishing());
        Screens.next(splash, HomeActivity.class);

        // An unknown session makes the splash go to MainActivity instead of HomeActivity.
        prefs.setSession("no-longer-valid");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> again.isFinishing());
        Screens.next(again, MainActivity.class);
    }

    @Test
    public void logoutEndsTheSessionOnBothSides() {
        String session = Api.newUser("frank1", "Frank");
        HomeActivity home = Screens.home("frank1", "Frank Writer", session);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        Screens.runStartedServices();

        waitUntil(() -> "You are signed out".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new SessionPrefs().getSession());
        // The old session is refused by the server afterwards, proving the sign-out reached it and
        // not only the local prefs.
        assertEquals("Please sign in again", Api.post("validate", session, "user_id", "frank1").get("failure").getAsString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeRegistersTheDeviceAndATokenRefreshIsStored() throws Exception {
        Screens.home("gina01", "Gina Writer", Api.newUser("gina01", "Gina"));
        Screens.runStartedServices();
        // The device is registered with the current token, which the app records in SessionPrefs
        // as the token status.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> ("Device registered with token " + token).equals(new SessionPrefs().getTokenStatus()));

        // Deleting the instance ID forces a new token; starting SysFirebeaseInstance must store
        // that new token in SessionPrefs.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.buildService(SysFirebeaseInstance.class).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), new SessionPrefs().getToken());
        assertNotEquals(token, new SessionPrefs().getToken());
    }
}
