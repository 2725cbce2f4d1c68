/*
 * Drives the tablet app in Robolectric against a local messaging server to check what pushes do
 * while the socket is down. Most tests sign in through the real login flow, destroy the list
 * screen so the socket reaches DISCONNECTED, and only then hand a built data bundle to the push
 * service's receive callback. Results are read back from the shadow notification manager and from
 * the server's account state, which the notification actions change. Conversation notifications
 * are looked up by address tag under one shared id. The static event counter gives each push a new
 * event id.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zenmevia.android.tablet.activity.ConversationListActivity;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.net.socket.SocketConnection;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.android.tablet.service.FcmMessagingService;
import com.zenmevia.android.tablet.util.UserPresenceReceiver;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Pushes while the app is closed (no socket): the push token reaches the server, and pushes
 * become notifications whose actions act on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PushTest
{
    /** The second seed account; a conversation with the first. */
    private static final String ANNA = "+436609876543";
    /** A seed contact of the first account without an account of its own. */
    private static final String MAX = "+436641112233";
    /** The id of every message notification; the children carry the conversation's address as tag. */
    private static final int MESSAGES = 4711;
    /**
     * The id of the ringing-call notification, which is looked up without a tag.
     */
    private static final int INCOMING_CALL = 4712;

    /**
     * Each settle call after a sign-in, push or tap gives the app's queued work time to run before
     * the checks.
     */
    private final Services services = new Services();
    /** Push event ids differ across tests: the app drops a push that repeats the last one's. */
    private static int eventId;
    /**
     * The screen that signIn leaves open; stopServer closes it only if it is still set, and
     * useTheAppAndCloseIt sets it back to null.
     */
    private ActivityController<? extends Activity> screen;
    private MessagingServer server;

    @Before
    public void startServer() throws Exception
    {
        // A new server for each test, so the account state the asserts read holds only what this
        // test and the server's start put there.
        server = Session.startServer();
    }

    @After
    public void stopServer()
    {
        // Only a screen that is still open is closed, in lifecycle order, with a wait so the app
        // can react before the server stops.
        if (screen != null) {
            screen.pause().stop().destroy();
            services.settle(200);
        }
        server.stop();
    }

    @Test
    public void theTokenReachesTheServer() throws Exception
    {
        // The sign-in has to reach the conversation list before the device id and token are read.
        assertTrue(signIn().get() instanceof ConversationListActivity);

        int deviceId = App.getPreferences().getDeviceId();
        String token = FirebaseInstanceId.getInstance(com.google.firebase.FirebaseApp.getInstance("fcm")).getToken();
        // The server keeps tokens per account by device id; the one stored under this app's device
        // id must equal the token that the named Firebase app reports.
        assertEquals(token, server.getAccount(Session.MSISDN).devices.get(deviceId));
    }

    @Test
    public void aMessagePushShowsItsSenderAndText() throws Exception
    {
        useTheAppAndCloseIt();
        // The message is put on the server only after the app is closed, and the push carries just
        // the sender as title and a badge count, so the text shown can only come from the app
        // asking the server.
        server.receiveMessage(Session.MSISDN, ANNA, "Are you there?", ServerState.ORIGIN_FRIENDS);

        pushNewMessage(ANNA);

        Notification shown = notification(ANNA);
        assertNotNull(shown);
        // The title is the contact's name, not the address the push carried.
        assertEquals("Anna Berger", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(texts(shown), texts(shown).contains("Are you there?"));
    }

    @Test
    public void theReadActionMarksTheConversationReadOnTheServerAndClearsTheNotification() throws Exception
    {
        useTheAppAndCloseIt();
        server.receiveMessage(Session.MSISDN, ANNA, "Are you there?", ServerState.ORIGIN_FRIENDS);
        pushNewMessage(ANNA);

        tap(notification(ANNA), R.string.notification_action_read);

        for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
            // Every incoming message from ANNA must now be read on the server; outgoing messages
            // and messages of other addresses pass either way.
            assertTrue(m.message, !m.incoming || m.read || !m.address.equals(ANNA));
        }
        // the group's summary; on a device the conversations' children go with it
        assertNull(notifications().getNotification(null, MESSAGES));
    }

    @Test
    public void messagesOfTwoConversationsShowTogetherAndEachHasItsOwnActions() throws Exception
    {
        useTheAppAndCloseIt();
        server.receiveMessage(Session.MSISDN, ANNA, "Are you there?", ServerState.ORIGIN_FRIENDS);
        // The id returned for Max's message lets the delete check look for it in the server's
        // list.
        int fromMax = server.receiveMessage(Session.MSISDN, MAX, "Call me back", ServerState.ORIGIN_SIM);

        // Only one push, naming Max, is sent, yet both conversations are expected to show.
        pushNewMessage(MAX);

        assertTrue(texts(notification(ANNA)), texts(notification(ANNA)).contains("Are you there?"));
        assertTrue(texts(notification(MAX)), texts(notification(MAX)).contains("Call me back"));
        // texts ends each line with a newline and split drops the trailing empty piece, so one
        // message each gives 1 + 1 = 2, and the summary title must be the plural string for 2.
        int count = texts(notification(ANNA)).split("\n").length + texts(notification(MAX)).split("\n").length;
        assertEquals(RuntimeEnvironment.getApplication().getResources().getQuantityString(R.plurals.notification_new_messages_text, count, count),
                notifications().getNotification(null, MESSAGES).extras.getString(Notification.EXTRA_TITLE));

        // Delete on Max's notification must remove exactly that message from the server, which the
        // loop checks by id.
        tap(notification(MAX), R.string.notification_action_delete);

        for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
            assertTrue(m.message, m.messageId != fromMax);
        }
        // Anna's notification stays while Max's goes.
        assertTrue(texts(notification(ANNA)), texts(notification(ANNA)).contains("Are you there?"));
        assertNull(notification(MAX));
    }

    @Test
    public void noMessageNotificationWhenNotificationsAreOff() throws Exception
    {
        useTheAppAndCloseIt();
        // commit writes the switch at once, so the push handler already sees notifications turned
        // off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("notification_enabled", false).commit();
        server.receiveMessage(Session.MSISDN, ANNA, "Are you there?", ServerState.ORIGIN_FRIENDS);

        pushNewMessage(ANNA);

        // Neither the group's summary nor the conversation's child may be posted.
        assertNull(notifications().getNotification(null, MESSAGES));
        assertNull(notification(ANNA));
    }

    @Test
    public void aRingingCallWhileLockedAlertsOnceAndWaitsForTheUnlock() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        useTheAppAndCloseIt();
        // The sound-once-if-locked option is on, and the keyguard shadow makes the device report
        // restricted input mode, as when it is locked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_sound_once_if_locked", true).commit();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        Shadows.shadowOf(keyguard).setinRestrictedInputMode(true);
        // The unlock receiver is a manifest component whose enabled state is checked before and
        // after the unlock.
        ComponentName presence = new ComponentName(app, UserPresenceReceiver.class);

        pushRingingCall();

        // The ringing call is posted without a tag, unlike conversation notifications.
        Notification ringing = notifications().getNotification(INCOMING_CALL);
        assertEquals("Anna Berger", ringing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_incoming_call_text), ringing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the next alerts stay silent until the user unlocks the device
        assertTrue(App.getPreferences().isNotificationSoundWaitForUnlock());
        // While the app waits for the unlock, the presence receiver is enabled so that the unlock
        // broadcast can reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(presence));

        // The unlock as the system does it: the keyguard clears and ACTION_USER_PRESENT is
        // broadcast.
        Shadows.shadowOf(keyguard).setinRestrictedInputMode(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        services.settle(200);

        // The wait flag is cleared and the receiver is disabled again.
        assertFalse(App.getPreferences().isNotificationSoundWaitForUnlock());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(presence));
    }

    /** The phone places a call while the app is closed: the count of unread missed calls stays. */
    @Test
    public void aCallThePhonePlacesLeavesTheMissedCallCountAsItWas() throws Exception
    {
        useTheAppAndCloseIt();
        // After sign-in the cache holds one unread call, the baseline that the push must leave
        // unchanged.
        assertEquals(1, CallsCache.getInstance().getUnreadCallCount());

        // A CallChangedEvent from Max for an active call that is already read.
        push("eventId", Integer.toString(++eventId), "collapse_key", "CallChangedEvent", "callId", "4711",
                "date", Long.toString(System.currentTimeMillis()), "duration", "0", "address", MAX,
                "status", Integer.toString(ServerState.CALL_ACTIVE), "read", "true");

        assertEquals(1, CallsCache.getInstance().getUnreadCallCount());
    }

    /**
     * Signs the seed account in on the login screen that the launcher shows, as the user does, and
     * returns the screen it opens (and loads the server's conversations and address book for).
     */
    private ActivityController<? extends Activity> signIn() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the launcher's activity and follows each activity it starts until none is
        // pending, which ends on the login screen.
        Activity login = Screen.follow(Screen.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 200);
        services.settle(500);
        Session.signIn(login, "AT", "0660 1234567", Session.PASSWORD);
        Intent next = null;
        // Polls for at most ten seconds, in 100 ms steps, for the activity that the sign-in
        // starts.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            services.settle(100);
            next = Shadows.shadowOf(app).getNextStartedActivity();
        }
        // The started activity is built from its own intent, focused as the system would do it,
        // and kept in screen so that teardown can close it.
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        screen.windowFocusChanged(true);
        // Waits up to ten seconds for the socket service to report CONNECTED; the loop ends
        // without failing if time runs out.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && SocketConnectionService.getStatus() != SocketConnection.ConnectionStatus.CONNECTED; ) {
            services.settle(100);
        }
        services.settle(500);
        return screen;
    }

    /** The user signs in and closes the app again: the socket stops and pushes take over. */
    private void useTheAppAndCloseIt() throws Exception
    {
        signIn();
        // Destroying the screen must bring the socket down; nulling screen keeps stopServer from
        // closing the destroyed activity again.
        screen.pause().stop().destroy();
        screen = null;
        services.settle(500);
        // DISCONNECTED is the precondition of every push test that follows.
        assertEquals(SocketConnection.ConnectionStatus.DISCONNECTED, SocketConnectionService.getStatus());
    }

    /** The push the server sends for a new message from an address. */
    private void pushNewMessage(String from) throws Exception
    {
        // Each push takes a new id from the shared counter; the collapse key names the event type
        // and the address goes in as title.
        push("eventId", Integer.toString(++eventId), "collapse_key", "NewMessageEvent", "badgeCount", "1", "title", from);
    }

    /** A call from the second account rings on the phone, and the server pushes it. */
    private void pushRingingCall() throws Exception
    {
        // The server opens the call first, so the push can name a call id the server knows,
        // reported as ringing and unread.
        int callId = server.incomingCall(Session.MSISDN, ANNA);
        push("eventId", Integer.toString(++eventId), "collapse_key", "NewCallEvent", "callId", Integer.toString(callId),
                "date", Long.toString(System.currentTimeMillis()), "duration", "0", "address", ANNA,
                "status", Integer.toString(ServerState.CALL_RINGING), "read", "false");
    }

    /** Delivers a push with these data values as the push service does, and lets the app act on it. */
    private void push(String... keysAndValues)
    {
        Bundle data = new Bundle();
        // keysAndValues alternates key and value; an odd count would throw
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service instance is created for each push, and its handler is called directly with
        // a RemoteMessage wrapping the bundle.
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Two seconds let the handler's follow-on work finish before the checks.
        services.settle(2000);
    }

    /** Taps the notification's action with this title. */
    private void tap(Notification notification, int title) throws Exception
    {
        String text = RuntimeEnvironment.getApplication().getString(title);
        // Actions are matched by their visible title; the first match's pending intent is sent and
        // given two seconds, and no match fails with the missing title.
        for (Notification.Action action : notification.actions) {
            if (text.contentEquals(action.title)) {
                action.actionIntent.send();
                services.settle(2000);
                return;
            }
        }
        throw new AssertionError("no action " + text);
    }

    private static ShadowNotificationManager notifications()
    {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notification of one conversation. */
    private static Notification notification(String address)
    {
        // Children carry the address as tag under the shared id, so null means the conversation
        // has no notification.
        return notifications().getNotification(address, MESSAGES);
    }

    /** The lines a conversation's notification shows. */
    private static String texts(Notification notification)
    {
        StringBuilder b = new StringBuilder();
        // Reads the messaging-style message bundles, each with its text under "text"; with no
        // EXTRA_MESSAGES the result is empty.
        Parcelable[] messages = notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES);
        for (int i = 0; messages != null && i < messages.length; i++) {
            b.append(((Bundle) messages[i]).getCharSequence("text")).append('\n');
        }
        return b.toString();
    }
}
