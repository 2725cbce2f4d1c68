/*
 * Refreshes shared caches from socket update events. onReceive filters on the socket-event action,
 * then checks four categories with separate ifs in a fixed order: connectors, contacts, group
 * name, subscription. Connector and contact events use no payload and just trigger a cache update,
 * while group-name and subscription events are unmarshalled from the "event_data" JSON. Because
 * all four share one try, an exception in an earlier branch skips the later ones for the same
 * intent and is logged through App.error.
 */
package com.zenmevia.android.tablet.net.socket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.ConnectorsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.net.socket.event.GroupNameChangedEvent;
import com.zenmevia.android.tablet.net.socket.event.SubscriptionChangedEvent;
import com.zenmevia.android.tablet.util.SubscriptionUtil;

import de.pribluda.android.jsonmarshaller.JSONUnmarshaller;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!TextUtils.equals(intent.getAction(), "com.zenmevia.android.tablet.SOCKET_EVENT_RECEIVED")) {
            return;
        }
               
        try {
            String data = intent.getStringExtra("event_data");
            if (intent.hasCategory("SmsConnectorsChangedEvent")) {
                // callback from server if connectors were added/removed            
                ConnectorsCache.getInstance().update();
            }
            
            if (intent.hasCategory("ContactsChangedEvent")) {
                // callback from server if contacts were added/removed/updated
                ContactsCache.getInstance().update();
            }
            
            if (intent.hasCategory("GroupNameChangedEvent")) {
                // callback from server if group name was changed
                GroupNameChangedEvent event = JSONUnmarshaller.unmarshall(data, GroupNameChangedEvent.class);
                // The group id and new name both come from the payload; a null event throws here
                // and is caught below.
                GroupsCache.getInstance().updateGroupName(event.getGroupId(), event.getGroupName());
            }
            
            if (intent.hasCategory("SubscriptionChangedEvent")) {
                // callback from server if subscription was changed
                SubscriptionChangedEvent event = JSONUnmarshaller.unmarshall(data, SubscriptionChangedEvent.class);
                // A null event throws here as well, and the status and period end are passed on
                // unchanged.
                SubscriptionUtil.getInstance().updateSubscriptionManually(event.getStatus(), event.getDatePeriodEnd());
            }
        } catch(Exception ex) {
            App.error("receiving updates in UpdateReceiver failed", ex);
        }
    }

}
