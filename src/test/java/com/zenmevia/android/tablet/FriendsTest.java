/*
 * Tests the friend list dialog reached from the drawer: friends known to the server appear above
 * the invite separator, and contacts who do not use the app appear below it. Setup adds a second
 * account and a contact for it on a fresh server, then signs in. openFriendList opens the drawer,
 * taps the last child of the header's first row, and reads the list from the latest dialog. click
 * performs an item click on a named row, and the tests then read the started intents, dialogs and
 * toasts from Robolectric's shadows.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevia.android.tablet.activity.ComposeMessageActivity;
import com.zenmevia.android.tablet.activity.ConversationListActivity;
import com.zenmevia.server.MessagingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The friend list of the drawer: friends who use the app, groups, and contacts to invite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FriendsTest
{
    /** A second friend who uses the app, with no conversation yet. */
    private static final long LENA = 436605551234L;

    private MessagingServer server;

    @Before
    public void startServer() throws Exception
    {
        server = Session.startServer();
        // The account and the matching contact are both added before signIn, so they are on the
        // server when the user signs in.
        server.addAccount(LENA, Session.PASSWORD, "AT");
        server.addContact(Session.MSISDN, "Lena Gruber", "+" + LENA);
        Session.signIn();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void showsTheFriendsFromTheServerAndTheContactsToInvite() throws Exception
    {
        ConversationListActivity list = (ConversationListActivity) Session.open();
        String texts = Screen.texts(openFriendList(list));

        // indexOf gives -1 if the separator is missing, and then the first two checks fail.
        int invite = texts.indexOf(list.getString(R.string.friend_list_invite_separator_text) + "\n");
        assertTrue(texts, texts.indexOf("Anna Berger\n") >= 0 && texts.indexOf("Anna Berger\n") < invite);
        assertTrue(texts, texts.indexOf("Lena Gruber\n") >= 0 && texts.indexOf("Lena Gruber\n") < invite);
        assertTrue(texts, texts.indexOf("Julia Wagner\n") > invite);
    }

    @Test
    public void aContactWhoDoesNotUseTheAppIsInvitedBySms() throws Exception
    {
        ConversationListActivity list = (ConversationListActivity) Session.open();
        click(openFriendList(list), "Julia Wagner");
        // The invite dialog is the latest dialog shown after the click.
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(invite.getWindow().getDecorView()).contains("Invite Julia Wagner\n"));

        invite.findViewById(R.id.send).performClick();
        Screen.settle(1500);

        // The server records the invited number on the sender's account.
        assertTrue(server.getAccount(Session.MSISDN).invited.contains(4915112345678L));
        assertFalse(invite.isShowing());
        assertEquals(list.getString(R.string.info_sms_send_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFriendOpensTheConversationOrANewMessage() throws Exception
    {
        ConversationListActivity list = (ConversationListActivity) Session.open();
        click(openFriendList(list), "Anna Berger");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.zenmevia.android.tablet.activity.MessageListActivity", next.getComponent().getClassName());
        // The conversation screen is named by its class name string, and the friend's number goes
        // in the msisdn extra with a leading +.
        assertEquals("+436609876543", next.getStringExtra("msisdn"));

        // Lena has no conversation yet
        click(openFriendList(list), "Lena Gruber");
        // getNextStartedActivity removed the first intent, so this one comes from the second
        // click.
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+" + LENA, next.getStringExtra("msisdn"));
    }

    /** The people button in the drawer's header opens the friend list. */
    private static ListView openFriendList(ConversationListActivity list)
    {
        list.openDrawer();
        Screen.settle(300);
        ListView drawer = list.findViewById(R.id.drawerList);
        // The tap relies on layout order: the header is the drawer's first child, and the people
        // button is the last child of the header's first child.
        ViewGroup row = (ViewGroup) ((ViewGroup) drawer.getChildAt(0)).getChildAt(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
        Screen.settle(2000);
        // The friend list lives in the latest dialog shown.
        return ShadowDialog.getLatestDialog().findViewById(R.id.friendList);
    }

    private static void click(ListView list, String name)
    {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.name);
            if (view != null && name.contentEquals(view.getText())) {
                // The child index counts from the first visible row, so adding the first visible
                // position gives the adapter position and the item id.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                Screen.settle(500);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
