// Stand-in for weberknecht's de.roderick.weberknecht.WebSocket (websocket client interface); the
// library is not served. WebSocketConnection hands on to Java-WebSocket's client.
package de.roderick.weberknecht;

public interface WebSocket {

    void setEventHandler(WebSocketEventHandler eventHandler);

    /**
     * Returns once the connection is open; throws when it cannot be opened.
     */
    void connect() throws WebSocketException;

    void send(String data) throws WebSocketException;

    void close() throws WebSocketException;
}
