/*
 * Forwards typing indicators from socket events to the typing cache, but only for a conversation
 * already in the cache and only when the event is newer than that conversation's last message.
 */
package com.zenmevia.android.tablet.net.socket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.TypingCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.net.socket.event.TypingEvent;

import de.pribluda.android.jsonmarshaller.JSONUnmarshaller;

public class TypingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!TextUtils.equals(intent.getAction(), "com.zenmevia.android.tablet.SOCKET_EVENT_RECEIVED")) {
            return;
        }
               
        try {
            String data = intent.getStringExtra("event_data");
            TypingEvent event = JSONUnmarshaller.unmarshall(data, TypingEvent.class);
            
            // A null event throws here and is logged by the catch below.
            String target = event.getRecipient();
            // Group chats and the echo contact are keyed by the recipient address, every other
            // chat by the sender.
            boolean isGroup = Contact.isGroupChat(target) || Contact.ECHO_CONTACT_ADDRESS.equals(target);
            String address = isGroup ? event.getRecipient() : event.getSender();
            
            if (address != null) {
                Conversation conversation = ConversationsCache.getInstance().getConversation(address);
                // Stale events are dropped: with a last-message date of 1000, an event created at
                // 900 is ignored and one created at 1200 notifies.
                if (conversation != null && conversation.getDateLastMessage() < event.getDateCreated()) {
                    TypingCache.getInstance().notifyTyping(address);
                }
            }
        } catch (Exception ex) {
            App.error(ex.getMessage(), ex);
        }
    }

}
