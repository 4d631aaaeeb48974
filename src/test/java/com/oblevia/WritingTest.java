/*
 * Drives the story-writing screens of HomeActivity under Robolectric against a live stories server
 * that the rule restarts empty for each test. Helpers open the new-story form, fill it and act
 * through its bottom navigation, read drafts straight from the Room database, fake connectivity
 * broadcasts and open the saved-drafts dialog. Each test then checks snackbars, form fields and
 * the server's copy of the user's stories. Every test signs in the same user created in setup, and
 * the home screen is left after each test.
 */
package com.oblevia;

import static com.oblevia.Screens.assertSnackbar;
import static com.oblevia.Screens.card;
import static com.oblevia.Screens.content;
import static com.oblevia.Screens.drawer;
import static com.oblevia.Screens.text;
import static com.oblevia.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.oblevia.app.App;
import com.oblevia.database.session.UserSession;
import com.oblevia.recievers.ConnectionListener;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.auth.MyStoriesFragment;
import com.oblevia.views.auth.NewStoryFragment;
import com.oblevia.views.auth.StoriesFragment;
import com.oblevia.views.dialogs.StoryModifierDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WritingTest {

    /**
     * A per-test rule, so each test starts with no users or stories; one test also stops and
     * restarts it by hand.
     */
    @Rule
    public StoriesServerRule server = new StoriesServerRule();

    private String amy;
    private HomeActivity home;

    @Before
    public void signedIn() {
        // The returned value serves as the session for both the screens and the API calls below.
        amy = Api.newUser("amy001", "Amy");
    }

    @After
    public void leave() {
        Screens.leaveHome();
    }

    /**
     * Signs in, lets the stories screen settle, then switches through the drawer to the new-story
     * form and returns its root view.
     */
    private View openNewStory() {
        home = Screens.home("amy001", "Amy Writer", amy);
        content(home, StoriesFragment.class);
        Screens.settle();
        drawer(home, R.id.new_stories);
        return content(home, NewStoryFragment.class).getView();
    }

    /**
     * Fires a bottom-navigation entry such as save, publish or reset by its menu id, as a tap
     * would.
     */
    private static void choose(View form, int option) {
        ((BottomNavigationView) form.findViewById(R.id.new_story_bottom_navigation)).getMenu().performIdentifierAction(option, 0);
    }

    private static void write(View form, String title, String story) {
        ((TextView) form.findViewById(R.id.new_story_title)).setText(title);
        ((TextView) form.findViewById(R.id.new_story_content)).setText(story);
    }

    /** The drafts the device database holds (Room refuses the main thread). */
    private static List<UserSession> drafts() throws InterruptedException {
        // join() both waits for the worker and makes the rows it added visible to this thread, so
        // the plain list needs no locking.
        List<UserSession> rows = new ArrayList<>();
        Thread reader = new Thread(() -> rows.addAll(App.getDatabase().savedStoriesDao().getAll()));
        reader.start();
        reader.join();
        return rows;
    }

    /** A connectivity change as the screens' receiver gets it. */
    private void connection(NetworkInfo.DetailedState state, NetworkInfo.State simple) {
        // Calls the receiver directly on the current home activity with a Wi-Fi network info of
        // the given state, in the extra a real connectivity broadcast carries.
        new ConnectionListener().onReceive(home, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, simple)));
    }

    private Dialog savedList() {
        // The dialog fragment and its list adapter are both set up asynchronously, hence the two
        // waits.
        shadowOf(home).clickMenuItem(R.id.saved);
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("") != null);
        Dialog dialog = ((DialogFragment) home.getFragmentManager().findFragmentByTag("")).getDialog();
        RecyclerView list = dialog.findViewById(R.id.saved_stories_list);
        waitUntil(() -> list.getAdapter() != null);
        return dialog;
    }

    @Test
    public void newStoryIsCheckedPublishedPreviewedAndReset() throws Throwable {
        home = Screens.home("amy001", "Amy Writer", amy);
        content(home, StoriesFragment.class);
        Screens.settle();
        // Offline, the categories do not load: a draft is kept without one, publishing asks for one.
        server.after();
        drawer(home, R.id.new_stories);
        View form = content(home, NewStoryFragment.class).getView();
        Screens.settle();
        write(form, "Tale", FeedTest.TEXT);
        choose(form, R.id.option_save);
        assertSnackbar(home, "Done");
        // With no categories loaded, the draft is stored under category id "0".
        assertEquals("0", drafts().get(0).getCatId());
        choose(form, R.id.option_publish);
        assertSnackbar(home, "Choose a category");

        // Back online, the categories are asked for again.
        server.before();
        // The restarted server is empty, so the user is created again and the new session stored
        // before the screens call it.
        amy = Api.newUser("amy001", "Amy");
        new com.oblevia.prefs.SessionPrefs().setSession(amy);
        // The receiver sees the Wi-Fi network drop and then return, in that order.
        connection(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        connection(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        Screens.settle();
        Spinner categories = form.findViewById(R.id.new_story_category);
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5);
        // Clearing the form first shows that the title checked below comes from the opened draft,
        // not earlier input.
        write(form, "", "");
        card(savedList().findViewById(R.id.saved_stories_list), 0).findViewById(R.id.get_saved_stories_select).performClick();
        assertEquals("Tale", text(form, R.id.new_story_title));
        // Position 4 is later expected to publish as the category "Travel".
        categories.setSelection(4);
        // Only the title is too short here, so the snackbar must come from the title check.
        write(form, "Ta", FeedTest.TEXT);
        choose(form, R.id.option_publish);
        assertSnackbar(home, "The title needs at least 3 characters");
        // Exactly 100 characters is still rejected, since the story must be longer than 100.
        write(form, "Tale", FeedTest.TEXT.substring(0, 100));
        choose(form, R.id.option_publish);
        assertSnackbar(home, "The story needs more than 100 characters");

        write(form, "Tale", FeedTest.TEXT);
        // The preview is a support-library dialog fragment tagged "Story", looked up in a
        // different fragment manager from the saved list.
        shadowOf(home).clickMenuItem(R.id.preview);
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("Story") != null);
        assertEquals(FeedTest.TEXT, text(((android.support.v4.app.DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("Story")).getDialog().getWindow().getDecorView(), R.id.full_story));

        choose(form, R.id.option_publish);
        assertSnackbar(home, "Your story is published");
        // A successful publish clears both title and content.
        assertEquals("", text(form, R.id.new_story_title));
        assertEquals("", text(form, R.id.new_story_content));
        JsonArray mine = Api.get("stories/my", amy, "0").getAsJsonArray("stories");
        assertEquals("Tale", mine.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("Travel", mine.get(0).getAsJsonObject().get("category").getAsString());

        write(form, "Half a tale", "It began");
        // Reset must also put the category spinner back to its first position, not only clear the
        // text fields.
        categories.setSelection(2);
        choose(form, R.id.option_reset);
        assertEquals("", text(form, R.id.new_story_title));
        assertEquals("", text(form, R.id.new_story_content));
        assertEquals(0, categories.getSelectedItemPosition());
    }

    @Test
    public void draftsAreSavedListedOpenedUpdatedAndDeletedOnTheDevice() throws Exception {
        View form = openNewStory();
        Screens.settle();
        Spinner categories = form.findViewById(R.id.new_story_category);
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5);
        // Position 4 is expected to be stored in the draft row as category id "5".
        categories.setSelection(4);
        write(form, "Draft one", "It began on a Tuesday");
        choose(form, R.id.option_save);
        assertSnackbar(home, "Done");
        List<UserSession> rows = drafts();
        assertEquals(1, rows.size());
        assertEquals("Draft one", rows.get(0).getTitle());
        assertEquals("5", rows.get(0).getCatId());
        assertEquals("amy001", rows.get(0).getAuthorId());

        // Resetting first means the values checked after opening the draft can only come from the
        // saved row.
        choose(form, R.id.option_reset);
        Dialog saved = savedList();
        View row = card(saved.findViewById(R.id.saved_stories_list), 0);
        assertEquals("Draft one\nIt began on a Tuesday", text(row, R.id.get_saved_stories_title));
        Calendar today = Calendar.getInstance();
        // The label is day-month-year with Calendar's zero-based month shifted up by one and no
        // zero padding.
        assertEquals("Saved on " + today.get(Calendar.DATE) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR),
                text(row, R.id.get_saved_stories_date));
        row.findViewById(R.id.get_saved_stories_select).performClick();
        Screens.settle();
        assertEquals("Draft one", text(form, R.id.new_story_title));
        assertEquals("It began on a Tuesday", text(form, R.id.new_story_content));
        assertEquals(4, categories.getSelectedItemPosition());

        write(form, "Draft one", "It began on a Wednesday");
        // Saving an opened draft replaces its row: the new text arrives and the count stays at
        // one.
        choose(form, R.id.option_save);
        waitUntil(() -> "It began on a Wednesday".equals(drafts().get(0).getStory()));
        assertEquals(1, drafts().size());

        card(savedList().findViewById(R.id.saved_stories_list), 0).findViewById(R.id.get_saved_stories_delete).performClick();
        waitUntil(() -> drafts().isEmpty());
    }

    @Test
    public void myStoriesPageEditAndDelete() {
        // 22 stories make two full pages of 10 and a last page of 2.
        for (int i = 1; i <= 22; i++) {
            Api.newStory(amy, 1, "Story " + i, FeedTest.TEXT);
        }
        home = Screens.home("amy001", "Amy Writer", amy);
        content(home, StoriesFragment.class);
        Screens.settle();
        drawer(home, R.id.my_stories);
        RecyclerView list = content(home, MyStoriesFragment.class).getView().findViewById(R.id.stories_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // More scroll events while the next page is on its way ask for it once.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        Screens.settle();
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling to the end again loads the remaining 2 of the 22.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
        Screens.settle();

        // Leaving and reopening the screen starts again from a first page of 10.
        home.onBackPressed();
        content(home, StoriesFragment.class);
        Screens.settle();
        drawer(home, R.id.my_stories);
        RecyclerView again = content(home, MyStoriesFragment.class).getView().findViewById(R.id.stories_list);
        waitUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 10);
        again.scrollBy(0, 100000);
        waitUntil(() -> again.getAdapter().getItemCount() == 20);
        Screens.settle();
        // Card 0 is the newest story, "Story 22", which the next steps edit and then delete.
        again.scrollToPosition(0);

        pickOption(again, "Edit");
        waitUntil(() -> modifier() != null);
        Dialog editor = modifier().getDialog();
        assertEquals("Story 22", text(editor.getWindow().getDecorView(), R.id.edit_story_title));
        ((TextView) editor.findViewById(R.id.edit_story_title)).setText("Story twenty-two");
        // The typed title must survive the host activity pausing and resuming while the editor
        // dialog is open.
        Screens.pauseAndResumeHome();
        assertEquals("Story twenty-two", text(editor.getWindow().getDecorView(), R.id.edit_story_title));
        editor.findViewById(R.id.edit_story_edit_btn).performClick();
        // The list card and the server's first story must both show the new title.
        waitUntil(() -> "Story twenty-two".equals(text(card(again, 0), R.id.story_card_title)));
        assertEquals("Story twenty-two", Api.get("stories/my", amy, "0").getAsJsonArray("stories").get(0).getAsJsonObject()
                .get("title").getAsString());
        Screens.settle();

        pickOption(again, "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this story?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSnackbar(home, "Your story is deleted");
        // One of the 20 loaded stories is gone, leaving 19, and the next newest moves to the top.
        assertEquals(19, again.getAdapter().getItemCount());
        assertEquals("Story 21", text(card(again, 0), R.id.story_card_title));
        assertEquals("Story 21", Api.get("stories/my", amy, "0").getAsJsonArray("stories").get(0).getAsJsonObject()
                .get("title").getAsString());

        shadowOf(home).clickMenuItem(R.id.help);
        assertEquals("Long press a story to edit or delete it.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Returns the edit dialog fragment once its dialog exists, and null until then so waitUntil
     * can poll it.
     */
    private StoryModifierDialogFragment modifier() {
        for (android.app.Fragment fragment : home.getFragmentManager().getFragments()) {
            if (fragment instanceof StoryModifierDialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (StoryModifierDialogFragment) fragment;
            }
        }
        return null;
    }

    /** Long-presses the first story and picks an entry of the options it offers. */
    private static void pickOption(RecyclerView list, String option) {
        // The long press opens an options dialog whose content view holds a ListView as its first
        // child; entries are matched by their string value.
        card(list, 0).performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ListView entries = (ListView) ((ViewGroup) options.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < entries.getCount(); i++) {
            if (option.equals(entries.getItemAtPosition(i))) {
                // The row view is built from the adapter, as the list would for a tap on that row.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        // Picking an entry must close the options dialog.
        assertTrue(!options.isShowing());
    }
}
