/*
 * Preloads the conversation and contact caches behind a cancelable progress dialog, then calls the
 * subclass's onFinish. start returns straight to onFinish if conversations are already
 * initialized. Otherwise it registers a receiver for the two update broadcasts, shows the dialog
 * and obtains the conversations cache. A conversations broadcast carrying load_finished changes
 * the dialog text and asks the contacts cache to update. A contacts broadcast carrying
 * load_finished dismisses the dialog, unregisters the receiver and calls onFinish. Cancelling the
 * dialog also unregisters and calls onFinish without waiting for the caches.
 */
package com.zenmevia.android.tablet.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;

public abstract class CachePreloader {

    /** The receiver. */
    private CachePreloadReceiver receiver;

    /** The progress dialog. */
    private ProgressDialog dialog;

    private Context context;

    private boolean conversationsLoaded = false;

    private boolean contactsLoaded = false;

    public CachePreloader(Context context) {
        this.context = context;
    }

    /**
     * The flag makes repeated broadcasts harmless. This path does not check conversationsLoaded,
     * so a finished-contacts broadcast arriving first also ends the preload.
     */
    private synchronized void onContactsLoaded() {
        if (!contactsLoaded) {
            contactsLoaded = true;
            dialog.dismiss();
            stop();
            onFinish();
        }
    }

    /**
     * Runs once, on the first finished-conversations broadcast. Contacts loading is requested only
     * from here, which gives the conversations-then-contacts order.
     */
    private synchronized void onConversationsLoaded() {
        if (!conversationsLoaded) {
            conversationsLoaded = true;

            dialog.setMessage(context.getText(R.string.progress_loading_contacts_text));

            ContactsCache.getInstance().update();
        }
    }

    /**
     * onFinish is called when the cache is initialized.
     */
    public abstract void onFinish();

    /**
     * Start initializing caches.
     */
    public void start() {
        if (!ConversationsCache.isInitialized()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zenmevia.android.tablet.CONVERSATIONS_UPDATED");
            intentFilter.addAction("com.zenmevia.android.tablet.CONTACTS_UPDATED");

            receiver = new CachePreloadReceiver();
            context.registerReceiver(receiver, intentFilter);

            // The last argument makes the dialog cancelable. Cancelling stops listening and
            // finishes at once, while any cache loading already started is left running.
            dialog = ProgressDialog.show(context, null,
                    context.getString(R.string.progress_loading_conversations_text), true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            CachePreloader.this.stop();
                            onFinish();
                        }
                    });

            // The returned instance is not used. Progress is observed only through the broadcasts
            // registered above.
            ConversationsCache.getInstance();
        } else {
            onFinish();
        }
    }

    /**
     * Stop the cache initialization progress. Do not wait for onFinish being called.
     */
    public void stop() {
        // The null check lets stop run more than once, or when start never registered a receiver,
        // without an unregister error.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class CachePreloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // conversations finished loading
            if ("com.zenmevia.android.tablet.CONVERSATIONS_UPDATED".equals(intent.getAction())
                    && intent.getBooleanExtra("load_finished", false)) {
                onConversationsLoaded();
            }

            // contacts finished loading
            if ("com.zenmevia.android.tablet.CONTACTS_UPDATED".equals(intent.getAction())
                    && intent.getBooleanExtra("load_finished", false)) {
                onContactsLoaded();
            }
        }

    }
}
