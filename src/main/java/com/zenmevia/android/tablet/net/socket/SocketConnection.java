/*
 * Keeps one websocket connection to one of several numbered servers, retrying until it connects or
 * is stopped. connect blocks its thread: it tries servers in shuffled order, with a 10 second wait
 * between attempts after the first, until status leaves CONNECTING. Incoming frames pass from the
 * SseEventHandler to the JSONEventHandler, which acknowledges each one over the same socket. A
 * dropped connection clears socket and runs the retry loop again. disconnect sets DISCONNECTED
 * under the object lock, which ends the loop and makes an in-flight connectToSse close its new
 * socket.
 */
package com.zenmevia.android.tablet.net.socket;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.net.api.auth.ApiAuthHandler;
import com.zenmevia.android.tablet.util.Preferences;

import de.roderick.weberknecht.WebSocket;
import de.roderick.weberknecht.WebSocketConnection;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SocketConnection
{

    /**
     * Format string filled with the server number, device token, auth token and timestamp, in that
     * order.
     */
    private static final String url = App.getContext().getResources().getString(R.string.sse_url);
    /**
     * The bound is inclusive: a value of 3 makes servers 0 to 3 eligible, four per round.
     */
    private static final int MAX_SSE_NUM = App.getContext().getResources().getInteger(R.integer.sse_max_sse_server_num);

    private SseEventHandler eventHandler;
    private JSONEventHandler jsonHandler;

    private WebSocket socket;
    private ConnectionStatus status;

    public static enum ConnectionStatus
    {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    public SocketConnection()
    {
        status = ConnectionStatus.DISCONNECTED;

        // Returns false when no socket is open or when sending throws; nothing is queued or
        // retried.
        jsonHandler = new JSONEventHandler() {

            @Override
            public boolean send(JSONObject json)
            {
                if (socket != null) {
                    try {
                        String data = json.toString();
                        socket.send(data);
                        App.debug("sent: " + data);
                        return true;
                    }
                    catch (Exception e) {
                        App.error("SocketConnection: send failed", e);
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
        };

        eventHandler = new SseEventHandler() {

            @Override
            public void onJSONEvent(JSONObject json)
            {
                jsonHandler.handleEvent(json);
            }

            @Override
            public void onConnectionDropped()
            {
                App.debug("websocket disconnected. trying to reconnect.");
                socket = null;
                // Reconnects on the thread that delivered the close, and waits 10 seconds before
                // the first attempt.
                connect(true);
            }
        };
    }

    /**
     * Returns true only when the socket opened and status was not set to DISCONNECTED in the
     * meantime. A zero or negative device id is sent as 0. If authentication is missing, the
     * service is stopped and this returns false.
     */
    private boolean connectToSse(int sseServerNum)
    {
        try {
            Preferences prefs = App.getPreferences();
            ApiAuthHandler auth = App.getApiAuthHandler();
            long sseToken = prefs.getDeviceId();
            if (sseToken <= 0) {
                sseToken = 0;
            }
            long timestamp = System.currentTimeMillis();

            if (!auth.isAuthenticated()) {
                App.debug("not logged in!");
                SocketConnectionService.stop();
                return false;
            }

            String authToken = auth.getAuthToken();

            URI uri = URI.create(String.format(url, sseServerNum, sseToken, authToken, timestamp));
            // the uri carries the auth token, so only the server number is logged
            App.debug("connecting to sse server " + sseServerNum);
            WebSocket newSocket = new WebSocketConnection(uri);
            newSocket.setEventHandler(eventHandler);
            newSocket.connect();
            // This lock pairs with disconnect: if disconnect ran while connect() was blocking, the
            // new socket is closed instead of stored, so the stop is not undone.
            synchronized (this) {
                if (status == ConnectionStatus.DISCONNECTED) {
                    App.debug("connecting stopped");
                    newSocket.close();
                    return false;
                }
                socket = newSocket;
                App.debug("websocket connected");
                status = ConnectionStatus.CONNECTED;
            }

            return true;
        }
        catch (Exception e) {
            App.warn("failed to open websocket connection");
            socket = null;
            return false;
        }
    }

    public void connect()
    {
        connect(false);
    }

    private void connect(boolean wait)
    {
        // Failed attempts leave status at CONNECTING, so the loop goes on; it ends only when
        // connectToSse sets CONNECTED or disconnect sets DISCONNECTED.
        status = ConnectionStatus.CONNECTING;
        List<Integer> sseServerNumList = new ArrayList<Integer>();
        while (status == ConnectionStatus.CONNECTING) {
            if (sseServerNumList.isEmpty()) {
                // fill list
                for (int serverNum = 0; serverNum <= MAX_SSE_NUM; serverNum++) {
                    // Each number goes in at a random index among those already present, which
                    // shuffles the order; when the list is empty the index is 0. With a maximum of
                    // 2: [0], then 1 goes in at index 0 giving [1,0], then 2 goes in at index 0 or
                    // 1.
                    sseServerNumList.add((int) (Math.random() * sseServerNumList.size()), serverNum);
                }
            }

            try {
                // The first pass connects at once and then sets wait, so later attempts are spaced
                // 10 seconds apart.
                if (wait) {
                    final int waitMills = 10 * 1000;
                    App.debug("waiting " + waitMills + "ms");
                    Thread.sleep(waitMills);
                }
                else {
                    wait = true;
                }

                // Checked again after the sleep, so a disconnect during the wait ends the loop
                // before another attempt.
                if (status == ConnectionStatus.DISCONNECTED) {
                    // check if we should stop
                    App.debug("connecting stopped");
                    return;
                }

                int sseServerNum = sseServerNumList.get(0);
                sseServerNumList.remove(0);

                connectToSse(sseServerNum);
            }
            catch (InterruptedException e) {
                App.debug("connecting interrupted during sleep");
                return;
            }
        }
    }

    /**
     * The handler is stopped before closing, so the close does not trigger onConnectionDropped and
     * a reconnect. Returns false only when close throws; socket is cleared in both cases.
     */
    public boolean disconnect()
    {
        synchronized (this) {
            status = ConnectionStatus.DISCONNECTED;
        }
        if (eventHandler != null) {
            eventHandler.stop();
        }
        if (socket == null) {
            return true;
        }
        try {
            App.debug("closing websocket connection");
            socket.close();
            return true;
        }
        catch (Exception e) {
            App.warn("failed to close websocket connection");
            return false;
        }
        finally {
            socket = null;
        }
    }

    public ConnectionStatus getStatus()
    {
        return status;
    }

    public boolean send(JSONObject json)
    {
        if (jsonHandler != null) {
            return jsonHandler.send(json);
        }
        return false;
    }

}
