// Stand-in for weberknecht's de.roderick.weberknecht.WebSocketEventHandler (websocket callbacks);
// the library is not served.
package de.roderick.weberknecht;

/**
 * Called on the connection's own thread, which a handler may block.
 */
public interface WebSocketEventHandler {

    void onOpen();

    void onMessage(WebSocketMessage message);

    /**
     * Called once an open connection has closed, whether the remote end dropped it or close() was
     * called.
     */
    void onClose();
}
