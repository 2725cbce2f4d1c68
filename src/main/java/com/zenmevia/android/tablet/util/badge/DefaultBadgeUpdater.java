/*
 * Sets the launcher badge count through BadgeHelper, using the Context passed to the constructor.
 */
package com.zenmevia.android.tablet.util.badge;

import android.content.Context;
import android.util.Log;

import com.zenmevia.android.tablet.App;

import javax.inject.Inject;

import f.a.a.BadgeException;
import f.a.a.BadgeHelper;

public class DefaultBadgeUpdater implements BadgeUpdater {
    private Context context;

    @Inject
    DefaultBadgeUpdater(Context context) {
        this.context = context;
    }

    @Override
    public void updateBadgeCounter(int count) {
        try {
            BadgeHelper.applyCount(context, count);
        } catch(BadgeException e) {
            Log.i(App.getLogTag(), "unable to update badge counter - " + e.getMessage());
        }

    }

}
