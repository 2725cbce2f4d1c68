/*
 * Schedules a repeating wake-up alarm that broadcasts a contacts-update action, and handles that
 * broadcast by asking ContactsCache to update. start and stop share one static PendingIntent, so
 * cancel matches the alarm that start set.
 */
package com.zenmevia.android.tablet.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.ContactsCache;

public class WakeReceiver extends BroadcastReceiver {

    private static final Intent contactUpdateIntent = new Intent("com.zenmevia.android.tablet.WAKE_CONTACTS_UPDATE");
    /**
     * Static initializers call App.getContext(), so the application context must exist before this
     * class is first loaded.
     */
    private static final PendingIntent contactUpdatePendingIntent = PendingIntent.getBroadcast(App.getContext(), 0, contactUpdateIntent, 0);
    /**
     * The resource value times 60 * 1000 gives milliseconds, so a value of 30 yields 1,800,000 ms.
     */
    private static final int CONTACTS_UPDATE_INTERVAL = App.getContext().getResources().getInteger(R.integer.contact_routing_update_interval) * 60 * 1000;

    public static void startContactsUpdateAlarm() {
        App.debug("starting contacts update alarm");

        Preferences prefs = App.getPreferences();
        AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
        // First trigger is one interval after the last stored contacts update; RTC_WAKEUP wakes
        // the device, and inexact repeating lets the system batch alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, prefs.getLastContactsUpdate() + CONTACTS_UPDATE_INTERVAL, CONTACTS_UPDATE_INTERVAL,
                contactUpdatePendingIntent);
    }

    public static void stopContactsUpdateAlarm() {
        App.debug("stopping contacts update alarm");

        AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(contactUpdatePendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if ("com.zenmevia.android.tablet.WAKE_CONTACTS_UPDATE".equals(action)) {
            ContactsCache.getInstance().update();
        }
    }

}
