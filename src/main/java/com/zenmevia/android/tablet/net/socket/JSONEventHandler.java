/*
 * Turns each incoming JSON event into an acknowledgement sent back through the abstract send, then
 * into an app-local broadcast carrying the event payload. handleEvent parses the event and builds
 * the acknowledgement, and broadcastEvent builds the intent. The acknowledgement is sent before
 * the broadcast, so receivers can see in event_acknowledged whether it went out.
 */
package com.zenmevia.android.tablet.net.socket;

import android.content.Context;
import android.content.Intent;

import com.zenmevia.android.tablet.App;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONEventHandler
{

    /**
     * The broadcast goes out only when data exists and has a "name" key; that name becomes the
     * intent category. setPackage keeps the intent inside this app. For example, data {"name":"y"}
     * with id 7 yields a broadcast with category y and event_id 7.
     */
    private void broadcastEvent(String type, long eventId, JSONObject json, boolean acknowledged)
    {
        if (json != null && json.has("name")) {
            String name = null;
            try {
                name = json.getString("name");
            }
            catch (JSONException e) {
            }

            Context context = App.getContext();

            Intent intent = new Intent("com.zenmevia.android.tablet.SOCKET_EVENT_RECEIVED");
            intent.addCategory(name);
            intent.putExtra("event_id", eventId);
            intent.putExtra("event_data", json.toString());
            intent.putExtra("event_acknowledged", acknowledged);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * A missing "event" key throws and is logged, so no acknowledgement or broadcast happens.
     * "data" is parsed again from its string form. An id of 0 or an absent id (kept as -1) is left
     * out of the acknowledgement, giving just {"event":type}.
     */
    public void handleEvent(JSONObject json)
    {
        try {
            String type = json.getString("event");
            JSONObject data = null;
            long id = -1;
            if (json.has("data")) {
                data = new JSONObject(json.getString("data"));
            }
            if (json.has("id")) {
                id = json.getLong("id");
            }

            JSONObject ack = new JSONObject();
            ack.put("event", type);
            if (id > 0) {
                ack.put("id", id);
            }

            boolean acknowledged = send(ack);

            broadcastEvent(type, id, data, acknowledged);
        }
        catch (JSONException e) {
            App.debug("Invalid data received: " + e.getMessage());
        }
    }

    public abstract boolean send(JSONObject json);

}
