// Stand-in for weberknecht's de.roderick.weberknecht.WebSocketConnection (websocket client); the
// library is not served. It hands on to Java-WebSocket's org.java_websocket.client.WebSocketClient.
package de.roderick.weberknecht;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * One connection attempt per connect(). Events of a client that never opened, or of an earlier
 * client, do not reach the handler.
 */
public class WebSocketConnection implements WebSocket {

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final int HANDSHAKE_TIMEOUT_MS = 20 * 1000;

    private final URI url;
    private volatile WebSocketEventHandler eventHandler;
    private volatile Client client;

    public WebSocketConnection(URI url) throws WebSocketException {
        String scheme = url.getScheme();
        if (!"ws".equals(scheme) && !"wss".equals(scheme)) {
            throw new WebSocketException("unsupported protocol: " + scheme);
        }
        this.url = url;
    }

    @Override
    public void setEventHandler(WebSocketEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public synchronized void connect() throws WebSocketException {
        if (client != null && client.isOpen()) {
            throw new WebSocketException("already connected");
        }

        Client attempt = new Client(url);
        client = attempt;
        boolean open;
        try {
            open = attempt.connectBlocking(HANDSHAKE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            open = false;
        }
        if (!open) {
            // An abandoned attempt that opens late stays silent.
            client = null;
            attempt.opened = false;
            attempt.close();
            throw new WebSocketException("error while connecting to " + url.getHost(), attempt.failure);
        }
    }

    @Override
    public void send(String data) throws WebSocketException {
        Client current = client;
        if (current == null) {
            throw new WebSocketException("error while sending text data: not connected");
        }
        try {
            current.send(data);
        }
        catch (WebsocketNotConnectedException e) {
            throw new WebSocketException("error while sending text data: not connected", e);
        }
    }

    /**
     * Starts the closing handshake and returns; the handler's onClose follows on the connection's
     * thread.
     */
    @Override
    public void close() throws WebSocketException {
        Client current = client;
        if (current != null) {
            current.close();
        }
    }

    private class Client extends WebSocketClient {

        private volatile boolean opened;
        private volatile Exception failure;

        Client(URI url) {
            super(url, new Draft_6455(), null, CONNECT_TIMEOUT_MS);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (client != this) {
                return;
            }
            opened = true;
            WebSocketEventHandler handler = eventHandler;
            if (handler != null) {
                handler.onOpen();
            }
        }

        @Override
        public void onMessage(String message) {
            WebSocketEventHandler handler = eventHandler;
            if (handler != null && opened) {
                handler.onMessage(new WebSocketMessage(message));
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (!opened) {
                // a failed or abandoned connect, reported by connect() itself
                return;
            }
            WebSocketEventHandler handler = eventHandler;
            if (handler != null) {
                handler.onClose();
            }
        }

        @Override
        public void onError(Exception e) {
            failure = e;
        }
    }
}
