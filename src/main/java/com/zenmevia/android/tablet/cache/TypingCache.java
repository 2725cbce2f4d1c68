package com.zenmevia.android.tablet.cache;

import android.os.Handler;
import android.os.Looper;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who is typing, by conversation address, and the user's own typing notices to friends. The
 * state is kept in memory only. Listeners are views, so they are always told on the main thread.
 */
public class TypingCache extends BaseCache {

    /**
     * How long a typing notice is shown after it arrived, unless a message ends it earlier.
     */
    private static final long TYPING_TIMEOUT = 10000;

    /**
     * Shortest time between two typing notices sent for the same address. It is shorter than
     * TYPING_TIMEOUT, so the other side keeps showing the dots while the user goes on typing.
     */
    private static final long SEND_INTERVAL = 5000;

    public interface TypingListener {
        void startAnimation();
    }

    private static TypingCache instance;

    private final Map<String, Long> typingUntil = new HashMap<String, Long>();
    private final Map<String, Long> lastSent = new HashMap<String, Long>();
    private final List<TypingListener> listeners = new ArrayList<TypingListener>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private TypingCache() {
    }

    public synchronized static TypingCache getInstance() {
        if (instance == null) {
            instance = new TypingCache();
        }
        return instance;
    }

    public void registerTypingListener(TypingListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterTypingListener(TypingListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The time in ms until which the address is shown as typing. 0 if there is no entry; a past
     * time once typing has ended.
     */
    public long getMsisdnTypingUntil(String msisdn) {
        if (msisdn == null) {
            return 0;
        }
        synchronized (typingUntil) {
            Long until = typingUntil.get(msisdn);
            return until != null ? until.longValue() : 0;
        }
    }

    /**
     * The other side of the conversation with this address is typing.
     */
    public void notifyTyping(String address) {
        synchronized (typingUntil) {
            typingUntil.put(address, System.currentTimeMillis() + TYPING_TIMEOUT);
        }
        notifyListeners();
    }

    /**
     * A message from this address arrived, so its typing ends now. The entry is set to the
     * current time rather than removed: views stop their dots only for a positive past time.
     */
    public void notifyNewMessage(String address) {
        synchronized (typingUntil) {
            if (!typingUntil.containsKey(address)) {
                return;
            }
            typingUntil.put(address, System.currentTimeMillis());
        }
        notifyListeners();
    }

    /**
     * The user sent a message to this address, so the next keystroke sends a typing notice again
     * at once.
     */
    public void notifyMessageSent(String msisdn) {
        synchronized (lastSent) {
            lastSent.remove(msisdn);
        }
    }

    /**
     * Tells the recipient that the user is typing. Called on every keystroke, so at most one
     * notice per SEND_INTERVAL and address goes out. It goes over the live socket, off the main
     * thread; without a connection it is dropped.
     */
    public void sendTypingEvent(final String msisdn) {
        if (msisdn == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        synchronized (lastSent) {
            Long sent = lastSent.get(msisdn);
            if (sent != null && now - sent.longValue() < SEND_INTERVAL) {
                return;
            }
            lastSent.put(msisdn, now);
        }

        execNetAction(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same envelope as the events the server sends; data is a JSON text.
                    JSONObject data = new JSONObject();
                    data.put("name", "TypingEvent");
                    data.put("recipient", msisdn);
                    data.put("dateCreated", now);

                    JSONObject json = new JSONObject();
                    json.put("event", "TypingEvent");
                    json.put("data", data.toString());

                    if (!SocketConnectionService.send(json)) {
                        App.debug("typing event not sent, no socket connection");
                    }
                } catch (JSONException e) {
                    App.error("failed to build typing event", e);
                }
            }
        });
    }

    private void notifyListeners() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
            return;
        }

        // A copy, so a listener may unregister while being told.
        List<TypingListener> current;
        synchronized (listeners) {
            current = new ArrayList<TypingListener>(listeners);
        }
        for (TypingListener listener : current) {
            listener.startAnimation();
        }
    }
}
