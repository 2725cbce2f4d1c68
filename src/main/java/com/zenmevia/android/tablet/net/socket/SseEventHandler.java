/*
 * Adapts websocket callbacks to two abstract hooks: each text frame is parsed as JSON and passed
 * to onJSONEvent, with invalid text logged and dropped. A close calls onConnectionDropped unless
 * stop was called first. This lets a deliberate disconnect close the socket without triggering a
 * reconnect.
 */
package com.zenmevia.android.tablet.net.socket;

import com.zenmevia.android.tablet.App;

import de.roderick.weberknecht.WebSocketEventHandler;
import de.roderick.weberknecht.WebSocketMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SseEventHandler implements WebSocketEventHandler
{

    private boolean stopped = false;

    @Override
    public void onOpen()
    {
    }

    @Override
    public void onClose()
    {
        if (!stopped) {
            onConnectionDropped();
        }
    }

    @Override
    public void onMessage(WebSocketMessage message)
    {
        try {
            String data = message.getText();
            App.debug("received: " + data);
            onJSONEvent(new JSONObject(data));
        }
        catch (JSONException e) {
            App.debug("Invalid data received: " + e.getMessage());
        }
    }

    public void stop()
    {
        stopped = true;
    }

    public abstract void onJSONEvent(JSONObject json);

    public abstract void onConnectionDropped();

}
