/*
 * Tests group conversations end to end against a MessagingServer. Sending one message to two
 * friends creates a group on the server, and the tests check its name, members and messages; the
 * group's contact sheet then renames it, leaves it and adds a member. open launches
 * ConversationListActivity through an ActivityController kept in a field, so that createGroup can
 * later deliver an intent to the same activity with newIntent. createGroup drives a real
 * ComposeMessageActivity, waits until the server has a group and an activity start is queued, then
 * hands that intent back to the list. openSheet, openFriendList and serverGroup give the tests the
 * sheet dialog, the friend list and the single group on the server.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenmevia.android.tablet.activity.ComposeMessageActivity;
import com.zenmevia.android.tablet.activity.ConversationListActivity;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.ServerState;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Groups of friends: made by sending one message to several friends, then renamed, extended and
 * left from the group's contact sheet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GroupsTest
{
    private static final long ANNA = 436609876543L;
    /** A second friend who uses the app. */
    private static final long LENA = 436605551234L;

    private MessagingServer server;
    /**
     * The controller is kept so that createGroup can pass a new intent to the same activity
     * instance.
     */
    private ActivityController<ConversationListActivity> controller;
    /**
     * Set by open, which every test calls before using the helpers that read this field.
     */
    private ConversationListActivity list;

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
    public void sendingToTwoFriendsCreatesAGroupAndTheMessageReachesBoth() throws Exception
    {
        open();
        createGroup();

        ServerState.Group group = serverGroup();
        // The default name joins the members' names with a comma.
        assertEquals("Anna Berger, Lena Gruber", group.name);
        // The creator comes first, then the two recipients in the order they were typed.
        assertEquals(Arrays.asList(Session.MSISDN, ANNA, LENA), group.members);
        for (long friend : new long[] {ANNA, LENA}) {
            List<ServerState.Message> messages = server.getAccount(friend).messages;
            ServerState.Message last = messages.get(messages.size() - 1);
            // Each friend's last message is addressed to "group:" followed by the group id, and
            // its text starts with the sender's number.
            assertEquals("group:" + group.groupId, last.address);
            assertEquals("+" + Session.MSISDN + ": Hello group", last.message);
        }
        // the group's name in the conversation list and in the friend list
        assertTrue(Screen.texts(list.findViewById(android.R.id.list)).contains("Anna Berger, Lena Gruber\n"));
        String friends = Screen.texts(openFriendList());
        // The group appears directly after the groups separator in the friend list.
        assertTrue(friends, friends.contains(list.getString(R.string.friend_list_groups_separator_text)
                + "\nAnna Berger, Lena Gruber\n"));
    }

    @Test
    public void renamingAndLeavingTheGroupChangeItOnTheServer() throws Exception
    {
        open();
        createGroup();

        Dialog sheet = openSheet();
        ((EditText) sheet.findViewById(R.id.titleContactEdit)).setText("Lunch crew");
        // Cancelling the sheet is what sends the rename; the next line waits until the sheet has
        // closed.
        sheet.cancel();
        Screen.until(() -> !sheet.isShowing());
        Screen.settle(500);
        assertEquals("Lunch crew", serverGroup().name);
        assertFalse(sheet.isShowing());
        assertEquals(list.getString(R.string.info_group_renamed_text), ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.texts(list.findViewById(android.R.id.list)).contains("Lunch crew\n"));

        // The id is kept so the local cache can be checked after leaving.
        int groupId = serverGroup().groupId;
        openSheet().findViewById(R.id.groupLeaveIcon).performClick();
        Screen.settle(300);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screen.until(() -> list.getString(R.string.info_group_left_text).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.getGroups(Session.MSISDN).isEmpty());
        // The group stays on the server for the other members, without the user who left.
        assertEquals(Arrays.asList(ANNA, LENA), server.getGroups(ANNA).get(0).members);
        assertNull(GroupsCache.getInstance().getGroup(groupId));
        assertEquals(list.getString(R.string.info_group_left_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGroupNameThatIsTooShortIsRefused() throws Exception
    {
        open();
        createGroup();

        Dialog sheet = openSheet();
        ((EditText) sheet.findViewById(R.id.titleContactEdit)).setText(" A ");
        sheet.cancel();
        // The test waits for a new dialog, the alert, rather than for the sheet to close.
        Screen.until(() -> ShadowDialog.getLatestDialog() != sheet);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(alert.getWindow().getDecorView())
                .contains(list.getString(R.string.info_group_name_length_text, 2)));
        assertTrue(sheet.isShowing());
        assertEquals("Anna Berger, Lena Gruber", serverGroup().name);
    }

    @Test
    public void addingAFriendToTheGroupReachesTheServer() throws Exception
    {
        // Max (of the seed's contacts) starts using the app
        long max = 436641112233L;
        // A number from the seeded contacts gets an account here, so it becomes a friend who can
        // be added.
        server.addAccount(max, Session.PASSWORD, "AT");
        open();
        createGroup();

        AdapterView<?> rows = openSheet().findViewById(R.id.bottom_sheet_gridview);
        // A click on the first cell of the sheet's grid opens the add-members dialog that is read
        // next.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Screen.settle(1500);
        Dialog add = ShadowDialog.getLatestDialog();
        ListView friends = add.findViewById(R.id.membersList);
        // only the friend who is not in the group yet is offered
        assertEquals(1, friends.getCount());
        assertTrue(Screen.texts(friends).contains("Max Huber\n"));
        // Selecting the row and then pressing add sends the addition to the server.
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        add.findViewById(R.id.add).performClick();
        Screen.settle(1500);

        // The new member is appended at the end of the member list.
        assertEquals(Arrays.asList(Session.MSISDN, ANNA, LENA, max), serverGroup().members);
        assertTrue(Screen.texts(openSheet().getWindow().getDecorView()).contains("Max Huber\n"));
    }

    /** Starts the launcher's activity as the system does, and lets the due contacts update run. */
    private void open() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start, resume and visible, so the list is fully
        // shown.
        controller = Robolectric.buildActivity(ConversationListActivity.class, launch).setup();
        list = controller.get();
        list.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        Screen.settle(1000);
        list.sendBroadcast(new Intent("com.zenmevia.android.tablet.WAKE_CONTACTS_UPDATE"));
        Screen.settle(1500);
    }

    /**
     * A new message to Anna and Lena: the friends channel makes a group of the two and sends to
     * it, then the list (the activity below the compose screen) opens the group's conversation.
     */
    private void createGroup() throws Exception
    {
        list.findViewById(R.id.newMessageButton).performClick();
        // The compose screen is built by hand from the intent the list asked to start, because
        // Robolectric only records that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup().get();
        ((EditText) compose.findViewById(R.id.to)).setText("+" + ANNA + ", +" + LENA);
        ((EditText) compose.findViewById(R.id.editor)).setText("Hello group");
        // the recipients field looks up the routing once typing has paused for a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Screen.settle(1500);
        compose.findViewById(R.id.send).performClick();
        // The test waits for both the group on the server and the next activity start from the
        // app, since the intent handed on below must exist.
        Screen.until(() -> !server.getGroups(ANNA).isEmpty() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Delivering the queued intent through newIntent gives it to the list activity already
        // running, which opens the group's conversation.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Screen.settle(1500);
    }

    /** The contact details of the selected conversation, from the toolbar. */
    private Dialog openSheet()
    {
        // The current dialog is remembered so the wait can tell a newly shown dialog from the one
        // before.
        Dialog before = ShadowDialog.getLatestDialog();
        // clickMenuItem runs the toolbar item's handler directly, with no drawing or touch.
        shadowOf(list).clickMenuItem(R.id.showContactDetails);
        Screen.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Screen.settle(300);
        return ShadowDialog.getLatestDialog();
    }

    /** The people button in the drawer's header opens the friend list. */
    private ListView openFriendList()
    {
        list.openDrawer();
        Screen.settle(300);
        ListView drawer = list.findViewById(R.id.drawerList);
        // The tap relies on layout order: the header is the drawer's first child, and the people
        // button is the last child of the header's first child.
        ViewGroup row = (ViewGroup) ((ViewGroup) drawer.getChildAt(0)).getChildAt(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
        Screen.settle(2000);
        return ShadowDialog.getLatestDialog().findViewById(R.id.friendList);
    }

    private ServerState.Group serverGroup()
    {
        // The groups are read from the friend's side, which keeps the group after the user leaves;
        // exactly one group is expected.
        List<ServerState.Group> groups = server.getGroups(ANNA);
        assertEquals(1, groups.size());
        return groups.get(0);
    }
}
