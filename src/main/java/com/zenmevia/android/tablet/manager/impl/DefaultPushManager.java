/*
 * Saves the Firebase registration id, reports it to the server on background threads, and turns
 * push data into call and conversation cache updates. Both registration entry points end in
 * updateRegistrationId, which chooses an update thread or a lookup thread by whether a device id
 * is stored. handleMessage acts only while the socket is disconnected, skips repeats by the last
 * event id, and parses fields leniently through the static helpers.
 */
package com.zenmevia.android.tablet.manager.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.data.Call;
import com.zenmevia.android.tablet.manager.PushManager;
import com.zenmevia.android.tablet.net.api.async.UserGetDeviceThread;
import com.zenmevia.android.tablet.net.api.async.UserUpdateDeviceThread;
import com.zenmevia.android.tablet.net.socket.SocketConnection;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.android.tablet.net.socket.event.CallChangedEvent;
import com.zenmevia.android.tablet.util.Preferences;

import javax.inject.Inject;

import java.util.Map;

public class DefaultPushManager implements PushManager {

    protected Context context;

    protected Preferences preferences;

    private String lastEventId;

    @Inject
    DefaultPushManager(Context context, Preferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public int getDeviceOs() {
        return 6;
    }

    @Override
    public void handleRegistration(final String registrationId) {
        // Saved first, so checkRegistration can still find the id and retry while
        // isPushC2dmIdSuccessful stays false.
        preferences.setC2dmId(registrationId);

        updateRegistrationId();
    }

    @Override
    public void checkRegistration() {
        if(App.getApiAuthHandler().isAuthenticated() && !TextUtils.isEmpty(preferences.getC2dmId()) && !preferences.isPushC2dmIdSuccessful()) {
            updateRegistrationId();
        }
    }

    public void updateRegistrationId() {
        // A positive device id selects the update thread; zero or less selects the lookup thread,
        // which is passed the OS code.
        if(App.getPreferences().getDeviceId()>0) {
            new UserUpdateDeviceThread().start();
        } else {
            new UserGetDeviceThread(getDeviceOs()).start();
        }
    }

    @Override
    public void handleMessage(RemoteMessage message) {
        // With any other socket status the push is ignored entirely and its event id is not
        // recorded.
        if(SocketConnectionService.getStatus()==SocketConnection.ConnectionStatus.DISCONNECTED) {
            String eventId = message.getData().get("eventId");
            // TextUtils.equals counts two nulls as equal, so a push without an eventId is skipped
            // whenever lastEventId is null.
            if(TextUtils.equals(eventId, lastEventId)) {
                //ignore duplicate pushes
                return;
            }

            if(!App.getApiAuthHandler().hasCredentials()) {
                App.debug("discarding push, not logged in");
                // Returning here leaves lastEventId unchanged, so a later copy of this event is
                // still handled.
                return;
            }

            String collapseKey = message.getData().get("collapse_key");

            // A callId key wins over the CallsReadEvent collapse key and over badgeCount.
            if(message.getData().containsKey("callId")) {
                CallChangedEvent event = new CallChangedEvent();
                event.setCallId(getInt(message.getData(), "callId"));
                event.setDateCall(getLong(message.getData(), "date"));
                event.setDuration(getInt(message.getData(), "duration"));
                event.setAddress(message.getData().get("address"));
                event.setStatus(getInt(message.getData(), "status"));
                event.setRead(getBoolean(message.getData(), "read"));
                event.setIncoming(true);

                CallsCache.getInstance().updateCall(event);

                // For RINGING or ACTIVE calls only the cached call changes and the badge stays as
                // it was; a missing badgeCount parses to 0.
                if(event.getStatus()!=Call.Status.RINGING && event.getStatus()!=Call.Status.ACTIVE) {
                    int badgeCount = getInt(message.getData(), "badgeCount");
                    CallsCache.getInstance().updateBadgeCount(badgeCount);
                }
            } else if(collapseKey!=null && collapseKey.endsWith("CallsReadEvent")) {
                CallsCache.getInstance().setCallsRead(false);
            } else if(message.getData().containsKey("badgeCount")) {
                boolean removeMessages = message.getData().containsKey("title");
                ConversationsCache.getInstance().updateUnreadConversations(removeMessages);
            }
            // Recorded even when no branch matched, so a repeat of an unrecognised push is dropped
            // too.
            lastEventId = eventId;
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case; a missing key gives
     * null and so false.
     */
    private static boolean getBoolean(Map<String, String> data, String key) {
        try {
            return Boolean.parseBoolean(data.get(key));
        } catch(NumberFormatException e) {
            return false;
        }
    }

    /**
     * Integer.parseInt throws on null or malformed text, so a missing key or "12a" yields 0, while
     * "42" yields 42.
     */
    private static int getInt(Map<String, String> data, String key) {
        try {
            return Integer.parseInt(data.get(key));
        } catch(NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same fallback as getInt: a missing or unparsable value gives 0.
     */
    private static long getLong(Map<String, String> data, String key) {
        try {
            return Long.parseLong(data.get(key));
        } catch(NumberFormatException e) {
            return 0;
        }
    }

}
