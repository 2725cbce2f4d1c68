/*
 * Dagger module that binds PushManager and BadgeUpdater to their default implementations and
 * fetches NotificationManager and PackageManager from the injected Context, all as singletons.
 */
package com.zenmevia.android.tablet;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenmevia.android.tablet.manager.PushManager;
import com.zenmevia.android.tablet.manager.impl.DefaultPushManager;
import com.zenmevia.android.tablet.util.badge.BadgeUpdater;
import com.zenmevia.android.tablet.util.badge.DefaultBadgeUpdater;

import javax.inject.Singleton;

public class DefaultModule {

    @Singleton
    BadgeUpdater provideBadgeUpdater(DefaultBadgeUpdater badgeUpdater) {
        return badgeUpdater;
    }

    @Singleton
    NotificationManager provideNotificationManager(Context context) {
        // The cast is needed because getSystemService returns Object.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Singleton
    PackageManager providePackageManager(Context context) {
        return context.getPackageManager();
    }

    @Singleton
    PushManager providePushManager(DefaultPushManager pushManager) {
        return pushManager;
    }

}
