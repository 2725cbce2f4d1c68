package com.zenmevia.android.tablet.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenmevia.android.tablet.App;

/**
 * Receives ACTION_USER_PRESENT once the device is unlocked. NotificationService enables this
 * component when it sets a wait-for-unlock flag; here the flags are cleared, so the next alert
 * sounds and vibrates again, and the component is disabled until it is needed again.
 */
public class UserPresenceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            return;
        }

        Preferences preferences = App.getPreferences();
        preferences.setNotificationSoundWaitForUnlock(false);
        preferences.setNotificationVibrateWaitForUnlock(false);

        App.setComponentEnabled(UserPresenceReceiver.class, false);
    }
}
