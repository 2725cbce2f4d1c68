/*
 * Turns call-related socket events, delivered as broadcasts, into updates of the shared call cache
 * and of the call preferences. onReceive drops any intent whose action is not the socket-event
 * action, reads the JSON payload from the "event_data" extra, and picks one handler by the
 * intent's category. The categories are tested in an else-if chain, so an intent carrying several
 * of them is handled only for the first match in the order written. Any exception, such as a
 * failed unmarshall or a null event, is caught and passed to App.error.
 */
package com.zenmevia.android.tablet.net.socket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.data.Call;
import com.zenmevia.android.tablet.net.socket.event.CallChangedEvent;
import com.zenmevia.android.tablet.net.socket.event.DeviceChangedEvent;
import com.zenmevia.android.tablet.net.socket.event.NewCallEvent;
import com.zenmevia.android.tablet.net.socket.event.RemoteCallStatusEvent;
import com.zenmevia.android.tablet.util.Preferences;

import de.pribluda.android.jsonmarshaller.JSONUnmarshaller;

public class CallUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!TextUtils.equals(intent.getAction(), "com.zenmevia.android.tablet.SOCKET_EVENT_RECEIVED")) {
            return;
        }
               
        try {
            String data = intent.getStringExtra("event_data");
            
            final Preferences preferences = App.getPreferences();
            final CallsCache callsCache = CallsCache.getInstance();
            
            if (intent.hasCategory("NewCallEvent")) {
                // callback from server on new call
                NewCallEvent event = JSONUnmarshaller.unmarshall(data, NewCallEvent.class);
                // The cache receives a new Call copied field by field from the event, not the
                // event itself; a null event fails at the first getter with a NullPointerException
                // that the catch below logs.
                final Call call = new Call();
                call.setCallId(event.getCallId());
                call.setIncoming(event.isIncoming());
                call.setDateCall(event.getDateCall());
                call.setDuration(event.getDuration());
                call.setAddress(event.getAddress());
                call.setRead(event.isRead());
                call.setStatus(event.getStatus());
                callsCache.addCall(call);
            } else if (intent.hasCategory("CallChangedEvent")) {
                // callback from server if call status changed
            	CallChangedEvent event = JSONUnmarshaller.unmarshall(data, CallChangedEvent.class);
            	callsCache.updateCall(event);
            } else if (intent.hasCategory("CallsReadEvent")) {
                // callback from server if all calls are marked as read
                callsCache.setCallsRead(false);
            } else if (intent.hasCategory("RemoteCallStatusEvent")) {
                // callback from server if call initiation status was received
                RemoteCallStatusEvent event = JSONUnmarshaller.unmarshall(data, RemoteCallStatusEvent.class);
                // Only ACCEPTED counts as accepted; any other status, including a null one, is
                // passed as false, since == on an enum never throws.
                callsCache.setCallAccepted(event.getRequestId(), event.getStatus() == RemoteCallStatusEvent.Status.ACCEPTED);
            } else if (intent.hasCategory("DeviceChangedEvent")) {
                // callback from server if call settings changed
                DeviceChangedEvent event = JSONUnmarshaller.unmarshall(data, DeviceChangedEvent.class);
                // The four values come from the event, and the time of this write is recorded as
                // the current wall-clock time in milliseconds.
                preferences.setCallLogEnabled(event.canReceiveCall());
                preferences.setCallInitEnabled(event.canInitiateCall());
                preferences.setLastCallSettingsUpdate(System.currentTimeMillis());
                preferences.setMaxMmsSize(event.getMaxMmsSize());
                
                // Runs after every preference write, so anything it reads from these preferences
                // sees the event's values.
                CallsCache.getInstance().updateCallSettings();
            }
        } catch (Exception ex) {
            App.error(ex.getMessage(), ex);
        }
    }

}
