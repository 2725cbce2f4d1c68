// Stand-in for weberknecht's de.roderick.weberknecht.WebSocketMessage (a received text frame); the
// library is not served.
package de.roderick.weberknecht;

public class WebSocketMessage {

    private final String text;

    WebSocketMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
