/*
 * Robolectric tests of premium gating in the conversation shown as MAX. Before signing in, a test
 * moves one or two of that conversation's seed messages 40 days back in the server's data, past
 * the 30 days the banner strings name. The tests then check what the message list shows and what
 * scheduling a message for tomorrow does, first for an unpaid account and then for one that
 * Payments marks paid. The third test also runs the socket service, so that paying while signed in
 * reaches the open screen. stopServer destroys that service before it stops the server.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.zenmevia.android.tablet.dialog.ScheduleMessageDialog;
import com.zenmevia.android.tablet.fragment.MessageListFragment;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.Payments;
import com.zenmevia.server.ServerState;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The premium features: the server replacement answers unpaid, so they stay closed; an account
 * that test code sets paid has them open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SubscriptionTest
{
    private static final String MAX = "+436641112233";
    /**
     * The L keeps the product in long: days * DAY for 40 days is 3,456,000,000 ms, more than an
     * int holds.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private MessagingServer server;
    /**
     * Only the paying test sets this; the other tests leave it null, and stopServer skips
     * destroying it then.
     */
    private ServiceController<SocketConnectionService> socket;

    @Before
    public void startServer() throws Exception
    {
        // There is no sign-in here: each test must age messages first, and then signs in itself.
        server = Session.startServer();
    }

    @After
    public void stopServer()
    {
        if (socket != null) {
            socket.destroy();
            Screen.settle(200);
        }
        server.stop();
    }

    @Test
    public void anUnpaidAccountHasOldHistoryAndSchedulingClosed() throws Exception
    {
        // Only the first MAX message is aged. The assertions expect its text to be hidden while a
        // newer one stays listed.
        ageFirstMessages(MAX, 1, 40);
        Activity list = Session.signInOnScreen();
        Screen.select(list, "Max Huber");

        String messages = Screen.texts(list.findViewById(R.id.message_list));
        assertTrue(messages, messages.contains(list.getString(R.string.premium_banner_messages_restricted, 30)));
        assertFalse(messages, messages.contains("The package arrived today."));
        assertTrue(messages, messages.contains("Thanks for letting me know."));

        // Unpaid, the scheduling dialog stays open with its premium banner showing, and the
        // fragment keeps no draft date.
        Dialog dialog = scheduleForTomorrow(list);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.premiumBanner).getVisibility());
        assertNull(messagesFragment(list).getDraftScheduledDate());
    }

    @Test
    public void aPaidAccountHasOldHistoryAndSchedulingOpen() throws Exception
    {
        ageFirstMessages(MAX, 1, 40);
        // The account is marked paid before sign-in, so the app sees it as paid from its first
        // fetch.
        Payments.setPaid(server, Session.MSISDN, true);
        Activity list = Session.signInOnScreen();
        Screen.select(list, "Max Huber");

        String messages = Screen.texts(list.findViewById(R.id.message_list));
        assertFalse(messages, messages.contains(list.getString(R.string.premium_banner_messages_restricted, 30)));
        assertTrue(messages, messages.contains("The package arrived today."));
        assertTrue(messages, messages.contains("Thanks for letting me know."));

        Dialog dialog = scheduleForTomorrow(list);
        // Paid, OK closes the dialog and the draft gets a scheduled date.
        assertFalse(dialog.isShowing());
        assertNotNull(messagesFragment(list).getDraftScheduledDate());
    }

    /**
     * Activate asks the server to launch the subscription; once paid, the server's event opens
     * the conversation that was too old.
     */
    @Test
    public void payingWhileSignedInOpensAnOldConversation() throws Exception
    {
        // Two MAX messages are aged, so the conversation holds only old messages and the
        // no-messages banner shows instead of the restricted one.
        ageFirstMessages(MAX, 2, 40);
        Activity list = Session.signInOnScreen();
        socket = Session.runSocket();
        Screen.select(list, "Max Huber");
        View banner = list.findViewById(R.id.msg_premium_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(Screen.texts(banner).contains(list.getString(R.string.premium_banner_no_messages, 30)));

        // The latest dialog is kept from before the click; if it is the same object afterwards, no
        // new dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        banner.findViewById(R.id.activatePremiumButton).performClick();
        Screen.settle(1000);
        // the server has nothing to launch (307), which shows no dialog
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Marking paid after sign-in can reach the screen only through the socket started above;
        // the banner must hide and the aged message appear.
        Payments.setPaid(server, Session.MSISDN, true);
        Screen.settle(2000);

        assertEquals(View.GONE, banner.getVisibility());
        String messages = Screen.texts(list.findViewById(R.id.message_list));
        assertTrue(messages, messages.contains("The package arrived today."));
    }

    /** Moves the first messages with an address back by some days, before the app fetches them. */
    private void ageFirstMessages(String address, int count, int days)
    {
        // Locks the server object while its message records are changed in place.
        synchronized (server) {
            for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
                // Because of &&, count drops only on matching messages. With count 2, the first
                // two matches pass (2 > 0, 1 > 0) and the third fails (0 > 0).
                if (m.address.equals(address) && count-- > 0) {
                    m.dateSent -= days * DAY;
                }
            }
        }
    }

    /** Opens the scheduling dialog from the menu, picks tomorrow and taps its OK. */
    private static Dialog scheduleForTomorrow(Activity list)
    {
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // The menu item must be visible before it is triggered; a hidden item would make the rest
        // of this method meaningless.
        assertTrue(toolbar.getMenu().findItem(R.id.scheduleMessage).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.scheduleMessage, 0);
        Screen.settle(300);
        // The dialog fragment sits in the framework FragmentManager under the tag "DIALOG", not in
        // the support one.
        Dialog dialog = ((ScheduleMessageDialog) list.getFragmentManager().findFragmentByTag("DIALOG")).getDialog();

        dialog.findViewById(R.id.dateContainer).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over month and year, so on 31 December tomorrow is 1 January of the
        // next year. MONTH is zero-based in both Calendar and DatePickerDialog.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle(100);

        Toolbar dialogToolbar = dialog.findViewById(R.id.toolbar);
        // OK is an item on the dialog's own toolbar, not a button.
        dialogToolbar.getMenu().performIdentifierAction(R.id.scheduleOk, 0);
        Screen.settle(1000);
        return dialog;
    }

    private static MessageListFragment messagesFragment(Activity list)
    {
        // The message list fragment is found in the support FragmentManager by its container id.
        return (MessageListFragment) ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.message_list);
    }
}
