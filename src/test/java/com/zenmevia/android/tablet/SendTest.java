/*
 * Drives the tablet app under Robolectric against a MessagingServer started fresh for each test,
 * sends through the screens, then checks the server's account state and the texts the message pane
 * shows. Each test begins with Session.open, which launches the signed-in conversation list. Tests
 * that need status changes to reach the app start the socket service with Session.runSocket and
 * keep its controller in socket, so that stopServer can destroy it before stopping the server.
 * Server state is read only inside synchronized(server), and every wait polls in rounds of
 * Screen.settle(100), giving up after 100 rounds.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.adapter.RoutingAdapter;
import com.zenmevia.android.tablet.dialog.ScheduleMessageDialog;
import com.zenmevia.android.tablet.fragment.MessageListFragment;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.android.tablet.view.MessageView;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.Payments;
import com.zenmevia.server.ServerState;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sending from the conversation pane and from the compose screen: the route the code chooses, the
 * message in the pane and on the server, its status, a resend and a scheduled send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SendTest
{
    /**
     * Addresses in the form the server stores in Message.address; they are compared with equals,
     * so the leading plus is part of each match.
     */
    private static final String ANNA = "+436609876543";
    private static final String MAX = "+436641112233";
    private static final String JULIA = "+4915112345678";

    private MessagingServer server;
    /**
     * Stays null unless a test started the socket service; stopServer relies on that null check.
     */
    private ServiceController<SocketConnectionService> socket;

    @Before
    public void startServer() throws Exception
    {
        // Session.startServer first empties the app's static tables, caches and auth handlers, so
        // nothing from an earlier test in the same JVM carries over.
        server = Session.startServer();
        // Storing the seed credentials makes Session.open start the app as a signed-in user.
        Session.signIn();
    }

    @After
    public void stopServer()
    {
        // The socket service is destroyed and given time to wind down before the server it
        // connects to is stopped.
        if (socket != null) {
            socket.destroy();
            Screen.settle(200);
        }
        server.stop();
    }

    /** A contact picked by name on the compose screen gets the text through the user's phone. */
    @Test
    public void aNewMessageToAContactGoesThroughThePhone() throws Exception
    {
        Activity list = Session.open();
        list.findViewById(R.id.newMessageButton).performClick();
        Activity compose = Screen.follow(list, 500);
        AutoCompleteTextView to = compose.findViewById(R.id.to);
        // A three-letter prefix is typed to start the contact suggestions; the settle gives the
        // filter time to deliver its rows.
        type(to, "Jul");
        Screen.settle(500);
        // the suggestion list drops down; the user taps the first row
        to.showDropDown();
        // The drop-down is a popup window rather than part of the activity's views, so its list is
        // found through the application shadow's latest popup.
        ListView suggestions = Screen.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        suggestions.performItemClick(null, 0, suggestions.getItemIdAtPosition(0));
        // Picking the first suggestion must fill the field with the contact's display name; the
        // field's text is the failure message.
        assertTrue(to.getText().toString(), to.getText().toString().startsWith("Julia Wagner"));
        type(compose.findViewById(R.id.editor), "Are you coming tonight?");
        // the recipients are routed once typing pauses for a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        compose.findViewById(R.id.send).performClick();
        // Sending closes the compose screen and starts the conversation pane.
        assertTrue(compose.isFinishing());
        // The pane is started through a manifest alias, so followAlias resolves the real class
        // before building it.
        Activity pane = followAlias(compose);
        ServerState.Message sent = serverMessage(JULIA, "Are you coming tonight?");
        // Without the socket running, the server records the text as sent through the phone and
        // still sending.
        assertEquals(ServerState.ORIGIN_SIM, sent.origin);
        assertEquals(ServerState.STATUS_SENDING, sent.status);
        // Passing null waits only until the text shows in the pane.
        String texts = pane(pane, "Are you coming tonight?", null);
        assertTrue(texts, texts.contains(pane.getString(R.string.message_status_sending)));

        // the phone reports the text sent
        socket = Session.runSocket();
        // Status NONE on the server should clear the sending label in the pane; the wait passes
        // the label as the text that must disappear.
        server.setMessageStatus(Session.MSISDN, sent.messageId, ServerState.STATUS_NONE);
        texts = pane(pane, "Are you coming tonight?", pane.getString(R.string.message_status_sending));
        assertTrue(texts, texts.contains("Are you coming tonight?"));
        assertFalse(texts, texts.contains(pane.getString(R.string.message_status_sending)));
    }

    /** Choosing the friends channel on the send button sends in the app and saves the routing. */
    @Test
    public void aFriendChosenOnTheSendButtonGetsTheMessageInTheApp() throws Exception
    {
        Activity list = Session.open();
        Screen.select(list, "Anna Berger");
        // A long click on send opens the channel dialog instead of sending.
        list.findViewById(R.id.send).performLongClick();
        Screen.settle(300);
        ListView channels = Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        RoutingAdapter adapter = (RoutingAdapter) channels.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row whose id is 2 is clicked; the asserts below expect this to be the friends
            // channel.
            if (adapter.getItem(i).getId() == 2) {
                channels.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        Screen.settle(300);

        type(list.findViewById(R.id.editor), "See you at 12:30");
        list.findViewById(R.id.send).performClick();

        // serverMessage waits until the outgoing copy arrives, then its origin is checked.
        assertEquals(ServerState.ORIGIN_FRIENDS, serverMessage(ANNA, "See you at 12:30").origin);
        String texts = pane(list, "See you at 12:30", list.getString(R.string.message_status_sending));
        assertTrue(texts, texts.contains("See you at 12:30"));
        assertFalse(texts, texts.contains(list.getString(R.string.message_status_sending)));
        // Waits until the server stores a routing for the recipient, keyed by ANNA's number
        // without the plus, for at most 100 rounds.
        for (int i = 0; i < 100 && routing(436609876543L) == null; i++) {
            Screen.settle(100);
        }
        boolean received = false;
        // Delivery is checked in the recipient's own account: an incoming message whose address is
        // the sender's number with a plus.
        synchronized (server) {
            for (ServerState.Message m : server.getAccount(436609876543L).messages) {
                received |= m.incoming && m.address.equals("+" + Session.MSISDN) && m.message.equals("See you at 12:30");
            }
            assertTrue(received);
        }
        // the chosen channel is kept for the next message
        assertEquals(Integer.valueOf(ServerState.ORIGIN_FRIENDS), routing(436609876543L));
        // A successful send clears the editor.
        assertEquals("", ((EditText) list.findViewById(R.id.editor)).getText().toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception
    {
        Activity list = Session.open();
        Screen.select(list, "Max Huber");
        // The count and the pane's texts are captured first, so the empty send can be compared
        // against both.
        int before = server.getAccount(Session.MSISDN).messages.size();
        String pane = Screen.texts(list.findViewById(R.id.message_list));

        list.findViewById(R.id.send).performClick();
        // A full second passes so that any message sent by mistake would have time to reach the
        // server and the pane.
        Screen.settle(1000);

        assertEquals(before, server.getAccount(Session.MSISDN).messages.size());
        assertEquals(pane, Screen.texts(list.findViewById(R.id.message_list)));
    }

    @Test
    public void aDraftIsKeptPerConversation() throws Exception
    {
        Activity list = Session.open();
        Screen.select(list, "Max Huber");
        EditText editor = list.findViewById(R.id.editor);
        type(editor, "Half a thought");
        // Switching conversations shows the other conversation's empty editor.
        Screen.select(list, "Anna Berger");
        assertEquals("", editor.getText().toString());

        Screen.select(list, "Max Huber");
        assertEquals("Half a thought", editor.getText().toString());
        // The draft is kept only on the device; no server message carries its text.
        synchronized (server) {
            for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
                assertFalse(m.message.equals("Half a thought"));
            }
        }
    }

    /** A text the phone could not send shows as failed; tapping it has the phone send it again. */
    @Test
    public void aMessageThePhoneCouldNotSendIsResentOnATap() throws Exception
    {
        Activity list = Session.open();
        // The socket runs before the send, so the later status change and the resend can travel
        // between app and server.
        socket = Session.runSocket();
        Screen.select(list, "Max Huber");
        type(list.findViewById(R.id.editor), "Call me back");
        list.findViewById(R.id.send).performClick();
        ServerState.Message sent = serverMessage(MAX, "Call me back");

        // Marking the message unsent on the server should make the pane show the failed label.
        server.setMessageStatus(Session.MSISDN, sent.messageId, ServerState.STATUS_UNSENT);
        String texts = pane(list, list.getString(R.string.message_status_failed_to_send), null);
        assertTrue(texts, texts.contains(list.getString(R.string.message_status_failed_to_send)));

        // The message list fragment holds an inner ListView; the rows are read from it.
        ListView rows = list.findViewById(R.id.message_list).findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof MessageView && "Call me back".equals(((MessageView) row).getMessageObj().getMessage())) {
                // Child indexes count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition; with row 3 first visible, child 2 is position 5.
                int position = rows.getFirstVisiblePosition() + i;
                rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
            }
        }
        // Waits for the sending label to show and the failed label to disappear.
        texts = pane(list, list.getString(R.string.message_status_sending), list.getString(R.string.message_status_failed_to_send));
        // The resend has to reach the server as well, seen as its copy returning to
        // STATUS_SENDING.
        for (int i = 0; i < 100 && status(sent) != ServerState.STATUS_SENDING; i++) {
            Screen.settle(100);
        }

        assertEquals(ServerState.STATUS_SENDING, status(sent));
        assertFalse(texts, texts.contains(list.getString(R.string.message_status_failed_to_send)));
        assertTrue(texts, texts.contains(list.getString(R.string.message_status_sending)));
    }

    /** A subscriber's scheduled text reaches the server with the chosen time, to the minute. */
    @Test
    public void aScheduledMessageGoesOutWithTheChosenTime() throws Exception
    {
        Activity list = Session.open();
        socket = Session.runSocket();
        // Scheduling is for subscribers, so the account is marked paid first; the settle gives the
        // app time before the menu is used.
        Payments.setPaid(server, Session.MSISDN, true);
        Screen.settle(1000);
        Screen.select(list, "Max Huber");
        scheduleForTomorrow(list);
        // Cloned so that zeroing the seconds below leaves the fragment's own draft date unchanged.
        Calendar chosen = (Calendar) messagesFragment(list).getDraftScheduledDate().clone();
        assertNotNull(chosen);
        // The server keeps the time to the minute, so seconds and milliseconds are dropped:
        // 18:45:37.250 becomes 18:45:00.000.
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);

        type(list.findViewById(R.id.editor), "Happy birthday!");
        list.findViewById(R.id.send).performClick();

        ServerState.Message sent = serverMessage(MAX, "Happy birthday!");
        assertEquals(chosen.getTimeInMillis(), sent.dateStatus);
        // The pane must show the scheduled label for the new message.
        String texts = pane(list, list.getString(R.string.message_status_scheduled), null);
        assertTrue(texts, texts.contains(list.getString(R.string.message_status_scheduled)));
    }

    /** Starts the activity the last one started, which may be named by an alias of the manifest. */
    private static Activity followAlias(Activity activity) throws Exception
    {
        // The intent queued by the activity that just finished; nothing has been started from it
        // yet.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next.getComponent(), 0);
        // For an activity-alias, targetActivity names the class that runs; for a plain activity it
        // is null and name is the class.
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        // setup takes the new activity through create, start and resume with the intent it was
        // started with.
        Activity shown = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), next).setup().get();
        // Robolectric gives no window focus by itself, and some screen behaviour waits for it.
        shown.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        Screen.settle(1500);
        return shown;
    }

    /** Types text at the cursor, as a keyboard does. */
    private static void type(EditText field, String text)
    {
        field.requestFocus();
        // Inserting at the selection start adds to any existing text, as a keyboard would, instead
        // of replacing it the way setText does.
        field.getText().insert(field.getSelectionStart(), text);
    }

    /** The server's copy of a message the account sent, once it arrived. */
    private ServerState.Message serverMessage(String address, String text)
    {
        // At most 100 rounds of settling, then the test fails with the missing text.
        for (int i = 0; i < 100; i++) {
            // The lock is held only while scanning and is released during the settle, so the
            // server can keep working in between.
            synchronized (server) {
                for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
                    // Only outgoing copies with an exact address and text match count; with
                    // duplicates, the first in the list is returned.
                    if (!m.incoming && m.address.equals(address) && m.message.equals(text)) {
                        return m;
                    }
                }
            }
            Screen.settle(100);
        }
        throw new AssertionError("not on the server: " + text);
    }

    private int status(ServerState.Message message)
    {
        synchronized (server) {
            // Read under the same lock the test uses for all server state.
            return message.status;
        }
    }

    /** The channel the server keeps for a number, or null. */
    private Integer routing(long msisdn)
    {
        synchronized (server) {
            // The map is keyed by the recipient's number as a long without the plus; null means no
            // channel is stored yet.
            return server.getAccount(Session.MSISDN).routing.get(msisdn);
        }
    }

    /** The texts of the pane once they show one text and not another (waits up to ten seconds). */
    private static String pane(Activity list, String shown, String notShown)
    {
        String texts = Screen.texts(list.findViewById(R.id.message_list));
        // Stops once shown is present and notShown is either null or absent; after 100 rounds it
        // returns the last texts anyway, so the caller's assert reports them.
        for (int i = 0; i < 100 && !(texts.contains(shown) && (notShown == null || !texts.contains(notShown))); i++) {
            Screen.settle(100);
            texts = Screen.texts(list.findViewById(R.id.message_list));
        }
        return texts;
    }

    /** Opens the scheduling dialog from the menu, picks tomorrow and taps its OK. */
    private static void scheduleForTomorrow(Activity list)
    {
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.scheduleMessage, 0);
        Screen.settle(300);
        // The scheduling dialog is a platform fragment found by its tag, not through the support
        // fragment manager.
        Dialog dialog = ((ScheduleMessageDialog) list.getFragmentManager().findFragmentByTag("DIALOG")).getDialog();

        // Tapping the date row opens a DatePickerDialog, which becomes the latest dialog.
        dialog.findViewById(R.id.dateContainer).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add carries into month and year, so December 31 becomes January 1 of the next
        // year.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Calendar.MONTH counts from zero, as DatePickerDialog.updateDate does, so the value
        // passes through unchanged.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle(100);

        Toolbar dialogToolbar = dialog.findViewById(R.id.toolbar);
        // The dialog has its own toolbar; its OK action confirms the chosen date as the draft's
        // schedule.
        dialogToolbar.getMenu().performIdentifierAction(R.id.scheduleOk, 0);
        Screen.settle(1000);
    }

    private static MessageListFragment messagesFragment(Activity list)
    {
        // The fragment sits in the message_list container of the support fragment manager.
        return (MessageListFragment) ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.message_list);
    }
}
