// Stand-in for com.google.firebase.iid.FirebaseInstanceId. Firebase needs Google Play services on a device; here the
// push token is made locally: random, and kept for the life of the install.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseInstanceId {

    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_DELIVERED = "token_delivered";

    private static final Map<String, FirebaseInstanceId> instances = new LinkedHashMap<>();

    private final FirebaseApp app;
    private final Context context;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
        this.context = app.getApplicationContext();
    }

    /**
     * The first instance for an app hands the token to the app's FirebaseInstanceIdService, until
     * the service has taken it once.
     */
    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        FirebaseInstanceId instance;
        synchronized (instances) {
            instance = instances.get(app.getName());
            if (instance != null && instance.app == app) {
                return instance;
            }
            instance = new FirebaseInstanceId(app);
            instances.put(app.getName(), instance);
        }
        instance.announceToken();
        return instance;
    }

    /**
     * getInstance() of the default app. No app is set up under the default name here, so it is
     * the instance of the app set up first; all apps share the install's token.
     */
    public static FirebaseInstanceId getInstance() {
        synchronized (instances) {
            FirebaseInstanceId instance = instances.get("[DEFAULT]");
            if (instance == null && !instances.isEmpty()) {
                instance = instances.values().iterator().next();
            }
            if (instance == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
            }
            return instance;
        }
    }

    /**
     * getToken()
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences preferences = preferences(context);
            String token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = randomId(16) + ":" + randomId(96);
                preferences.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    static void tokenDelivered(Context context) {
        preferences(context).edit().putBoolean(KEY_TOKEN_DELIVERED, true).apply();
    }

    private void announceToken() {
        getToken();
        if (preferences(context).getBoolean(KEY_TOKEN_DELIVERED, false)) {
            return;
        }
        try {
            context.startService(new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName()));
        }
        catch (IllegalStateException | SecurityException e) {
            // not allowed from the background; tried again on the next start
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String randomId(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
