package com.zenmevia.android.tablet;

import android.app.Service;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** The services that the app starts and stops, run as the system would while the tests wait. */
final class Services
{
    private final Map<String, ServiceController<?>> running = new HashMap<>();
    private int startId;

    /**
     * Settles the main looper for a while, running the services that the app starts and stops as
     * the system would.
     */
    void settle(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        do {
            Screen.settle(50);
            ShadowApplication system = Shadows.shadowOf(RuntimeEnvironment.getApplication());
            Intent intent;
            while ((intent = system.getNextStoppedService()) != null) {
                ServiceController<?> service = running.remove(serviceName(intent));
                if (service != null) {
                    service.destroy();
                }
            }
            while ((intent = system.getNextStartedService()) != null) {
                String name = serviceName(intent);
                ServiceController<?> service = running.get(name);
                if (service == null) {
                    service = Robolectric.buildService(serviceClass(name), intent).create();
                    running.put(name, service);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The service an intent names, or the one whose filter matches it. */
    private static String serviceName(Intent intent)
    {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
    }

    private static Class<? extends Service> serviceClass(String name)
    {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
