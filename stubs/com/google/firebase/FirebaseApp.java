// Stand-in for com.google.firebase.FirebaseApp. Firebase needs Google Play services on a device;
// these stand-ins let the code run without them.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseApp {

    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private final Context applicationContext;
    private final String name;

    private FirebaseApp(Context applicationContext, String name) {
        this.applicationContext = applicationContext;
        this.name = name;
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (apps) {
            FirebaseApp app = apps.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            }
            return app;
        }
    }

    /**
     * Registers the app under its name; a second call for a name replaces the first app (Firebase
     * would refuse it). Its instance id is set up at once, as Firebase does on start. The options
     * are not needed here: no server is contacted.
     */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        Context applicationContext = context.getApplicationContext();
        FirebaseApp app = new FirebaseApp(applicationContext != null ? applicationContext : context, name);
        synchronized (apps) {
            apps.put(name, app);
        }
        FirebaseInstanceId.getInstance(app);
        return app;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getName() {
        return name;
    }
}
