package com.zenmevia.android.tablet.dagger;

import android.content.BroadcastReceiver;

/**
 * BroadcastReceiver whose injected fields are set by the application graph when it is created,
 * so they are usable as soon as onReceive runs.
 */
public abstract class DaggerBroadcastReceiver extends BroadcastReceiver {

    public DaggerBroadcastReceiver() {
        DaggerApp.getApplicationGraph().inject(this);
    }

}
