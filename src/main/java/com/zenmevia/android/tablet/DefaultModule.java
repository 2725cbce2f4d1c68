package com.zenmevia.android.tablet;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenmevia.android.tablet.manager.PushManager;
import com.zenmevia.android.tablet.manager.impl.DefaultPushManager;
import com.zenmevia.android.tablet.util.badge.BadgeUpdater;
import com.zenmevia.android.tablet.util.badge.DefaultBadgeUpdater;

import e.a.d_2;

/**
 * Binds the push manager and badge updater interfaces to their default implementations, and
 * exposes two system services from the injected Context.
 */
public class DefaultModule {

    @d_2
    BadgeUpdater provideBadgeUpdater(DefaultBadgeUpdater badgeUpdater) {
        return badgeUpdater;
    }

    @d_2
    NotificationManager provideNotificationManager(Context context) {
        // The Context comes from AppModule, so this service follows whatever context that module
        // returns.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @d_2
    PackageManager providePackageManager(Context context) {
        return context.getPackageManager();
    }

    @d_2
    PushManager providePushManager(DefaultPushManager pushManager) {
        return pushManager;
    }

}
