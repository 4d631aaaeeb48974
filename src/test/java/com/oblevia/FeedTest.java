/*
 * Robolectric tests of the story feed in HomeActivity. They cover paging and refresh, likes,
 * comments, the likes list, sharing, the reader, profile links, the invite and the category
 * filter, checking each change on the screen and, through Api, on the server. Every test gets its
 * own StoriesServerRule as an instance rule and two users, amy and ben, whose sessions are stored
 * before it; Screens.leaveHome runs after it. Ben's stories are posted through Api before or while
 * Amy's home screen is open. The helpers feed, filterDialog and shownDialogView wait for views
 * that appear asynchronously, and imageOf reads which resource an image came from.
 */
package com.oblevia;

import static com.oblevia.Screens.card;
import static com.oblevia.Screens.text;
import static com.oblevia.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.oblevia.services.misc.CommentService;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.auth.MyProfileFragment;
import com.oblevia.views.auth.ViewProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The story text is longer than 100 characters, so card previews cut it and add an ellipsis,
     * which the paging test checks.
     */
    static final String TEXT = "The lighthouse keeper counted the ships every night, and every night one more came"
            + " back than had left the harbour that morning.";

    /**
     * An instance rule, so each test starts with a fresh rule; one test calls its after and before
     * methods directly to take the server down and bring it back.
     */
    @Rule
    public StoriesServerRule server = new StoriesServerRule();

    /**
     * The session strings returned by Api.newUser, used to post stories and read server data as
     * each user.
     */
    private String amy, ben;

    @Before
    public void users() {
        amy = Api.newUser("amy001", "Amy");
        ben = Api.newUser("ben001", "Ben");
    }

    @After
    public void leave() {
        Screens.leaveHome();
    }

    /**
     * Waits until the list exists and has an adapter, then settles pending work so the rows are
     * laid out before the caller reads them.
     */
    private static RecyclerView feed(HomeActivity home) {
        waitUntil(() -> home.findViewById(R.id.stories_list) != null
                && ((RecyclerView) home.findViewById(R.id.stories_list)).getAdapter() != null);
        Screens.settle();
        return home.findViewById(R.id.stories_list);
    }

    private static int imageOf(View card, int id) {
        // Robolectric records the resource a drawable was created from; comparing it tells the
        // empty heart from the filled one.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The filter is a platform DialogFragment found by the tag "Filter" in getFragmentManager, so
     * it needs a helper separate from shownDialogView.
     */
    private static View filterDialog(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.filter);
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("Filter") != null
                && ((android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("Filter")).getDialog() != null);
        return ((android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("Filter")).getDialog().getWindow().getDecorView();
    }

    /**
     * The Likes, Comments and Story dialogs live in the support fragment manager, unlike the
     * filter.
     */
    private static View shownDialogView(HomeActivity home, String tag) {
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void feedShowsEmptyViewThenPagesAndRefreshes() {
        HomeActivity home = Screens.home("amy001", "Amy Writer", amy);
        // With no stories on the server, the feed shows its empty view.
        waitUntil(() -> home.findViewById(R.id.empty_view).isShown());
        for (int i = 1; i <= 22; i++) {
            Api.newStory(ben, 1, "Tale " + i, TEXT);
        }

        shadowOf(home).clickMenuItem(R.id.refresh);
        RecyclerView list = feed(home);
        // One page holds 10 cards, newest first, so Tale 22 leads; the preview is the first 100
        // characters plus an ellipsis, and category 1 is shown as "Life".
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(home.findViewById(R.id.empty_view).isShown());
        View first = card(list, 0);
        assertEquals("Tale 22", text(first, R.id.story_card_title));
        assertEquals("Ben Writer", text(first, R.id.story_card_posted_by));
        assertEquals(TEXT.substring(0, 100) + "…", text(first, R.id.story_card_content));
        assertEquals("Life", text(first, R.id.story_card_read_more));
        assertEquals("0", text(first, R.id.story_card_total_likes));
        assertEquals(R.drawable.heart_empty, imageOf(first, R.id.story_card_like_dislike_btn));

        // More scroll events while the next page is on its way ask for it once.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        Screens.settle();
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        // The third page holds only the 2 remaining stories, for 22 in all, with Tale 1 last.
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(21);
        assertEquals("Tale 1", text(card(list, 21), R.id.story_card_title));
        Screens.settle();

        Api.newStory(ben, 1, "Tale 23", TEXT);
        shadowOf(home).clickMenuItem(R.id.refresh);
        // Refresh resets the list to its first page of 10, now led by the newly posted Tale 23.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(0);
        assertEquals("Tale 23", text(card(list, 0), R.id.story_card_title));
    }

    @Test
    public void likeAndUnlikeChangeTheCardAtOnceAndReachTheServer() {
        String story = Api.newStory(ben, 1, "Tale", TEXT);
        RecyclerView list = feed(Screens.home("amy001", "Amy Writer", amy));

        // The card changes at once; only after the started services run does the like show up on
        // the server, read with Ben's session.
        card(list, 0).findViewById(R.id.story_card_like_dislike_btn).performClick();
        waitUntil(() -> "1".equals(text(card(list, 0), R.id.story_card_total_likes)));
        assertEquals(R.drawable.heart_filled, imageOf(card(list, 0), R.id.story_card_like_dislike_btn));
        Screens.runStartedServices();
        waitUntil(() -> Api.get("likes", ben, story).getAsJsonArray("likes").size() == 1);
        assertEquals("amy001", Api.get("likes", ben, story).getAsJsonArray("likes").get(0).getAsJsonObject().get("liked_by").getAsString());

        card(list, 0).findViewById(R.id.story_card_like_dislike_btn).performClick();
        waitUntil(() -> "0".equals(text(card(list, 0), R.id.story_card_total_likes)));
        assertEquals(R.drawable.heart_empty, imageOf(card(list, 0), R.id.story_card_like_dislike_btn));
        Screens.runStartedServices();
        waitUntil(() -> Api.get("likes", ben, story).getAsJsonArray("likes").size() == 0);
    }

    @Test
    public void commentIsCheckedOnTheBoxSentAndListed() {
        String story = Api.newStory(ben, 1, "Tale", TEXT);
        HomeActivity home = Screens.home("amy001", "Amy Writer", amy);
        RecyclerView list = feed(home);
        // Runs the services started while the feed loaded, so the queue is empty and the only
        // service found later is the one the comment starts.
        Screens.runStartedServices();

        card(list, 0).findViewById(R.id.story_card_comment_btn).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        EditText comment = box.findViewById(R.id.comment_dialog_comment_box);
        // Submitting an empty comment puts an error icon at the end of the box.
        box.findViewById(R.id.comment_dialog_submit_btn).performClick();
        assertNotNull(comment.getCompoundDrawables()[2]);
        comment.setText(new String(new char[255]).replace('\0', 'a'));
        // The icon is cleared before the 255-character attempt, so its return proves that comment
        // was refused too; the box stays open and no service is started.
        comment.setCompoundDrawables(null, null, null, null);
        box.findViewById(R.id.comment_dialog_submit_btn).performClick();
        assertNotNull(comment.getCompoundDrawables()[2]);
        assertTrue(box.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        comment.setText("What a lovely ending");
        // A valid comment closes the box, raises the card's count at once and queues
        // CommentService; running it stores the comment on the server.
        box.findViewById(R.id.comment_dialog_submit_btn).performClick();
        assertFalse(box.isShowing());
        waitUntil(() -> "1".equals(text(card(list, 0), R.id.story_card_total_comments)));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(CommentService.class.getName(), sent.getComponent().getClassName());
        Screens.runStartedServices();
        waitUntil(() -> Api.get("comments", ben, story).getAsJsonArray("comments").size() == 1);

        // Tapping the comment count opens the "Comments" dialog listing the stored comment with
        // its author's ID.
        card(list, 0).findViewById(R.id.story_card_total_comments).performClick();
        RecyclerView comments = shownDialogView(home, "Comments").findViewById(R.id.likes_comment_list);
        assertEquals("What a lovely ending", text(card(comments, 0), R.id.likes_comment_content));
        assertEquals("amy001", text(card(comments, 0), R.id.likes_comment_user_name));
    }

    @Test
    public void likesListOpensTheProfileOfAName() {
        String story = Api.newStory(ben, 1, "Tale", TEXT);
        String cara = Api.newUser("cara01", "Cara");
        // Cara's like is posted straight to the server, so the likes dialog has one row for her.
        Api.post("likes/new", cara, "story_id", story, "liked_by", "cara01", "isLiked", "true");
        HomeActivity home = Screens.home("amy001", "Amy Writer", amy);
        RecyclerView list = feed(home);

        card(list, 0).findViewById(R.id.story_card_total_likes).performClick();
        RecyclerView likes = shownDialogView(home, "Likes").findViewById(R.id.likes_comment_list);
        assertEquals("cara01", text(card(likes, 0), R.id.likes_comment_user_name));
        // Tapping the row opens ViewProfileFragment with Cara's ID as the "user_to" argument, and
        // its title shows her ID after "@".
        card(likes, 0).performClick();
        waitUntil(() -> home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ViewProfileFragment);
        Fragment profile = home.getFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("cara01", profile.getArguments().getString("user_to"));
        waitUntil(() -> "@cara01".equals(text(profile.getView(), R.id.view_profile_title)));
    }

    @Test
    public void shareOffersTitleStoryAndAppLink() {
        Api.newStory(ben, 1, "Tale", TEXT);
        HomeActivity home = Screens.home("amy001", "Amy Writer", amy);
        card(feed(home), 0).findViewById(R.id.story_card_share_btn).performClick();

        // Sharing starts a chooser whose wrapped intent carries the title, a short spacer, the
        // story and finally the app's link.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("Tale\n \n" + TEXT));
        assertTrue(shared.endsWith(home.getString(R.string.app_url)));
    }

    @Test
    public void readerZoomsAndReadsAloud() {
        Api.newStory(ben, 1, "Tale", TEXT);
        HomeActivity home = Screens.home("amy001", "Amy Writer", amy);
        // Tapping the preview opens the "Story" dialog with the full text and the title.
        card(feed(home), 0).findViewById(R.id.story_card_content).performClick();

        View reader = shownDialogView(home, "Story");
        TextView story = reader.findViewById(R.id.full_story);
        assertEquals(TEXT, story.getText().toString());
        assertEquals("Tale", text(reader, R.id.full_story_title));
        BottomNavigationView controls = reader.findViewById(R.id.bottom_navigation);
        controls.getMenu().performIdentifierAction(R.id.zoom_in, 0);
        // One zoom-in gives a 19 text size; ten zoom-outs stop at 13, so zooming out has a lower
        // limit that extra taps cannot pass.
        assertEquals(19f, story.getTextSize(), 0.01f);
        for (int i = 0; i < 10; i++) {
            controls.getMenu().performIdentifierAction(R.id.zoom_out, 0);
        }
        assertEquals(13f, story.getTextSize(), 0.01f);

        // The speaker item reads the story aloud on the first tap and stops speaking on the
        // second.
        controls.getMenu().performIdentifierAction(R.id.speaker, 0);
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(TEXT, shadowOf(voice).getLastSpokenText());
        controls.getMenu().performIdentifierAction(R.id.speaker, 0);
        assertTrue(shadowOf(voice).isStopped());
    }

    @Test
    public void authorNameOpensTheirProfileAndOwnNameOpensMyProfile() {
        // Amy's story is posted first, so with newest first Ben's "His" is card 0 and Amy's "Mine"
        // is card 1.
        Api.newStory(amy, 1, "Mine", TEXT);
        Api.newStory(ben, 1, "His", TEXT);
        HomeActivity home = Screens.home("amy001", "Amy Writer", amy);
        RecyclerView list = feed(home);

        card(list, 0).findViewById(R.id.story_card_posted_by).performClick();
        waitUntil(() -> home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ViewProfileFragment);
        assertEquals("ben001", home.getFragmentManager().findFragmentById(R.id.content_frame).getArguments().getString("user_to"));

        // Settles pending work before going back, then waits for the feed again so the cards are
        // laid out before the second tap.
        Screens.settle();
        home.onBackPressed();
        RecyclerView again = feed(home);
        card(again, 1).findViewById(R.id.story_card_posted_by).performClick();
        // Tapping her own name opens MyProfileFragment instead of ViewProfileFragment.
        waitUntil(() -> home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MyProfileFragment);
    }

    @Test
    public void inviteOpensTheInvitation() {
        HomeActivity home = Screens.home("amy001", "Amy Writer", amy);
        waitUntil(() -> home.findViewById(R.id.empty_view).isShown());
        // The invite item starts the invitation activity for a result, carrying the app's
        // invitation message.
        shadowOf(home).clickMenuItem(R.id.invite);

        Intent invite = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.getAction());
        assertEquals(home.getString(R.string.invitation_message), invite.getStringExtra("com.google.android.gms.appinvite.MESSAGE"));
    }

    @Test
    public void filterReplacesTheFeedByCategoryAndResetLoadsAll() {
        Api.newStory(ben, 1, "Life story", TEXT);
        Api.newStory(ben, 5, "Travel story", TEXT);
        Api.newStory(ben, 1, "Another life story", TEXT);
        HomeActivity home = Screens.home("amy001", "Amy Writer", amy);
        RecyclerView list = feed(home);
        // All three stories show before any filter is applied.
        assertEquals(3, list.getAdapter().getItemCount());

        shadowOf(home).clickMenuItem(R.id.filter);
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("Filter") != null);
        View filter = ((android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("Filter")).getDialog().getWindow().getDecorView();
        android.widget.Spinner categories = filter.findViewById(R.id.filter_category);
        // The category spinner is filled from the server with five entries before a choice is
        // made.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5);
        // The fourth entry has no stories, so the feed is left alone and a toast says so.
        categories.setSelection(3);
        filter.findViewById(R.id.filter_btn).performClick();
        waitUntil(() -> "No stories in this category yet".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // The fifth entry lists only the travel story, which replaces the feed.
        categories.setSelection(4);
        filter.findViewById(R.id.filter_btn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Travel story", text(card(list, 0), R.id.story_card_title));

        shadowOf(home).clickMenuItem(R.id.filter);
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("Filter") != null
                && ((android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("Filter")).getDialog() != null);
        View again = ((android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("Filter")).getDialog().getWindow().getDecorView();
        // Reset is enabled and brings back all three stories, in the same order the server lists
        // them.
        waitUntil(() -> again.findViewById(R.id.reset_btn).isEnabled());
        again.findViewById(R.id.reset_btn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        JsonArray all = Api.get("stories", amy, "0_0").getAsJsonArray("stories");
        assertEquals(all.get(0).getAsJsonObject().get("title").getAsString(), text(card(list, 0), R.id.story_card_title));

        // Closed before its answer comes, the filter changes nothing.
        Screens.settle();
        View closed = filterDialog(home);
        android.widget.Spinner choices = closed.findViewById(R.id.filter_category);
        waitUntil(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 5);
        choices.setSelection(4);
        closed.findViewById(R.id.filter_btn).performClick();
        ((android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("Filter")).getDialog().onBackPressed();
        home.getFragmentManager().executePendingTransactions();
        Screens.settle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void filterAfterScrollingPagesTheCategoryFromItsStart() {
        // Twelve stories in category 1 and three in category 5; scrolling loads all 15.
        for (int i = 1; i <= 12; i++) {
            Api.newStory(ben, 1, "Life " + i, TEXT);
        }
        for (int i = 1; i <= 3; i++) {
            Api.newStory(ben, 5, "Travel " + i, TEXT);
        }
        HomeActivity home = Screens.home("amy001", "Amy Writer", amy);
        RecyclerView list = feed(home);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 15);
        Screens.settle();

        View filter = filterDialog(home);
        android.widget.Spinner categories = filter.findViewById(R.id.filter_category);
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5);
        // Filtering with the spinner's initial choice restarts paging: the first page ends before
        // Life 2, and scrolling brings in the last two for 12, with Life 1 last.
        filter.findViewById(R.id.filter_btn).performClick();
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("Filter") == null);
        Screens.settle();
        list.scrollToPosition(0);
        assertEquals("Life 12", text(card(list, 0), R.id.story_card_title));
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        assertEquals("Life 1", text(card(list, 11), R.id.story_card_title));
    }

    @Test
    public void filterWithoutCategoriesOffersResetAlone() throws Throwable {
        Api.newStory(ben, 1, "Tale", TEXT);
        HomeActivity home = Screens.home("amy001", "Amy Writer", amy);
        RecyclerView list = feed(home);
        // Taking the server down makes the filter's categories fail: a toast appears, the filter
        // button stays disabled and only reset is usable.
        server.after();
        View filter = filterDialog(home);
        waitUntil(() -> "Something went wrong. Please try again.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(filter.findViewById(R.id.filter_btn).isEnabled());
        assertTrue(filter.findViewById(R.id.reset_btn).isEnabled());

        // After the server is back, both users are registered again, Amy's new session is stored,
        // and reset then loads the one new story.
        server.before();
        new com.oblevia.prefs.SessionPrefs().setSession(Api.newUser("amy001", "Amy"));
        Api.newStory(Api.newUser("ben001", "Ben"), 1, "Back online", TEXT);
        filter.findViewById(R.id.reset_btn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && "Back online".equals(text(card(list, 0), R.id.story_card_title)));
    }
}
