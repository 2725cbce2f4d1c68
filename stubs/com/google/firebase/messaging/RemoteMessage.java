// Stand-in for com.google.firebase.messaging.RemoteMessage (a received push; h = getCollapseKey,
// i = getData under the obfuscated names the callers use). Firebase needs Google Play services on a
// device; here a message is made from a Bundle and handed to FirebaseMessagingService.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    /**
     * The bundle holds the push's string values; "collapse_key" is also its collapse key.
     */
    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    /**
     * getCollapseKey()
     */
    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    /**
     * getData(): every string value of the push by key.
     */
    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> values = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    values.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(values);
        }
        return data;
    }
}
