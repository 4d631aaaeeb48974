/*
 * Exercises the people screens reached from home, with StoriesServerRule in place: another
 * writer's profile and following them, a password change from one's own profile, unfollowing from
 * the followers list, the about page, and renaming from the drawer header. Each test creates its
 * users through Api and opens home as Amy through Screens. The @After method closes that home, so
 * the next test starts without a live activity. Screens.settle and waitUntil sit between actions
 * and assertions because requests answer on worker threads.
 */
package com.oblevia;

import static com.oblevia.Screens.assertSnackbar;
import static com.oblevia.Screens.card;
import static com.oblevia.Screens.content;
import static com.oblevia.Screens.drawer;
import static com.oblevia.Screens.text;
import static com.oblevia.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.activities.MainActivity;
import com.oblevia.views.auth.AboutFragment;
import com.oblevia.views.auth.FollowersFragment;
import com.oblevia.views.auth.MyProfileFragment;
import com.oblevia.views.auth.StoriesFragment;
import com.oblevia.views.auth.ViewProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Rule
    public StoriesServerRule server = new StoriesServerRule();

    /**
     * Session strings returned by Api.newUser, used both as the credential for Api calls and as
     * the stored session that opens home.
     */
    private String amy, ben;

    @Before
    public void users() {
        // The users are created with the names "Amy" and "Ben", but the screens are expected to
        // show "Ben Writer".
        amy = Api.newUser("amy001", "Amy");
        ben = Api.newUser("ben001", "Ben");
    }

    @After
    public void leave() {
        // Screens.leaveHome first settles any request in flight, then pauses, stops and destroys
        // the home this test opened.
        Screens.leaveHome();
    }

    /**
     * Returns only once the feed fragment fills the content frame and its first requests have
     * answered, so each test starts from a quiet screen.
     */
    private static HomeActivity homeOfAmy(String session) {
        HomeActivity home = Screens.home("amy001", "Amy Writer", session);
        content(home, StoriesFragment.class);
        Screens.settle();
        return home;
    }

    @Test
    public void anotherUsersProfileShowsDetailsAndFollowLocksTheButton() {
        // Ben's one story gives Amy's feed one card, and its posted-by link leads to his profile.
        Api.newStory(ben, 1, "His tale", FeedTest.TEXT);
        HomeActivity home = homeOfAmy(amy);
        // card waits until position 0 is laid out, so this click cannot run before the feed has
        // answered.
        card(home.findViewById(R.id.stories_list), 0).findViewById(R.id.story_card_posted_by).performClick();

        View profile = content(home, ViewProfileFragment.class).getView();
        // The fields fill in only once the profile request answers, so the wait is on the title
        // before anything else is read.
        waitUntil(() -> "@ben001".equals(text(profile, R.id.view_profile_title)));
        // Ben was created in this test, so his join date is today in the device's default time
        // zone.
        assertEquals("Writing here since " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(profile, R.id.view_profile_desc));
        assertEquals("1", text(profile, R.id.view_profile_total_stories));
        assertEquals("0", text(profile, R.id.view_profile_total_followers));
        assertNotNull(profile.findViewById(R.id.view_profile_pic).getBackground());
        assertTrue(profile.findViewById(R.id.view_profile_start_following).isEnabled());

        // The follow request runs on a worker thread; assertSnackbar waits for its message and
        // then for the snackbar to go, so later steps see no snackbar.
        profile.findViewById(R.id.view_profile_start_following).performClick();
        assertSnackbar(home, "You follow Ben Writer now");
        assertEquals("Following", text(profile, R.id.view_profile_start_following));
        assertFalse(profile.findViewById(R.id.view_profile_start_following).isEnabled());
        assertEquals("1", text(profile, R.id.view_profile_total_followers));
        // Reads the follower count back from the server, so the follow is shown to be stored and
        // not only displayed.
        assertEquals("1", Api.get("user/profile", amy, "ben001").getAsJsonArray("profile").get(0).getAsJsonObject()
                .get("user_followers").getAsString());

        // Lets any request still in flight answer before the profile is left.
        Screens.settle();
        home.onBackPressed();
        content(home, StoriesFragment.class);
        Screens.settle();
        // A fresh profile screen, opened again from the feed, still shows the button locked, so
        // the follow state comes from the server and not from the first screen.
        card(home.findViewById(R.id.stories_list), 0).findViewById(R.id.story_card_posted_by).performClick();
        View again = content(home, ViewProfileFragment.class).getView();
        waitUntil(() -> "@ben001".equals(text(again, R.id.view_profile_title)));
        assertFalse(again.findViewById(R.id.view_profile_start_following).isEnabled());
    }

    @Test
    public void myProfileChangesThePasswordAndSignsOut() {
        HomeActivity home = homeOfAmy(amy);
        drawer(home, R.id.my_profile);
        View profile = content(home, MyProfileFragment.class).getView();
        waitUntil(() -> "@amy001".equals(text(profile, R.id.my_profile_title)));
        assertEquals("0", text(profile, R.id.my_profile_total_stories));
        Screens.settle();

        // The dialog is shown through the looper, so settle runs before the latest dialog is read.
        profile.findViewById(R.id.my_profile_change_password).performClick();
        Screens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The empty, short and mismatched checks toast right after the click, with no wait, so
        // each is made before any request is sent.
        dialog.findViewById(R.id.change_pass_update_btn).performClick();
        assertEquals("Enter a password", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.change_pass_old_password)).setText("abc");
        dialog.findViewById(R.id.change_pass_update_btn).performClick();
        assertEquals("The password needs at least 6 characters", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.change_pass_old_password)).setText("wrong99");
        ((TextView) dialog.findViewById(R.id.change_pass_new_password)).setText("newpass1");
        ((TextView) dialog.findViewById(R.id.change_pass_confirm_password)).setText("newpass2");
        dialog.findViewById(R.id.change_pass_update_btn).performClick();
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.change_pass_confirm_password)).setText("newpass1");
        // With the local checks passed, the request goes out; a wrong old password is reported by
        // toast and leaves the dialog open.
        dialog.findViewById(R.id.change_pass_update_btn).performClick();
        waitUntil(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.change_pass_old_password)).setText("secret1");
        // secret1 is the password the users sign in with, as the sign-in call in the rename test
        // also uses.
        dialog.findViewById(R.id.change_pass_update_btn).performClick();
        waitUntil(() -> "Your password is changed. Please sign in again.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful change clears the stored session and finishes home.
        assertNull(new SessionPrefs().getSession());
        assertTrue(home.isFinishing());
        // Signing in with the new password shows the server took it.
        MainActivity signIn = Screens.next(home, MainActivity.class);
        Screens.type(signIn, R.id.login_screen_email_userid, "amy001");
        Screens.type(signIn, R.id.login_screen_password, "newpass1");
        Screens.click(signIn, R.id.login_screen_login_btn);
        waitUntil(signIn::isFinishing);
        assertEquals("amy001", new SessionPrefs().getUserId());
    }

    @Test
    public void followersListUnfollowsAndOpensProfiles() {
        // Cara is only followed here, so her session is not kept.
        Api.newUser("cara01", "Cara");
        Api.post("follow", amy, "user_from", "amy001", "user_to", "ben001");
        Api.post("follow", amy, "user_from", "amy001", "user_to", "cara01");
        HomeActivity home = homeOfAmy(amy);
        // Runs, with their start intents, any services home started on opening, because they do
        // not run by themselves in this environment.
        Screens.runStartedServices();
        drawer(home, R.id.followers);
        RecyclerView list = content(home, FollowersFragment.class).getView().findViewById(R.id.followers_list);
        // Both follows were posted before home opened, so the list should reach two cards once its
        // request answers.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Ben Writer", text(card(list, 0), R.id.follower_name));
        assertEquals("@ben001", text(card(list, 0), R.id.following_from_tagline));

        // The list drops the card on its own; runStartedServices below then runs whatever the
        // unfollow started before its toast is awaited.
        card(list, 0).findViewById(R.id.unfollow_btn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        Screens.runStartedServices();
        waitUntil(() -> "You no longer follow Ben Writer".equals(ShadowToast.getTextOfLatestToast()));
        // The follow list comes back under key "a"; after the unfollow only Cara's entry is left.
        JsonArray following = Api.get("followers", amy, "").getAsJsonArray("a");
        assertEquals(1, following.size());
        assertEquals("cara01", following.get(0).getAsJsonObject().get("user_to").getAsString());

        Screens.settle();
        // With Ben gone, Cara's card is at position 0, and tapping it hands her id to the profile
        // screen as the user_to argument.
        card(list, 0).performClick();
        assertEquals("cara01", content(home, ViewProfileFragment.class).getArguments().getString("user_to"));
    }

    @Test
    public void aboutShowsTheAppAndOwnerDetails() {
        HomeActivity home = homeOfAmy(amy);
        // Opened while the feed's refresh is still on its way: each answer goes to its own screen.
        shadowOf(home).clickMenuItem(R.id.refresh);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.about, 0);
        // Runs the drawer's fragment change at once, so the about screen replaces the feed while
        // the refresh is still out.
        home.getFragmentManager().executePendingTransactions();
        View about = content(home, AboutFragment.class).getView();
        // The subheading arriving shows the about answer reached the about screen.
        waitUntil(() -> "Short stories, written and read by you".equals(text(about, R.id.about_subheading)));
        assertEquals("The Stories team", text(about, R.id.about_owner_name));
        assertTrue(text(about, R.id.about_links).startsWith("https://stories.example\n"));

        Screens.settle();
        home.onBackPressed();
        content(home, StoriesFragment.class);
        // Amy has no stories in this test, so the feed back in the frame ends on its empty view.
        waitUntil(() -> home.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void editNameChecksTheNameAndUpdatesTheHeader() {
        HomeActivity home = homeOfAmy(amy);
        Screens.click(home, R.id.edit_user_name_icon);
        // The rename dialog is a support-library dialog fragment, found by its tag rather than
        // through Screens.shown, which searches the platform fragments.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("Edit name") != null);
        Dialog dialog = ((android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Edit name")).getDialog();
        TextView name = dialog.findViewById(R.id.edit_user_name);
        assertEquals("Amy Writer", name.getText().toString());

        // Each of the three checks toasts right after the click, with no wait, so none of them
        // sends a request.
        dialog.findViewById(R.id.update_user_name).performClick();
        assertEquals("The name is unchanged", ShadowToast.getTextOfLatestToast());
        name.setText("");
        dialog.findViewById(R.id.update_user_name).performClick();
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        name.setText("Al");
        dialog.findViewById(R.id.update_user_name).performClick();
        assertEquals("Names need at least 3 characters", ShadowToast.getTextOfLatestToast());

        name.setText("Amelia Writer");
        dialog.findViewById(R.id.update_user_name).performClick();
        // The header changes only once the update answers, so the wait is on the drawer's name
        // text.
        waitUntil(() -> "Amelia Writer".equals(text(home.findViewById(R.id.nav_view), R.id.navigation_view_user_name)));
        assertEquals("Your name is changed", ShadowToast.getTextOfLatestToast());
        // A fresh sign-in returns the stored name, showing the server saved the change.
        assertEquals("Amelia Writer", Api.post("users/signin", null, "user_email_id", "amy001", "pass", "secret1").get("name").getAsString());
    }
}
