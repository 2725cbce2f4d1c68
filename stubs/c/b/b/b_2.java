// Stand-in for com.google.firebase.FirebaseApp under the obfuscated name the callers use (b_2;
// d = getInstance(String), i = initializeApp(Context, FirebaseOptions, String)). Firebase needs
// Google Play services on a device; these stand-ins let the code run without them.
package c.b.b;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

public final class b_2 {

    private static final Map<String, b_2> apps = new HashMap<>();

    private final Context applicationContext;
    private final String name;

    private b_2(Context applicationContext, String name) {
        this.applicationContext = applicationContext;
        this.name = name;
    }

    public static b_2 d(String name) {
        synchronized (apps) {
            b_2 app = apps.get(name);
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
    public static b_2 i(Context context, c_2 options, String name) {
        Context applicationContext = context.getApplicationContext();
        b_2 app = new b_2(applicationContext != null ? applicationContext : context, name);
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
