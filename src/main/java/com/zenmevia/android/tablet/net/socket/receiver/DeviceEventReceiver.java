/*
 * Handles device-level socket events: a push error either re-registers the current Firebase token
 * or clears the stored push id, and an initializing event is forwarded as an app-internal
 * broadcast. onReceive filters on the socket-event action and checks both categories with separate
 * ifs, so one intent can trigger both, push error first. Exceptions from either step are caught
 * and logged, and an exception in the push-error step skips the initializing step.
 */
package com.zenmevia.android.tablet.net.socket.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.dagger.DaggerBroadcastReceiver;
import com.zenmevia.android.tablet.manager.PushManager;
import com.zenmevia.android.tablet.net.socket.event.DeviceInitializingEvent;

import de.pribluda.android.jsonmarshaller.JSONUnmarshaller;

import javax.inject.Inject;

public class DeviceEventReceiver extends DaggerBroadcastReceiver {

    @Inject PushManager pushManager;

    private void handleMasterInitializingEvent(DeviceInitializingEvent event) {
        Log.d(App.getLogTag(), "handleMasterInitializingEvent: initializing = " + event.isInitializing());
        Context ctx = App.getContext();
        Intent intent = new Intent("com.zenmevia.android.tablet.MASTER_DEVICE_UPDATED");
        // "finished" is the inverse of the event flag: initializing true sends false, initializing
        // false sends true.
        intent.putExtra("finished", !event.isInitializing());
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }
    
    private void handlePushErrorEvent() {
        // A non-null token is handed to pushManager, which must have been injected before this
        // receiver runs.
        String registration = FirebaseInstanceId.getInstance().getToken();
        if (registration != null) {
            Log.i(App.getLogTag(), "registered to firebase service");
            pushManager.handleRegistration(registration);
        }
        else {
            // Without a token the stored push id is cleared and marked as not successful.
            App.getPreferences().resetC2dmId();
            App.getPreferences().setPushC2dmIdSuccessful(false);
            Log.i(App.getLogTag(), "removed GCM push id");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!TextUtils.equals(intent.getAction(), "com.zenmevia.android.tablet.SOCKET_EVENT_RECEIVED")) {
            return;
        }

        Log.d(App.getLogTag(), "DeviceEventReceiver: got called with " + intent.getCategories());
        
        try {
            if (intent.hasCategory("DevicePushErrorEvent")) {
                // callback from server if push configuration is invalid
                handlePushErrorEvent();
            }
            
            if (intent.hasCategory("DeviceInitializingEvent")) {
                String data = intent.getStringExtra("event_data"); 
                handleMasterInitializingEvent(
                        JSONUnmarshaller.unmarshall(data, DeviceInitializingEvent.class));
            }
        } catch (Exception e) {
            App.error("error at device push receiver", e);
        }
    }

}
