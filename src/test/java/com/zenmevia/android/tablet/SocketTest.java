/*
 * Robolectric tests of the live socket on a signed-in tablet: events the server raises (a new
 * message, a status change, a typing notice, the phone's history upload and a dropped connection)
 * must reach an open conversation screen, and the app's own typing must reach a second socket.
 * Before each test, startServer starts the server and signs in. Each test then calls
 * openConversation, which builds the screen, keeps it in the screen field and waits until
 * SocketConnectionService reports CONNECTED. stopServer tears the screen down before stopping the
 * server. connect logs in a second account over HTTP and opens its own WebSocket, so a test can
 * read what the app sends out.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmevia.android.tablet.adapter.ConversationsAdapter;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.net.socket.SocketConnection;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.server.MessagingServer;
import com.zenmevia.server.ServerState;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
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

/**
 * The live socket: while a conversation screen is in front, what happens on the server reaches it
 * through SocketConnectionService, and the user's own typing goes out through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SocketTest
{
    /** The second seed account, with a conversation on the first. */
    private static final long ANNA = 436609876543L;

    /**
     * Every wait in these tests goes through this one object's settle calls, each with a duration
     * in milliseconds.
     */
    private final Services services = new Services();
    /**
     * Stays null until openConversation runs; stopServer checks it so that a test that never
     * opened a screen still stops the server.
     */
    private ActivityController<?> screen;
    private MessagingServer server;

    @Before
    public void startServer() throws Exception
    {
        server = Session.startServer();
        Session.signIn();
    }

    @After
    public void stopServer()
    {
        // The screen goes first, with a settle after it, so that the socket closes while the
        // server is still up; server.stop comes last.
        if (screen != null) {
            // leaving the screen stops the socket
            screen.pause().stop().destroy();
            services.settle(200);
        }
        server.stop();
    }

    @Test
    public void newMessageShowsInTheOpenConversation() throws Exception
    {
        View pane = openConversation();

        // The message comes from the ANNA address, in the "+" form that the app's conversation
        // rows use.
        server.receiveMessage(Session.MSISDN, "+" + ANNA, "Running five minutes late", ServerState.ORIGIN_FRIENDS);
        services.settle(1500);

        // The assertion message is the pane's full text, so a failure shows what the screen held
        // instead.
        assertTrue(Screen.texts(pane), Screen.texts(pane).contains("Running five minutes late"));
    }

    @Test
    public void statusChangeShowsInTheOpenConversation() throws Exception
    {
        View pane = openConversation();
        String undelivered = RuntimeEnvironment.getApplication().getString(R.string.message_status_cod_delivery_unsuccessful);
        // The status text must be absent before the change; otherwise its later presence would not
        // prove that the socket delivered it.
        assertTrue(Screen.texts(pane), !Screen.texts(pane).contains(undelivered));

        // Only the status of the seed's outgoing message changes; the app is expected to show the
        // undelivered string for it.
        server.setMessageStatus(Session.MSISDN, sentMessage().messageId, ServerState.STATUS_FAILED);
        services.settle(1500);

        assertTrue(Screen.texts(pane), Screen.texts(pane).contains(undelivered));
    }

    @Test
    public void typingOfTheOtherSideShowsInTheList() throws Exception
    {
        View root = openConversation();
        View typing = typingFrame(root);
        // typingFrame returns null when no attached row of the conversation list belongs to ANNA.
        assertTrue(Screen.texts(root), typing != null);
        assertEquals(View.GONE, typing.getVisibility());

        // The event names ANNA as sender and this account as recipient, both with "+", so it
        // matches ANNA's row.
        server.sendEvent(Session.MSISDN, "TypingEvent", new JSONObject().put("sender", "+" + ANNA)
                .put("recipient", "+" + Session.MSISDN).put("dateCreated", System.currentTimeMillis()));
        services.settle(500);
        assertEquals(View.VISIBLE, typing.getVisibility());

        // the message that follows ends the typing
        server.receiveMessage(Session.MSISDN, "+" + ANNA, "Done typing", ServerState.ORIGIN_FRIENDS);
        services.settle(1500);
        assertEquals(View.GONE, typing.getVisibility());
    }

    @Test
    public void ownTypingReachesTheOtherSide() throws Exception
    {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The second socket is logged in as ANNA before the screen opens, so its queue collects
        // frames from the start.
        WebSocketClient other = connect(ANNA, received);
        try {
            View root = openConversation();
            chooseTheAppsOwnChannel(root);
            EditText input = root.findViewById(R.id.editor);
            input.setText("On my w");
            services.settle(500);

            String frame;
            // Each poll waits up to 5 s; a null result fails the test. Frames of any other kind
            // are read and skipped until one contains "TypingEvent".
            do {
                frame = received.poll(5, TimeUnit.SECONDS);
                assertTrue("no typing event arrived", frame != null);
            } while (!frame.contains("TypingEvent"));
            // The frame's "data" member is itself a JSON string, so it is parsed a second time to
            // reach the sender.
            JSONObject data = new JSONObject(new JSONObject(frame).getString("data"));
            assertEquals("+" + Session.MSISDN, data.getString("sender"));
        } finally {
            // The close sits in finally so the second socket closes even when an assertion fails,
            // before @After stops the server.
            other.closeBlocking();
        }
    }

    @Test
    public void theListWaitsWhileThePhoneUploadsItsHistory() throws Exception
    {
        View root = openConversation();

        // While the phone is initializing, the sync notice replaces the conversation list;
        // clearing the flag must swap them back.
        server.setPhoneInitializing(Session.MSISDN, true);
        services.settle(500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.syncInProgress).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.conversation_list).getVisibility());

        server.setPhoneInitializing(Session.MSISDN, false);
        services.settle(500);
        assertEquals(View.GONE, root.findViewById(R.id.syncInProgress).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.conversation_list).getVisibility());
    }

    @Test
    public void reconnectsAfterADrop() throws Exception
    {
        View pane = openConversation();

        server.dropConnections(Session.MSISDN);
        services.settle(500);
        // Half a second after the drop the status is CONNECTING, not DISCONNECTED: the service is
        // retrying on its own.
        assertEquals(SocketConnection.ConnectionStatus.CONNECTING, SocketConnectionService.getStatus());

        // the next attempt is 10 s after the drop
        long end = System.currentTimeMillis() + 15000;
        // Polls in 200 ms steps for up to 15 s and stops early once the status is CONNECTED.
        while (SocketConnectionService.getStatus() != SocketConnection.ConnectionStatus.CONNECTED
                && System.currentTimeMillis() < end) {
            services.settle(200);
        }
        assertEquals(SocketConnection.ConnectionStatus.CONNECTED, SocketConnectionService.getStatus());
        // A message after the reconnect checks that the new socket carries events, not only that
        // the status changed.
        server.receiveMessage(Session.MSISDN, "+" + ANNA, "Back online", ServerState.ORIGIN_FRIENDS);
        services.settle(1500);

        assertTrue(Screen.texts(pane), Screen.texts(pane).contains("Back online"));
    }

    /**
     * Opens the conversation with the second account as the app's own intent does, and waits
     * until the socket is connected. Returns the screen's root view.
     */
    private View openConversation() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = App.getIntentConversationList(app, "+" + ANNA, false);
        // When the intent names an activity-alias, ActivityInfo.targetActivity holds the real
        // class. Class.forName needs that class, so the alias name is used only when no target is
        // set.
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        // setup() runs create, start and resume. The controller is kept in the screen field so
        // that stopServer can tear it down.
        screen = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup();
        // the system gives the window focus, on which the screen builds its views
        screen.windowFocusChanged(true);
        // The do-while settles at least once even if the socket is already connected. It then
        // waits up to 10 s in 200 ms steps.
        long end = System.currentTimeMillis() + 10000;
        do {
            services.settle(200);
        } while (SocketConnectionService.getStatus() != SocketConnection.ConnectionStatus.CONNECTED
                && System.currentTimeMillis() < end);
        assertEquals(SocketConnection.ConnectionStatus.CONNECTED, SocketConnectionService.getStatus());
        services.settle(1000);
        View root = screen.get().getWindow().getDecorView();
        // This text is a seed message of the ANNA conversation; seeing it confirms that the right
        // conversation loaded.
        assertTrue(Screen.texts(root), Screen.texts(root).contains("Great, see you there!"));
        return root;
    }

    /**
     * Chooses the app's own channel (connector 2) in the send button's channel list, as the user
     * does with a long press: typing notices go out on that channel only.
     */
    private void chooseTheAppsOwnChannel(View root)
    {
        root.findViewById(R.id.send).performLongClick();
        services.settle(200);
        // The latest dialog is the one the long press opened; the search finds the first ListView
        // inside its window.
        ListView channels = listView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // If the dialog has no ListView, the loop never runs and the AssertionError below is
        // thrown. The item id 2 is how connector 2 is recognized.
        for (int i = 0; channels != null && i < channels.getCount(); i++) {
            if (channels.getItemIdAtPosition(i) == 2) {
                channels.performItemClick(null, i, 2);
                services.settle(200);
                return;
            }
        }
        throw new AssertionError("the app's own channel is not offered");
    }

    private static ListView listView(View view)
    {
        // Depth-first, in child order: the first ListView found is returned, or null when the tree
        // has none. A view that is not a ViewGroup ends the loop at once.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The seed's message from the first account to the second. */
    private ServerState.Message sentMessage()
    {
        // Reads the server's account record directly and takes the first outgoing message to "+"
        // plus ANNA, in list order.
        for (ServerState.Message m : server.getAccount(Session.MSISDN).messages) {
            if (!m.incoming && m.address.equals("+" + ANNA)) {
                return m;
            }
        }
        throw new AssertionError("no sent message in the seed");
    }

    /** The typing frame of the second account's row in the conversation list. */
    private static View typingFrame(View view)
    {
        // At the conversation list, only attached rows are checked: child i shows the item at
        // getFirstVisiblePosition() + i. With first visible 3, child 0 is item 3. A row that is
        // scrolled off is not found.
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof ConversationsAdapter) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                Conversation c = (Conversation) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                if (c != null && ("+" + ANNA).equals(c.getMsisdn())) {
                    return list.getChildAt(i).findViewById(R.id.typingFrame);
                }
            }
        }
        // Any other ViewGroup, including a list that did not match, has its children searched in
        // order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = typingFrame(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs an account in on the server and opens its socket, as another device would. */
    private static WebSocketClient connect(long msisdn, final BlockingQueue<String> received) throws Exception
    {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/user/login").openConnection();
        // With setDoOutput(true), HttpURLConnection sends the request as a POST instead of the
        // default GET.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(new JSONObject().put("msisdn", msisdn).put("password", Session.PASSWORD).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request; an error status makes getInputStream throw,
        // which fails the test. The token comes from the JSON field authToken.
        String token = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getString("authToken");
        WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:18081/socket/0/0/" + token + "/0")) {
            @Override
            public void onOpen(ServerHandshake handshake)
            {
            }

            @Override
            public void onMessage(String message)
            {
                // This runs on the client's own thread; the LinkedBlockingQueue lets the test
                // thread poll it safely.
                received.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote)
            {
            }

            @Override
            public void onError(Exception e)
            {
            }
        };
        // Waits up to 5 s for the handshake; false means the socket did not open and fails the
        // test.
        assertTrue(client.connectBlocking(5, TimeUnit.SECONDS));
        return client;
    }
}
