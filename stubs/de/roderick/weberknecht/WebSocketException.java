// Stand-in for weberknecht's de.roderick.weberknecht.WebSocketException (failure to connect, send or
// close); the library is not served.
package de.roderick.weberknecht;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
