/*
 * Each test first changes the seeded server account where it needs to, under the server's monitor,
 * then signs in on screen, picks a conversation with Screen.select and reads the right pane's
 * texts or its MessageView rows. Paging adds thirty messages a minute apart so that the first page
 * cannot hold them all, and refreshing then loads the older ones. The alias test builds the
 * alias's target activity directly from the intent, as a notification would open it.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.fragment.MessageListFragment;
import com.zenmevia.android.tablet.view.MessageBubbleView;
import com.zenmevia.android.tablet.view.MessageView;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.util.MessageDateFormatter;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.ServerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The messages of the chosen conversation in the right pane: shown, paged, marked read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MessageListTest
{
    /**
     * The two numbers exactly as the server stores message addresses.
     */
    private static final String MAX = "+436641112233";
    private static final String ANNA = "+436609876543";
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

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
    public void choosingAConversationShowsItsMessagesAndMarksItRead() throws Exception
    {
        ServerState.Message first = serverMessage(MAX, "The package arrived today.");
        ServerState.Message reply = serverMessage(MAX, "Thanks for letting me know.");
        synchronized (server) {
            // Three days back puts the first message on a day of its own, so it gets its own date
            // heading; marking it unread lets the test see opening mark it read.
            first.dateSent -= 3 * DAY;
            first.read = false;
        }
        Activity list = Session.signInOnScreen();
        Screen.select(list, "Max Huber");

        // a date heading above each day, and the status under the last message sent
        MessageDateFormatter dates = MessageDateFormatter.getInstance(list);
        String messages = Screen.texts(list.findViewById(R.id.message_list));
        // Each message's text ends with a space in the pane's texts, and the sent status follows
        // only the last message.
        assertTrue(messages, messages.startsWith(dates.formatHeadings(first.dateSent) + "\n" + first.message + " \n"
                + dates.formatHeadings(reply.dateSent) + "\n" + reply.message + " \n"
                + list.getString(R.string.message_status_sent) + "\n"));
        synchronized (server) {
            // Opening the conversation marks the message read on the server as well.
            assertTrue(first.read);
        }
        assertEquals(0, ConversationsCache.getInstance().getConversation(MAX).getMessagesUnread());
    }

    /** A failed message shows its failure though it is not the last; other statuses show on the last only. */
    @Test
    public void aFailedMessageShowsItsFailureWhereverItStands() throws Exception
    {
        // The middle message of Anna's three is marked unsent, so it fails without being the last.
        server.setMessageStatus(Session.MSISDN, serverMessage(ANNA, "Yes, 12:30 at the usual place.").messageId,
                ServerState.STATUS_UNSENT);
        Activity list = Session.signInOnScreen();
        Screen.select(list, "Anna Berger");

        MessageView failed = messageView(list, "Yes, 12:30 at the usual place.");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.failed).getVisibility());
        assertEquals(list.getString(R.string.message_status_failed_to_send), failed.getStatusText().getText().toString());
        // The last message shows no status text here.
        assertEquals(View.GONE, messageView(list, "Great, see you there!").getStatusText().getVisibility());
    }

    @Test
    public void pullingAtTheTopLoadsAnOlderPage() throws Exception
    {
        long now = System.currentTimeMillis();
        // Message i is dated 30 − i minutes ago: Number 0 thirty minutes back, Number 29 one
        // minute back.
        for (int i = 0; i < 30; i++) {
            int id = server.receiveMessage(Session.MSISDN, MAX, "Number " + i, ServerState.ORIGIN_SIM);
            synchronized (server) {
                for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
                    // receiveMessage returns the new message's id, which is used to find it and
                    // set its date.
                    if (m.messageId == id) {
                        m.dateSent = now - (30 - i) * 60000L;
                    }
                }
            }
        }
        Activity list = Session.signInOnScreen();
        Screen.select(list, "Max Huber");
        ListView messages = list.findViewById(R.id.message_list).findViewById(R.id.list);
        // the newest page of 25
        assertEquals(25, loaded(messages).size());
        // The newest 25 of Max's 32 messages are Number 5 to Number 29, the two seeded ones being
        // older.
        assertEquals("Number 5", loaded(messages).get(0));

        messages.setSelection(0);
        Screen.settle(200);
        // what the swipe-to-refresh layout calls once a pull at the top has finished (its
        // spinner's animation, which ends the pull, does not run without drawing)
        fragment(list).onRefresh();
        Screen.settle(2000);
        // Thirty added messages plus the two seeded ones.
        assertEquals(32, loaded(messages).size());
        messages.setSelection(0);
        Screen.settle(200);
        String shown = Screen.texts(messages);
        // The two seeded messages, the oldest, now stand at the top.
        assertTrue(shown, shown.contains("The package arrived today. \nThanks for letting me know. \n"));
    }

    /** A notification or widget opens a conversation by number through the alias. */
    @Test
    public void theMessageListAliasOpensTheConversationOfItsNumber() throws Exception
    {
        Session.signInOnScreen();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, "com.zenmevia.android.tablet.activity.MessageListActivity")
                .putExtra("msisdn", MAX);
        // Resolving the intent gives the alias's entry, whose targetActivity names the class to
        // build.
        ActivityInfo alias = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // The activity is built from that class but with the alias intent, so the msisdn extra
        // arrives as it would from a notification.
        Activity list = Robolectric.buildActivity(Class.forName(alias.targetActivity).asSubclass(Activity.class), intent)
                .setup().get();
        // Gives the window focus as a shown activity would have.
        list.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        Screen.settle(3000);

        String messages = Screen.texts(list.findViewById(R.id.message_list));
        assertTrue(messages, messages.contains("Thanks for letting me know."));
        // Only the conversation of the number in the intent is shown.
        assertFalse(messages, messages.contains("Great, see you there!"));
    }

    @Test
    public void withBubblesTheMessagesShowInBubbles() throws Exception
    {
        // Set before sign-in so the message list is built with bubbles.
        ThemePreferences.setBoolean(RuntimeEnvironment.getApplication(), "message_list_bubble", true);
        Activity list = Session.signInOnScreen();
        Screen.select(list, "Max Huber");

        assertTrue(messageView(list, "The package arrived today.") instanceof MessageBubbleView);
        MessageView reply = messageView(list, "Thanks for letting me know.");
        assertTrue(reply instanceof MessageBubbleView);
        assertEquals(list.getString(R.string.message_status_sent), reply.getStatusText().getText().toString());
    }

    private ServerState.Message serverMessage(String address, String text)
    {
        // The first message with the address and text is returned; the caller may change its
        // fields inside its own synchronized block.
        synchronized (server) {
            for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
                if (m.address.equals(address) && m.message.equals(text)) {
                    return m;
                }
            }
        }
        throw new AssertionError("no message " + text);
    }

    /** The row of the message pane that shows a text. */
    private static MessageView messageView(Activity list, String text)
    {
        ListView messages = list.findViewById(R.id.message_list).findViewById(R.id.list);
        for (int i = 0; i < messages.getChildCount(); i++) {
            View row = messages.getChildAt(i);
            // Rows that are not MessageView instances are skipped.
            if (row instanceof MessageView && ((MessageView) row).getMessageObj().getMessage().equals(text)) {
                return (MessageView) row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of the messages the list holds, oldest first. */
    private static List<String> loaded(ListView messages)
    {
        List<String> texts = new ArrayList<String>();
        // Walks the adapter rather than the laid-out rows, so messages scrolled off screen count
        // too; non-message items are left out.
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            if (messages.getAdapter().getItem(i) instanceof Message) {
                texts.add(((Message) messages.getAdapter().getItem(i)).getMessage());
            }
        }
        return texts;
    }

    private static MessageListFragment fragment(Activity list)
    {
        // The message pane's fragment is registered under the pane's id.
        return (MessageListFragment) ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.message_list);
    }
}
