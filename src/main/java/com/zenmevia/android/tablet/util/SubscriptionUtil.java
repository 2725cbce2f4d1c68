/*
 * Keeps the user's subscription state in the app Preferences and refreshes it from the
 * subscription API. getSubscription fetches on a new thread, stores the result through
 * updateApiSubscriptionInfo, then reports the stored values to an optional callback.
 * updateSubscription calls it only when the stored state looks stale, and
 * updateSubscriptionManually writes state directly and broadcasts the change. isSubscriptionActive
 * reads only Preferences, so the stored values are the shared state between these paths.
 * launchSubscription stands apart: it calls the API and shows the returned error code in a dialog.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.net.api.endpoints.UserSubscriptionEndpoint;
import com.zenmevia.api.domain.userSubscription.UserSubscriptionGetResponse;
import com.zenmevia.api.domain.userSubscription.UserSubscriptionLaunchResponse;

import java.util.Date;

public final class SubscriptionUtil {

    /**
     * Lazily created by getInstance; the single instance reads the enabled flag once, at
     * construction.
     */
    private static SubscriptionUtil instance = null;

    /**
     * Receives values read back from Preferences after a refresh, not the raw API response, so
     * after an API error it gets whatever was stored before.
     */
    public static interface GetSubscriptionCallback {
        public void onCallback(int productId, Date periodEnd, int status);
    }

    private boolean subscriptionEnabled = true;

    private SubscriptionUtil() {
        Context context = App.getContext();
        // Read once; when false, updateSubscription and updateSubscriptionManually return without
        // doing anything.
        this.subscriptionEnabled = context.getResources().getBoolean(R.bool.subscription_enabled);
    }

    public static SubscriptionUtil getInstance() {
        if (instance == null) {
            instance = new SubscriptionUtil();
        }
        return instance;
    }

    private void updateApiSubscriptionInfo() {
        final UserSubscriptionGetResponse subscriptionResponse = UserSubscriptionEndpoint.getSubscription();
        // Only a zero error code is stored; any other code leaves Preferences untouched, including
        // the last-update time.
        if (subscriptionResponse.getErrorCode() == 0) {
            Preferences prefs = App.getPreferences();
            // A null period end is stored as 0, and the current time is stored as the last-update
            // stamp that updateSubscription checks.
            prefs.setSubscription(subscriptionResponse.getProductId(),
                    subscriptionResponse.getPeriodEnd() != null ? subscriptionResponse.getPeriodEnd().getTime() : 0, subscriptionResponse.getStatus(),
                    System.currentTimeMillis());
        }
    }

    public void getSubscription(final GetSubscriptionCallback callback) {
        // A Handler is built only when there is a callback and the caller is on the main thread;
        // new Handler() binds to that thread's looper, so the callback later runs there. Otherwise
        // the callback runs on the worker thread.
        final Handler handler = (callback != null && Looper.getMainLooper().equals(Looper.myLooper())) ? new Handler() : null;

        new Thread() {

            @Override
            public void run() {
                // Blocking network call on the worker thread; it finishes before the callback
                // reads Preferences, so the callback sees any freshly stored values.
                updateApiSubscriptionInfo();

                if (callback != null) {
                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Preferences prefs = App.getPreferences();
                                // A stored period end of 0 becomes a Date at the epoch.
                                callback.onCallback(prefs.getSubscriptionProductId(), new Date(prefs.getSubscriptionPeriodEnd()),
                                        prefs.getSubscriptionStatus());
                            }
                        });
                    } else {
                        Preferences prefs = App.getPreferences();
                        callback.onCallback(prefs.getSubscriptionProductId(), new Date(prefs.getSubscriptionPeriodEnd()), prefs.getSubscriptionStatus());
                    }
                }
            }
        }.start();
    }

    public boolean isSubscriptionActive() {
        // Status 3 is the only value treated as inactive; every other stored status counts as
        // active.
        return App.getPreferences().getSubscriptionStatus() != 3;
    }

    /**
     * launches the subscription for the given product and shows the result
     *
     * @param productId productId
     */
    public void launchSubscription(int productId) {
        // The API call runs in doInBackground; onPostExecute runs on the main thread, where the
        // dialog can be shown.
        new AsyncTask<Integer, Void, UserSubscriptionLaunchResponse>() {

            @Override
            protected UserSubscriptionLaunchResponse doInBackground(Integer... productId) {
                return UserSubscriptionEndpoint.launchSubscription(productId[0]);
            }

            @Override
            protected void onPostExecute(UserSubscriptionLaunchResponse launchSubscriotionResponse) {
                AlertUtil.showDialog(App.getContext(), launchSubscriotionResponse.getErrorCode(), R.string.alert_general_title);
            }
        }.execute(productId);
    }

    public void updateSubscription() {
        if (!subscriptionEnabled || !App.getApiAuthHandler().hasCredentials()) {
            return;
        }

        long now = System.currentTimeMillis();
        Preferences prefs = App.getPreferences();
        int subscriptionStatus = prefs.getSubscriptionStatus();
        // Refreshes only when the stored state is inactive or expired and the last update is more
        // than 300 * 1000 ms (five minutes) old. Example: period end yesterday, updated 200 s ago,
        // skipped; the same state 400 s later triggers a refresh.
        if ((subscriptionStatus == 3 || prefs.getSubscriptionPeriodEnd() < now)
                && prefs.getSubscriptionUpdated() < now - 300 * 1000) {
            // With no callback no Handler is made, and this returns at once while the fetch runs
            // on its own thread.
            getSubscription(null);
        }
    }

    public void updateSubscriptionManually(int subscriptionStatus, long subscriptionPeriodEnd) {
        if (!subscriptionEnabled || !App.getApiAuthHandler().hasCredentials()) {
            return;
        }

        Preferences prefs = App.getPreferences();
        // Product id is written as 0 and the update stamp as now, which also holds off
        // updateSubscription's refresh for five minutes.
        prefs.setSubscription(0, subscriptionPeriodEnd, subscriptionStatus, System.currentTimeMillis());

        Context context = App.getContext();
        Intent updateIntent = new Intent("com.zenmevia.android.tablet.SUBSCRIPTION_UPDATED");
        // Computed after the write, so the extra reflects the status just stored.
        updateIntent.putExtra("subscription_active", isSubscriptionActive());
        // Restricting the broadcast to this package keeps it inside the app.
        updateIntent.setPackage(context.getPackageName());
        context.sendBroadcast(updateIntent);
    }

}
