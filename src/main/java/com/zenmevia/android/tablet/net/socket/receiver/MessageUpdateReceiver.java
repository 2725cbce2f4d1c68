/*
 * Applies message socket events to the conversation and typing caches. onReceive filters on the
 * socket-event action, reads the JSON payload from "event_data" and checks three categories with
 * separate ifs, in the order new message, all read, status change. The early returns on a null
 * unmarshalled event leave onReceive entirely, so a null new-message event also skips the read and
 * status handling for the same intent. Any exception is caught and logged.
 */
package com.zenmevia.android.tablet.net.socket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.TypingCache;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.net.socket.event.MessageStatusEvent;
import com.zenmevia.android.tablet.net.socket.event.NewMessageEvent;
import com.zenmevia.android.tablet.service.NotificationService;

import de.pribluda.android.jsonmarshaller.JSONUnmarshaller;

public class MessageUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!TextUtils.equals(intent.getAction(), "com.zenmevia.android.tablet.SOCKET_EVENT_RECEIVED")) {
            return;
        }
               
        try {
            String data = intent.getStringExtra("event_data");
            if ((intent.hasCategory("NewMessageEvent"))) {
                // callback from server on new message
                NewMessageEvent event = JSONUnmarshaller.unmarshall(data, NewMessageEvent.class);
                if (event == null) return;
                // Incoming, unread and status NONE are fixed here; only the id, send date, text
                // and origin come from the event.
                Message message = new Message();
                message.setMessageId(event.getMessageId());
                message.setIncoming(true);
                message.setDateSent(event.getDateSent());
                message.setMessage(event.getMessage());
                message.setOrigin(event.getOrigin());
                message.setRead(false);
                message.setStatus(Message.Status.NONE);
                
                ConversationsCache.getInstance().addMessage(event.getAddress(), message, null, false);
                // Called after the message is added, with the same address it was stored under.
                TypingCache.getInstance().notifyNewMessage(event.getAddress());
            }
            
            if (intent.hasCategory("MessagesReadEvent")) {
                // callback from server if all messages are marked as read
                ConversationsCache.getInstance().setConversationsRead();
                NotificationService.removeNewMessageNotification();
            }
            
            if (intent.hasCategory("MessageStatusEvent")) {
                // callback from server if message status changes
                MessageStatusEvent event = JSONUnmarshaller.unmarshall(data, MessageStatusEvent.class);
                if (event == null) return;
                
                ConversationsCache conversations = ConversationsCache.getInstance();
                Conversation conversation = conversations.getConversation(event.getAddress());
                
                // If no cached conversation matches the address, the whole conversation list is
                // reloaded asynchronously and this status is not applied directly; otherwise the
                // single message is updated by conversation id and message id.
                if (conversation == null) {
                    conversations.updateConversationsAsync(); // conversation must be reloaded
                } else {
                    conversations.updateMessageStatus(conversation.getId(), event.getMessageId(), 
                            event.getStatus(), event.getDateSent(), event.getDateStatus());
                }
            }
        } catch(Exception ex) {
            App.error("failed in message update receiver", ex);
        }
    }

}
