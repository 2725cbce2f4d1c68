/*
 * Each test signs in on screen against a server started for it, opens a list and drives its choice
 * mode much as a finger would: longPress sends real touch down and up events with the main looper
 * idled past the long-press time, tap clicks a row, and act checks that an action bar item is
 * visible before invoking it through the menu of the shown context bar. Assertions compare the
 * texts Screen.texts reads from the rows with the server account's messages, which serverMessages
 * copies under the server's monitor and sorts by send date. Menu visibility is checked after each
 * change of the checked rows, since the items depend on what is checked.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchableInfo;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenmevia.android.tablet.activity.ComposeMessageActivity;
import com.zenmevia.android.tablet.activity.SearchActivity;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.ServerState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The choice mode of the message list, the conversation list and the search results: a long press
 * checks a row and opens the action bar whose items act on the checked rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MessageActionsTest
{
    /**
     * Addresses exactly as ServerState.Message.address holds them, which serverMessages compares
     * with equals.
     */
    private static final String ANNA = "+436609876543";
    private static final String MAX = "+436641112233";

    private MessagingServer server;

    @Before
    public void startServer() throws Exception
    {
        server = Session.startServer();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void deletingTwoMessagesAndLockingOneChangesTheListAndTheServer() throws Exception
    {
        Activity list = Session.signInOnScreen();
        select(list, "Anna Berger");
        ListView messages = messageList(list);

        longPress(messages, "Are we still on for lunch?");
        tap(messages, "Yes, 12:30 at the usual place.");
        // The long press checks the first row and starts choice mode; the tap then checks the
        // second, giving two.
        assertEquals(2, messages.getCheckedItemCount());
        act(list, R.id.deleteMessage);

        String shown = Screen.texts(messages);
        assertFalse(shown, shown.contains("Are we still on for lunch?"));
        assertFalse(shown, shown.contains("Yes, 12:30 at the usual place."));
        assertTrue(shown, shown.contains("Great, see you there!"));
        // Of Anna's three messages on the server only the unchecked one is left.
        assertEquals(List.of("Great, see you there!"), texts(serverMessages(ANNA)));

        longPress(messages, "Great, see you there!");
        // One unchecked and unlocked message is checked, so lock has to be offered.
        assertTrue(actionMenu(list).findItem(R.id.lockMessage).isVisible());
        act(list, R.id.lockMessage);

        // The locked marker text shows in the row itself once the server has accepted the lock.
        assertTrue(Screen.texts(row(messages, "Great, see you there!")).contains(list.getString(R.string.message_locked)));
        assertTrue(serverMessages(ANNA).get(0).locked);
    }

    @Test
    public void deletingAConversationRemovesItFromTheListAndTheServer() throws Exception
    {
        Activity list = Session.signInOnScreen();
        ListView conversations = list.findViewById(android.R.id.list);

        longPress(conversations, "Max Huber");
        act(list, R.id.deleteConversation);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screen.settle(1500);

        String shown = Screen.texts(conversations);
        assertFalse(shown, shown.contains("Max Huber"));
        assertTrue(shown, shown.contains("Anna Berger"));
        assertTrue(serverMessages(MAX).isEmpty());
        // Anna's three messages are untouched by deleting Max's conversation.
        assertEquals(3, serverMessages(ANNA).size());
    }

    /** Lock shows while an unlocked message is checked, unlock while a locked one is. */
    @Test
    public void aCheckedLockedMessageOffersUnlockWhichUnlocksItOnTheServer() throws Exception
    {
        serverMessages(ANNA).get(1).locked = true;
        Activity list = Session.signInOnScreen();
        select(list, "Anna Berger");
        ListView messages = messageList(list);
        assertTrue(Screen.texts(row(messages, "Yes, 12:30 at the usual place.")).contains(list.getString(R.string.message_locked)));

        longPress(messages, "Great, see you there!");
        Menu menu = actionMenu(list);
        assertTrue(menu.findItem(R.id.lockMessage).isVisible());
        assertFalse(menu.findItem(R.id.unlockMessage).isVisible());
        // Now one unlocked and one locked message are checked, so both lock and unlock show.
        tap(messages, "Yes, 12:30 at the usual place.");
        assertTrue(menu.findItem(R.id.lockMessage).isVisible());
        assertTrue(menu.findItem(R.id.unlockMessage).isVisible());
        // Unchecking the unlocked one leaves only the locked one, so lock hides and unlock stays.
        tap(messages, "Great, see you there!");
        assertFalse(menu.findItem(R.id.lockMessage).isVisible());
        assertTrue(menu.findItem(R.id.unlockMessage).isVisible());
        act(list, R.id.unlockMessage);

        assertFalse(Screen.texts(row(messages, "Yes, 12:30 at the usual place.")).contains(list.getString(R.string.message_locked)));
        assertFalse(serverMessages(ANNA).get(1).locked);
    }

    /** Resend shows for exactly one sent message and puts its text back into the editor. */
    @Test
    public void resendIsOfferedForOneSentMessageAndFillsTheEditor() throws Exception
    {
        Activity list = Session.signInOnScreen();
        select(list, "Anna Berger");
        ListView messages = messageList(list);

        longPress(messages, "Are we still on for lunch?");
        Menu menu = actionMenu(list);
        // Only the first message is checked here, and resend stays hidden.
        assertFalse(menu.findItem(R.id.resendMessage).isVisible());
        tap(messages, "Yes, 12:30 at the usual place.");
        // With two messages checked, resend stays hidden as well.
        assertFalse(menu.findItem(R.id.resendMessage).isVisible());
        tap(messages, "Are we still on for lunch?");
        // Unchecking the first leaves only "Yes, 12:30…" checked, and now resend shows.
        assertTrue(menu.findItem(R.id.resendMessage).isVisible());
        act(list, R.id.resendMessage);

        EditText editor = list.findViewById(R.id.message_list).findViewById(R.id.editor);
        assertEquals("Yes, 12:30 at the usual place.", editor.getText().toString());
        // Resend only fills the editor; the server still holds three messages for Anna.
        assertEquals(3, serverMessages(ANNA).size());
    }

    /** Copy and forward take the checked texts in list order, whatever order they were checked in. */
    @Test
    public void copyAndForwardTakeTheCheckedTextsInListOrder() throws Exception
    {
        Activity list = Session.signInOnScreen();
        select(list, "Anna Berger");
        ListView messages = messageList(list);
        // The order the rows have in the list, joined by a line break, although the later message
        // is checked first.
        String both = "Are we still on for lunch?\nGreat, see you there!";

        longPress(messages, "Great, see you there!");
        tap(messages, "Are we still on for lunch?");
        act(list, R.id.copyMessage);
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(both, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying ends choice mode, which is why the rows are checked again for forwarding.
        assertEquals(0, messages.getCheckedItemCount());

        longPress(messages, "Great, see you there!");
        tap(messages, "Are we still on for lunch?");
        act(list, R.id.forwardMessage);
        Activity compose = Screen.follow(list, 1000);
        assertTrue(compose instanceof ComposeMessageActivity);
        assertEquals(both, ((EditText) compose.findViewById(R.id.editor)).getText().toString());
    }

    /** The contact sheet is offered while exactly one conversation is checked. */
    @Test
    public void theContactSheetIsOfferedForOneCheckedConversation() throws Exception
    {
        Activity list = Session.signInOnScreen();
        ListView conversations = list.findViewById(android.R.id.list);

        longPress(conversations, "Max Huber");
        Menu menu = actionMenu(list);
        assertTrue(menu.findItem(R.id.showContactDetails).isVisible());
        tap(conversations, "Anna Berger");
        // Two checked conversations hide the sheet; unchecking Anna again brings it back.
        assertFalse(menu.findItem(R.id.showContactDetails).isVisible());
        tap(conversations, "Anna Berger");
        assertTrue(menu.findItem(R.id.showContactDetails).isVisible());

        // Kept so the assertion below can tell the new sheet from any dialog shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        act(list, R.id.showContactDetails);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotEquals(before, sheet);
        assertTrue(sheet.isShowing());
        assertTrue(Screen.texts(sheet.getWindow().getDecorView()).contains("Max Huber"));
    }

    /**
     * A found message is deleted from its search result and the server; the result itself, made
     * of found messages only, offers no delete.
     */
    @Test
    public void aFoundMessageCanBeDeletedButNotItsSearchResult() throws Exception
    {
        // Gives Max's conversation a message that also holds the search word, so the results hold
        // more than one conversation.
        server.receiveMessage(Session.MSISDN, MAX, "Lunch on Friday works for me.", ServerState.ORIGIN_SIM);
        Activity results = search(Session.signInOnScreen(), "lunch");
        ListView rows = results.findViewById(android.R.id.list);
        tap(rows, "Anna Berger");
        Screen.settle(1200);
        ListView found = messageList(results);

        longPress(found, "Are we still on for lunch?");
        act(results, R.id.deleteMessage);
        assertFalse(Screen.texts(found).contains("Are we still on for lunch?"));
        // The count line of a result after its last found message is gone, built with quantity 0
        // and argument 0.
        String count = results.getResources().getQuantityString(R.plurals.search_partial_conversation_messages_found, 0, 0);
        assertTrue(Screen.texts(row(rows, "Anna Berger")).contains(count));
        assertEquals(List.of("Yes, 12:30 at the usual place.", "Great, see you there!"), texts(serverMessages(ANNA)));

        longPress(rows, "Anna Berger");
        Menu menu = actionMenu(results);
        // The result row still offers the contact sheet, but not deleting the conversation.
        assertFalse(menu.findItem(R.id.deleteConversation).isVisible());
        assertTrue(menu.findItem(R.id.showContactDetails).isVisible());
    }

    private static Activity search(Activity list, String query) throws Exception
    {
        list.findViewById(R.id.startSearch).performClick();
        Screen.settle(100);
        SearchView widget = list.findViewById(R.id.searchWidget);
        // Reads SearchActivity's manifest entry with its meta-data, from which the searchable info
        // is built.
        ActivityInfo info = list.getPackageManager().getActivityInfo(
                new ComponentName(list, SearchActivity.class), PackageManager.GET_META_DATA);
        // SearchableInfo.getActivityMetaData is not public, so it is called by reflection; with
        // that info set on the widget, submitting the query sends a search intent.
        widget.setSearchableInfo((SearchableInfo) SearchableInfo.class
                .getMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class)
                .invoke(null, list, info, 0));
        // The second argument submits the query as the keyboard's search key would.
        widget.setQuery(query, true);
        // Returns whichever activity the search ends on after up to 2000 ms.
        return Screen.follow(list, 2000);
    }

    /** The server's messages of an address, oldest first. */
    private List<ServerState.Message> serverMessages(String address)
    {
        List<ServerState.Message> found = new ArrayList<ServerState.Message>();
        // The server's message list is only read while holding its monitor; the matches are copied
        // so sorting happens outside it.
        synchronized (server) {
            for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
                if (m.address.equals(address)) {
                    found.add(m);
                }
            }
        }
        // Oldest first by dateSent; List.sort is stable, so messages sent at the same time keep
        // the server's order.
        found.sort((a, b) -> Long.compare(a.dateSent, b.dateSent));
        return found;
    }

    private static List<String> texts(List<ServerState.Message> messages)
    {
        List<String> texts = new ArrayList<String>();
        for (ServerState.Message m : messages) {
            texts.add(m.message);
        }
        return texts;
    }

    private static ListView messageList(Activity activity)
    {
        // Searching inside the message pane gets its list and not some other view with the same
        // id.
        return activity.findViewById(R.id.message_list).findViewById(R.id.list);
    }

    /** The menu of the action bar that the choice mode shows. */
    private static Menu actionMenu(Activity activity)
    {
        // Takes the first visible context bar found depth-first; if none shows, find returns null
        // and the next line throws.
        ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        return find(bar, ActionMenuView.class).getMenu();
    }

    /** Taps an item of the action bar, as the user does. */
    private static void act(Activity activity, int item)
    {
        // A user can only tap a shown item, so a hidden one fails the test here instead of being
        // run.
        assertTrue(actionMenu(activity).findItem(item).isVisible());
        actionMenu(activity).performIdentifierAction(item, 0);
        // Gives the list and the server calls 1500 ms to finish before the test checks them.
        Screen.settle(1500);
    }

    /**
     * Depth-first and in child order; only the match itself must be visible, so children of a
     * hidden group are still searched.
     */
    private static <T extends View> T find(View view, Class<T> type)
    {
        // Returning the view itself lets the caller search from a view that is already of the
        // wanted type.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown row of a list whose texts hold a text. */
    private static View row(ListView list, String text)
    {
        // Only laid-out rows are searched, and the first whose texts contain the text wins, so the
        // text must be unique among shown rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in\n" + Screen.texts(list));
    }

    private static void tap(ListView list, String text)
    {
        View row = row(list, text);
        // Maps the shown row to its adapter position, whatever the list has scrolled.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Screen.settle(300);
    }

    /** A finger rests on a row past the long-press time. */
    private static void longPress(ListView list, String text)
    {
        View row = row(list, text);
        // The row's centre in the list's own coordinates, since getLeft and getTop are relative to
        // the list; a row 0 to 600 wide gives x 300.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the tap time plus the long-press time, with 100 ms to spare, lets the
        // pending long-press callback run before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The up event shares the down time, so the list takes both as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Screen.settle(300);
    }

    /** Taps the conversation list's row of a name. */
    private static void select(Activity list, String name)
    {
        tap((ListView) list.findViewById(android.R.id.list), name);
        // Choosing a conversation loads its messages into the right pane, which needs time to
        // finish.
        Screen.settle(1200);
    }
}
