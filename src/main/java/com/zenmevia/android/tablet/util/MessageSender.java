/*
 * Sends outgoing messages through several server endpoints and records each outcome in
 * ConversationsCache. sendMessageAsync builds one Message per recipient and adds it to the cache
 * with a callback that, depending on status, either sends it or uploads its attachment first.
 * uploadAttachments then appends the attachment URL and hands off to sendMessage.
 * resendMessageAsync retries through the cache, resending by server id when the message already
 * has one. sendMessage picks the endpoint from the message origin and conversation type, stores
 * the new id, date and status, and broadcasts an intent within this package on failure.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.content.Intent;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.attachments.AttachmentUploader;
import com.zenmevia.android.tablet.attachments.FileAttachmentKey;
import com.zenmevia.android.tablet.cache.AttachmentsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.data.Message.Status;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.net.api.endpoints.GroupEndpoint;
import com.zenmevia.android.tablet.net.api.endpoints.RemoteSmsEndpoint;
import com.zenmevia.android.tablet.net.api.endpoints.SmsEndpoint;
import com.zenmevia.android.tablet.net.api.endpoints.UserMessageEndpoint;
import com.zenmevia.android.tablet.net.api.endpoints.UserSmsRoutingEndpoint;
import com.zenmevia.api.domain.group.GroupSendMessageResponse;
import com.zenmevia.api.domain.remoteSms.RemoteSmsSendResponse;
import com.zenmevia.api.domain.sms.SmsSendResponse;
import com.zenmevia.api.domain.userMessage.UserMessageSendResponse;

import java.util.Calendar;
import java.util.Date;

public class MessageSender {
    
    public interface MessagesAddedCallback {
        public void onMessagesAdded();
    }
    
    /**
     * Asks the remote-SMS endpoint to resend by server id. Only a non-zero error changes state:
     * the message is marked UNSENT in the cache.
     */
    private static void resendMessage(final Conversation conversation, final Message message) {
        
        if(RemoteSmsEndpoint.resend(message.getMessageId()).getErrorCode() != 0) {
            message.setStatus(Status.UNSENT);
            ConversationsCache.getInstance().updateMessage(conversation.getId(), message);
        }
    }
    
    public static void resendMessageAsync(int conversationId, long messageId) {
        final ConversationsCache.UpdateMessageCallback callback = new ConversationsCache.UpdateMessageCallback() {
            
            @Override
            public void onMessageUpdated(Conversation conversation, Message message) {
                // A positive id means the server already accepted the message, so it is resent by
                // id. Otherwise it goes through the normal path for its status, with routing left
                // unchanged; any other status is ignored.
                if(message.getMessageId() > 0) {
                    resendMessage(conversation, message);
                } else if(message.getStatus() == Status.TO_SEND) {
                    sendMessage(conversation, message, false);
                } else if(message.getStatus() == Status.TO_UPLOAD) {
                    uploadAttachments(conversation, message, false);
                }
            }
        };
        ConversationsCache.getInstance().resendMessage(conversationId, messageId, callback, true);
    }
    
    /**
     * Routes by origin. Origin 2 uses the group endpoint for group chats and the user-message
     * endpoint otherwise; origin 1 outside MMS groups uses the SMS endpoint; everything else uses
     * the remote-SMS endpoint. Success stores the server id, send date and status, and failure
     * sets SEND_FAILED with an error code. The result is written to the cache before the follow-up
     * steps run.
     */
    private static void sendMessage(final Conversation conversation, final Message message, boolean updateRouting) {
        
        // Cleared first because the success check below reads this field; a code left over from an
        // earlier failed attempt would otherwise report a successful retry as failed.
        message.setErrorCode(0);
        
        // send message
        if(message.getOrigin() == 2) {
            
            Date scheduleDate = null;
            if(message.getDateScheduled() > 0) {
                scheduleDate = new Date(message.getDateScheduled());
            }
            
            if(Contact.isGroupChat(conversation.getMsisdn())) {
                
                // Stays -1 if the call throws, so an exception ends as SEND_FAILED with code -1.
                int errorCode = -1;
                int messageId = -1;
                long dateSent = 0;
                try {
                    
                    GroupSendMessageResponse response = GroupEndpoint.send(
                            Contact.getGroupId(conversation.getMsisdn()),
                            message.getMessage(),
                            scheduleDate);
                    
                    errorCode = response.getErrorCode();
                    if(errorCode == 0) {
                        dateSent = response.getDateSent().getTime();
                        messageId = response.getMessageId();
                    }
                    
                } catch (Exception e) {
                    App.error("failed to send group message", e);
                }
                
                if(errorCode == 0) {
                    message.setMessageId(messageId);
                    message.setDateSent(dateSent);
                    message.setStatus((scheduleDate != null ? Status.SENDING : Status.NONE));
                } else {
                    message.setStatus(Status.SEND_FAILED);
                    message.setErrorCode(errorCode);
                }
                
            } else {
                
                int errorCode = -1;
                int messageId = -1;
                long dateSent = 0;
                
                UserMessageSendResponse response = UserMessageEndpoint.send(
                        I18n.normalizeMsisdnApi(conversation.getMsisdn()),
                        message.getMessage(),
                        scheduleDate);
                
                errorCode = response.getErrorCode();
                if(errorCode == 0) {
                    dateSent = response.getDateSent().getTime();
                    messageId = response.getMessageId();
                }
                
                if(errorCode == 0) {
                    message.setMessageId(messageId);
                    message.setDateSent(dateSent);
                    message.setStatus((scheduleDate != null ? Status.SENDING : Status.NONE));
                } else {
                    message.setStatus(Status.SEND_FAILED);
                    message.setErrorCode(errorCode);
                }
            }
            
        } else {
            
            int segments = MessageUtil.calculateLength(message.getMessage())[3];
            segments--;
            
            if(message.getOrigin() == 1 && !Contact.isMmsGroupChat(conversation.getMsisdn())) {
                
                SmsSendResponse response = SmsEndpoint.send(new long[] {I18n.normalizeMsisdnApi(conversation.getMsisdn())}, message.getMessage(), segments);
                // Success requires exactly one acknowledgement, matching the single recipient. If
                // the server reports 0 but acknowledgements are missing, -1 is stored so the
                // failure check below still fires.
                if(response.getErrorCode() == 0 && response.getSmsSendAcks() != null && response.getSmsSendAcks().length == 1) {
                    message.setMessageId(response.getSmsSendAcks()[0].getMessageId());
                    message.setDateSent(response.getDateSent().getTime());
                    message.setStatus(Status.PENDING);
                } else {
                    message.setStatus(Status.SEND_FAILED);
                    message.setErrorCode(response.getErrorCode() != 0 ? response.getErrorCode() : -1);
                }
                
            } else {
                
                Date sendDate = null;
                
                if(message.getDateScheduled() > 0) {
                    sendDate = new Date(message.getDateScheduled());
                }
                
                RemoteSmsSendResponse response = RemoteSmsEndpoint.send(new String[] {conversation.getMsisdn()}, message.getOrigin(), segments, message.getMessage(), sendDate);
                if(response.getErrorCode() == 0 && response.getRemoteSmsSendAcks() != null && response.getRemoteSmsSendAcks().length == 1) {
                    message.setMessageId(response.getRemoteSmsSendAcks()[0].getMessageId());
                    message.setDateSent(response.getDateSent().getTime());
                    message.setStatus(Status.SENDING);
                } else {
                    message.setStatus(Status.SEND_FAILED);
                    message.setErrorCode(response.getErrorCode() != 0 ? response.getErrorCode() : -1);
                }
                
            }
        }
        
        ConversationsCache.getInstance().updateMessage(conversation.getId(), message);
        
        if(message.getErrorCode() == 0) {
            
            // set conversation read state
            ConversationsCache.getInstance().setConversationRead(conversation.getId());
            
            // set routing
            if(updateRouting) {
                // Origin 3 is stored as routing 0. The local cache is set first, and updateRouting
                // runs only after the server accepts the change.
                int routing = (message.getOrigin() != 3 ? message.getOrigin() : 0);
                ContactsCache.getInstance().setRouting(conversation.getMsisdn(), routing);
                if(UserSmsRoutingEndpoint.setRouting(I18n.normalizeMsisdnApi(conversation.getMsisdn()), routing).getErrorCode() == 0) {
                    ContactsCache.getInstance().updateRouting(conversation.getMsisdn());
                }
            }        
        } else {
            Context context = App.getContext();
            // The failure broadcast carries the conversation id and the error code, and setPackage
            // limits it to this app's package.
            Intent intent = new Intent("com.zenmevia.android.tablet.SEND_FAILED");
            intent.putExtra("conversationId", conversation.getId());
            intent.putExtra("errorCode", message.getErrorCode());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
    
    public static void sendMessageAsync(final int origin, String[] msisdns, final String messageText, 
                                        String attachmentKey, Calendar scheduleDate, final boolean updateRouting, MessagesAddedCallback callback) {
        
        // Taken once, so every recipient's copy shares the same send time.
        final long dateSent = System.currentTimeMillis();
        
        if(origin == 3) {
            // multiple recipients
            StringBuilder builder = new StringBuilder();
            for(String msisdn : msisdns) {
                builder.append(msisdn);
                builder.append(";");
            }
            // Origin 3 joins all numbers into one ';'-separated recipient and drops the trailing
            // separator: {"a","b"} gives "a;b", so the loop below creates a single message.
            msisdns = new String[] {builder.substring(0, builder.length() - 1)};
        }
        
        // sends message when added
        ConversationsCache.AddMessageCallback addMessageCallback = new ConversationsCache.AddMessageCallback() {
            
            @Override
            public void onMessageAdded(Conversation conversation, Message message) {
                if(message.getStatus() == Status.TO_SEND) {
                    sendMessage(conversation, message, updateRouting);
                } else if(message.getStatus() == Status.TO_UPLOAD) {
                    uploadAttachments(conversation, message, updateRouting);
                }
            }
        };
        
        // A schedule time at or before now is dropped, and the message is sent immediately.
        if(scheduleDate != null && scheduleDate.getTime().compareTo(Calendar.getInstance().getTime()) <= 0) {
            scheduleDate = null;
        }
        
        if(scheduleDate != null) {
            // Truncates the caller's Calendar in place to the minute, e.g. 14:05:37.250 becomes
            // 14:05:00.000.
            scheduleDate.set(Calendar.MILLISECOND, 0);
            scheduleDate.set(Calendar.SECOND, 0);
        }
        
        for(String msisdn : msisdns) {
            
            Message message = new Message();
            message.setMessage(messageText);
            message.setOrigin(origin);
            message.setRead(true);
            message.setIncoming(false);
            message.setLocked(false);
            // mark for upload or sending (message is either sent if there are no attachments or when they have been uploaded)
            message.setStatus((attachmentKey == null ? Status.TO_SEND : Status.TO_UPLOAD));
            message.setDateSent(dateSent);
            message.setDraftAttachmentKey(attachmentKey);
            if(scheduleDate != null) {
                message.setDateScheduled(scheduleDate.getTimeInMillis());
            }
            
            ConversationsCache.getInstance().addMessage(msisdn, message, addMessageCallback, true);
        }
        
        // Called once every recipient's message has been passed to the cache.
        if(callback != null) {
            callback.onMessagesAdded();
        }
    }
    
    /**
     * If the upload succeeds, the message becomes TO_SEND, gets the attachment link and is sent
     * straight away; otherwise it is saved as UPLOAD_FAILED.
     */
    private static void uploadAttachments(Conversation conversation, Message message, boolean updateRouting) {
       
        if(AttachmentUploader.uploadAttachments(message)) {
            
            // readd attachment that was previously uploaded with the draft attachment key
            AttachmentsCache.getInstance().getAttachments(conversation.getId(), new FileAttachmentKey(message.getDraftAttachmentKey()), true);
            
            // The URL must be built before the draft key is cleared two lines below, because it is
            // made from that key.
            String attachmentUrl = AttachmentUtil.ATTACHMENT_BASE_URL + message.getDraftAttachmentKey();
            message.setStatus(Status.TO_SEND);
            message.setDraftAttachmentKey(null);
            // The contains check stops a retry from appending the same link twice.
            if(!message.getMessage().contains(attachmentUrl)) {
                // append only if url is not already present
                message.setMessage(message.getMessage() + "\n" + attachmentUrl);
            }
            sendMessage(conversation, message, updateRouting);
            
        } else {
            message.setStatus(Status.UPLOAD_FAILED);
            ConversationsCache.getInstance().updateMessage(conversation.getId(), message);
        }
    }
}
