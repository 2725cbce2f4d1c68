/*
 * Keeps a process-wide in-memory cache of message conversations and the messages inside them. Each
 * change is mirrored to the local database through the inherited execDbAction queue and synced
 * with the server through UserMessageEndpoint on the execNetAction queue. Conversations are
 * indexed twice, by local integer id and by msisdn string, and per-conversation message lists sit
 * in a third map. Most mutating methods take updateLockObj first and then the lock of the
 * collection they touch. Local ids for messages and conversations come from counters seeded from
 * the database, and package-scoped broadcasts tell the rest of the app to reload after each
 * change.
 */
package com.zenmevia.android.tablet.cache;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.db.ConversationsDb;
import com.zenmevia.android.tablet.db.MessagesDb;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.net.api.endpoints.UserMessageEndpoint;
import com.zenmevia.android.tablet.service.NotificationService;
import com.zenmevia.api.domain.userMessage.UserMessageConversation;
import com.zenmevia.api.domain.userMessage.UserMessageGetConversationsResponse;
import com.zenmevia.api.domain.userMessage.UserMessageGetMessagesResponse;
import com.zenmevia.api.domain.userMessage.UserMessageMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single shared cache; obtain it through getInstance. Callers edit copies returned by getMessages
 * and then put the list back, so a read-modify-write sequence is only consistent while
 * updateLockObj is held.
 */
public class ConversationsCache extends BaseCache {

    /**
     * Read once when the class loads, from a boolean resource. When true, getConversations ranks a
     * conversation by the later of its last message date and its draft date, so a fresh draft can
     * lift it to the top.
     */
    public static final boolean SORT_DRAFT = App.getContext().getResources().getBoolean(R.bool.includeDraftInSortOrder);

    /**
     * Receives the conversation and the stored message after addMessage, either on the caller's
     * thread or on the net action queue, depending on notifyAsync.
     */
    public interface AddMessageCallback {
        void onMessageAdded(Conversation conversation, Message message);
    }

    /**
     * Used by fetchMore to report whether another page may exist: true when the server returned a
     * full page of 25 or the request returned an error.
     */
    public interface UpdateCallback {
        void onUpdated(boolean hasMore);
    }

    /**
     * Receives the conversation and the message whose status resendMessage has just reset for
     * another send or upload attempt.
     */
    public interface UpdateMessageCallback {
        void onMessageUpdated(Conversation conversation, Message message);
    }

    /**
     * Created lazily by the synchronized getInstance; reset sets it back to null so the next
     * getInstance rebuilds the cache from the database.
     */
    private static ConversationsCache instance = null;

    /**
     * Keyed by local conversation id. The same Conversation objects are also values in
     * conversationsByMsisdn, so a field change made through one map is visible through the other.
     * Its monitor also guards reads in getConversation and getUnreadMessageCount.
     */
    private final SparseArray<Conversation> conversations = new SparseArray<Conversation>();
    /**
     * Keys are the msisdn strings exactly as stored on each conversation. No normalization is
     * applied when entries are put here, so lookups must use the same form.
     */
    private final Map<String, Conversation> conversationsByMsisdn = new HashMap<String, Conversation>();

    /**
     * Message lists keyed by conversation id. getMessages hands out copies, and writers replace
     * the whole list under this map's lock after editing their copy.
     */
    private final SparseArray<List<Message>> messages = new SparseArray<List<Message>>();

    /**
     * Set by setUpdatePending and cleared only after updateConversations gets a successful server
     * response.
     */
    private boolean updatePending = false;
    /**
     * Highest local message id handed out so far. saveMessage pre-increments it for any message
     * whose id is still 0, so new ids continue above the database maximum read in init.
     */
    private long maxMessageId = 0;
    /**
     * Same scheme as maxMessageId, applied to conversations by saveConversation.
     */
    private int maxConversationId = 0;

    /**
     * Guards both id counters, so two threads saving new records never get the same id.
     */
    private final Object maxIdSyncObj = new Object();
    /**
     * Outer lock that serializes every read-modify-write of the cache; methods that take it
     * acquire it before the collection locks.
     */
    private final Object updateLockObj = new Object();

    /**
     * Completion time of the last updateConversations run. It drives the 10-second throttle there
     * and the 10-minute staleness check in startPendingUpdate.
     */
    private long lastConversationsUpdate = 0;
    
    /**
     * Sends the conversations broadcast with load_finished set to false, meaning the change is
     * local rather than the end of a server load.
     */
    public static void broadcastConversationsUpdate() {
        broadcastConversationsUpdate(false);
    }

    /**
     * Sent from queued database work after a message row is written, deleted, or marked read, so
     * listeners can reload from the database.
     */
    public static void broadcastMessageDbUpdate() {
        Context context = App.getContext();
        Intent intent = new Intent("com.zenmevia.android.tablet.MESSAGE_DB_UPDATED");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Convenience form without the load_finished flag or message ids.
     */
    public static void broadcastMessagesUpdate(int conversationId, boolean newMessage) {
        broadcastMessagesUpdate(conversationId, newMessage, false, null);
    }

    /**
     * The load_finished extra is true only when called from updateConversations after a server
     * refresh.
     */
    private static void broadcastConversationsUpdate(boolean loadFinished) {
        Context context = App.getContext();
        Intent intent = new Intent("com.zenmevia.android.tablet.CONVERSATIONS_UPDATED");
        intent.putExtra("load_finished", loadFinished);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * updated_message_ids may be null; only deleteMessagesByMessageIds fills it, with server
     * message ids.
     */
    private static void broadcastMessagesUpdate(int conversationId, boolean newMessage, boolean loadFinished, final int[] updatedMessageIds) {
        Context context = App.getContext();
        Intent intent = new Intent("com.zenmevia.android.tablet.MESSAGES_UPDATED");
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("new_message", newMessage);
        intent.putExtra("load_finished", loadFinished);
        intent.putExtra("updated_message_ids", updatedMessageIds);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Lets listeners refresh only the listed messages instead of the whole conversation.
     */
    public static void broadcastMessagesUpdate(int conversationId, int[] updatedMessageIds) {
        broadcastMessagesUpdate(conversationId, false, false, updatedMessageIds);
    }
    
    /**
     * Logs the call and asks NotificationService to refresh, passing along whether a new message
     * arrived.
     */
    public static void updateNotifications(boolean newMessage, boolean force) {
    	Log.d(App.getLogTag(), "ConversationsCache.updateNotifications");
    	NotificationService.update(newMessage);
    }

    /**
     * Private so the only way in is getInstance; init loads the database state and queues a server
     * refresh.
     */
    private ConversationsCache() {
        init();
    }

    /**
     * Creates an empty conversation for msisdn unless one already exists; a null msisdn is
     * ignored.
     */
    public void addConversation(final String msisdn) {
    	if(msisdn == null) {
    		return;
    	}
    	
        // Lock order here is updateLockObj, then conversations, then conversationsByMsisdn.
        synchronized (updateLockObj) {
            synchronized (conversations) {
                // Exact string comparison against the stored msisdn, unlike
                // getConversation(String), which compares normalized forms.
                for (int i=0;i<conversations.size();i++) {
                    Conversation temp = conversations.valueAt(i);
                    if (msisdn.equals(temp.getMsisdn())) {
                        return;
                    }
                }

                Conversation conversation = new Conversation();
                // A new conversation is dated now, so getConversations sorts it to the top.
                conversation.setDateLastMessage(System.currentTimeMillis());
                conversation.setMsisdn(msisdn);
                // Must run before the put below, because saveConversation assigns the id from
                // maxConversationId; with id still 0 the entry would be keyed 0. The database
                // write itself is only queued.
                saveConversation(conversation);
                conversations.put(conversation.getId(), conversation);
                synchronized (conversationsByMsisdn) {
                    conversationsByMsisdn.put(conversation.getMsisdn(), conversation);
                }
                broadcastConversationsUpdate();
            }
        }
    }

    /**
     * Stores a message in the cache and database under the conversation for msisdn, creating the
     * conversation when none matches. A message whose server id is already in the cached list is
     * not inserted again, but the conversation summary, callback and broadcasts still run.
     */
    public void addMessage(String msisdn, final Message message, final AddMessageCallback callback, final boolean notifyAsync) {
        synchronized (updateLockObj) {
            // Looks up by normalized msisdn; a new conversation is built here but only enters the
            // maps further down.
            Conversation temp = getConversation(msisdn);

            final Conversation conversation;
            if (temp == null) {
                conversation = new Conversation();
                conversation.setMsisdn(msisdn);

                // For a group address whose name GroupsCache doesn't yet know, a group refresh is
                // started so the conversation can be shown with a name.
                if (Contact.isGroupChat(msisdn) && GroupsCache.getInstance().getGroupName(Contact.getGroupId(msisdn)) == null) {
                    GroupsCache.getInstance().updateAsync(true);
                }
            } else {
                conversation = temp;
            }

            // Date and snippet always follow the message being added, even if it is older than the
            // current last message.
            conversation.setDateLastMessage(message.getDateSent());
            conversation.setSnippet(message.getMessage());

            // Only a positive server message id is recorded; messages not yet known to the server
            // carry 0.
            if (message.getMessageId() > 0) {
                conversation.setMaxMessageId(message.getMessageId());
            }

            // Saves early so a new conversation gets its id before the message list lookup and map
            // puts below.
            saveConversation(conversation);

            // mark friend as potentially available on an unread incoming message of origin 2
            if (message.getOrigin() == 2 && message.isIncoming() && !message.isRead() && !ContactsCache.getInstance().isFriend(conversation.getMsisdn())) {
                ContactsCache.getInstance().setFriendAvailable(conversation.getMsisdn());
            }

            // A new message gets one less than the smallest sortOrder scanned, so it ranks before
            // existing entries. Example: cached orders 3, 1, 2 give a minimum of 1 and the message
            // gets 0. With no server id, or an empty list, sortOrder stays 0 and the message gets
            // -1.
            int sortOrder = 0;
            boolean existingMessage = false;
            
            // A copy, or null when the conversation has no cached list; edits become visible only
            // after the put below.
            List<Message> messages = getMessages(conversation.getId());

            if (messages == null) {
                messages = new ArrayList<Message>();
            } else {
                if (message.getMessageId() > 0) {
                    if (messages.size() > 0) {
                        sortOrder = messages.get(0).getSortOrder();
                    }
                    // The scan stops at a server id match. Then existingMessage is true and the
                    // computed sortOrder is not used.
                    for (Message messagePart : messages) {
                        sortOrder = Math.min(messagePart.getSortOrder(), sortOrder);
                        if (messagePart.getMessageId() == message.getMessageId()) {
                            existingMessage = true;
                            break;
                        }
                    }
                }
            }

            synchronized (conversations) {
                conversations.put(conversation.getId(), conversation);
            }
            synchronized (conversationsByMsisdn) {
                conversationsByMsisdn.put(conversation.getMsisdn(), conversation);
            }

            broadcastConversationsUpdate();

            if (!existingMessage) {
                // Unread messages raise the conversation's unread count, and the conversation is
                // saved a second time so the new count is persisted.
                if (!message.isRead()) {
                    conversation.setMessagesUnread(conversation.getMessagesUnread() + 1);
                    saveConversation(conversation);
                }
                messages.add(message);
                message.setSortOrder(--sortOrder);
                message.setConversationId(conversation.getId());
                // notify is true, so a message database broadcast follows once the queued write
                // completes.
                saveMessage(message, true);
            }

            // Publishes the edited copy; for a duplicate it stores the list unchanged.
            synchronized (this.messages) {
                this.messages.put(conversation.getId(), messages); 
            }

            if (callback != null) {
                if (notifyAsync) {
                    execNetAction(new Runnable() {
                        public void run() {
                            callback.onMessageAdded(conversation, message);
                        }
                    });
                } else {
                    callback.onMessageAdded(conversation, message);
                }
            }

            // Notifications are refreshed only when a previously unseen unread message was added.
            if (!existingMessage && !message.isRead()) {
                updateNotifications(true, false);
            }

            // The new_message flag is false only for incoming messages that are already read;
            // outgoing messages always report true.
            broadcastMessagesUpdate(conversation.getId(), message.isIncoming() && message.isRead() ? false : true);
        }
    }

    /**
     * Removes the given conversation ids from the cache and database, then asks the server to
     * delete them by address.
     */
    public void deleteConversations(final List<Integer> conversationIds) {
        synchronized (updateLockObj) {
            // A sorted snapshot; removing from it does not touch the maps, which are cleaned
            // separately below.
            List<Conversation> conversations = getConversations();

            final List<String> addressesToDelete = new ArrayList<String>();
            if (conversations != null) {
                // One broadcast is sent per matched conversation; ids with no matching
                // conversation contribute no address.
                for (int conversationId : conversationIds) {
                    for (int i=0;i<conversations.size();i++) {
                        Conversation conversation = conversations.get(i);
                        if (conversation.getId() == conversationId) {
                            addressesToDelete.add(conversation.getMsisdn());
                            deleteConversation(conversation);
                            conversations.remove(i);
                            broadcastConversationsUpdate();
                            break;
                        }
                    }
                }
            }

            // Every requested id is removed from the id map, matched or not; removing an absent
            // key changes nothing.
            synchronized (this.conversations) {
                for (int conversationId : conversationIds) {
                    this.conversations.remove(conversationId);
                }
            }

            synchronized (conversationsByMsisdn) {
                for (String address : addressesToDelete) {
                    conversationsByMsisdn.remove(address);
                }
            }

            // The server call runs on the net action queue with the addresses collected above.
            execNetAction(new Runnable() {
                public void run() {
                    String[] addresses = new String[addressesToDelete.size()];
                    int counter = 0;
                    for (String address : addressesToDelete) {
                        addresses[counter++] = address;
                    }

                    UserMessageEndpoint.deleteConversations(addresses);
                }
            });
        }
    }

    /**
     * Deletes one message, matched by its local id, and rebuilds the conversation summary from the
     * messages that remain in the cached list.
     */
    public void deleteMessage(int conversationId, long messageId) {
        synchronized (updateLockObj) {
            final List<Message> messages = getMessages(conversationId);
            final Conversation conversation = getConversation(conversationId);

            if (conversation != null && messages != null) {
                for (int i=0;i<messages.size();i++) {
                    final Message diskMessage = messages.get(i);
                    // Compares against getId, the local id, not the server message id.
                    if (diskMessage.getId() == messageId) {
                        deleteMessage(diskMessage);
                        messages.remove(i);

                        // Keeps the unread and unsent counters in step with the removed message's
                        // state.
                        if (!diskMessage.isRead()) {
                            conversation.setMessagesUnread(conversation.getMessagesUnread() - 1);
                        }

                        if (diskMessage.getStatus() == Message.Status.UNSENT || diskMessage.getStatus() == Message.Status.UNSENT_NO_CREDIT) {
                            conversation.setMessagesUnsent(conversation.getMessagesUnsent() - 1);
                        }

                        // The newest remaining message by dateSent becomes the summary. Example:
                        // remaining sent at 100 and 250 gives the snippet and date of the one at
                        // 250. If nothing remains, the old summary is kept.
                        Message lastMessage = null;
                        for (Message messagePart : messages) {
                            if (lastMessage == null || messagePart.getDateSent() > lastMessage.getDateSent()) {
                                lastMessage = messagePart;
                            }
                        }

                        if (lastMessage != null) {
                            conversation.setMaxMessageId(lastMessage.getMessageId());
                            conversation.setDateLastMessage(lastMessage.getDateSent());
                            conversation.setSnippet(lastMessage.getMessage());
                        }
                        saveConversation(conversation);

                        broadcastConversationsUpdate();

                        // Only messages the server knows, with a positive server id, are deleted
                        // remotely.
                        if (diskMessage.getMessageId() > 0) {
                            execNetAction(new Runnable() {
                                public void run() {
                                    int[] ids = new int[1];
                                    ids[0] = diskMessage.getMessageId();
                                    UserMessageEndpoint.deleteMessages(ids);
                                }
                            });
                        }
                        break;
                    }
                }

                // Sent whenever the conversation and its list exist, even if no message matched.
                broadcastMessagesUpdate(conversation.getId(), false);
            }

            synchronized (this.messages) {
                this.messages.put(conversationId, messages);
            }
        }
    }

    /**
     * Deletes several messages by local id and sends their server ids to the server in one batch.
     */
    public void deleteMessages(int conversationId, List<Long> messageIds) {
        // Declared final outside the lock so the queued Runnable can read the collected ids.
        final List<Integer> messageIdsToDelete = new ArrayList<Integer>();
        synchronized (updateLockObj) {
            final List<Message> messages = getMessages(conversationId);
            final Conversation conversation = getConversation(conversationId);

            if (conversation != null && messages != null) {
                for (long messageId : messageIds) {
                    for (int i=0;i<messages.size();i++) {
                        Message message = messages.get(i);
                        if (message.getId() == messageId) {
                            messages.remove(i);
                            // Queues the row deletion and adjusts counters and summary; the
                            // conversation is saved once after the loop.
                            deleteMessageAndUpdateConversation(conversation, message);
                            if (message.getMessageId() > 0) {
                                messageIdsToDelete.add(message.getMessageId());
                            }
                            break;
                        }
                    }
                }

                synchronized (this.messages) {
                    this.messages.put(conversationId, messages); 
                }

                saveConversation(conversation);
                broadcastConversationsUpdate();
                broadcastMessagesUpdate(conversationId, false);

                if (messageIdsToDelete.size() > 0) {
                    execNetAction(new Runnable() {
                        public void run() {
                            int[] ids = new int[messageIdsToDelete.size()];
                            int counter = 0;
                            for (int messageId : messageIdsToDelete) {
                                ids[counter++] = messageId;
                            }
                            UserMessageEndpoint.deleteMessages(ids);
                        }
                    });
                }

                // An emptied list triggers a reload of the first server page, so the view isn't
                // left blank if more messages exist remotely.
                if (messages.size() == 0) {
                    updateMessagesAsync(conversationId);
                }
            }
        }
    }

    /**
     * Deletes messages identified by server message id. The server request is queued first with
     * every given id, whether or not each one is found in the cache.
     */
    public void deleteMessagesByMessageIds(final int conversationId, List<Message> messages) {
        synchronized (updateLockObj) {
            final int[] messageIds = getMessageIds(messages);

            execNetAction(new Runnable() {
                public void run() {
                    UserMessageEndpoint.deleteMessages(messageIds);
                }
            });

            final List<Message> dbMessages = getMessages(conversationId);
            final Conversation conversation = getConversation(conversationId);

            if (conversation != null && dbMessages != null) {
                for (Message message : messages) {
                    for (int i=0;i<dbMessages.size();i++) {
                        Message dbMessage = dbMessages.get(i);
                        // Matches cached entries by server message id, not local id.
                        if (dbMessage.getMessageId() == message.getMessageId()) {
                            dbMessages.remove(i);
                            deleteMessageAndUpdateConversation(conversation, dbMessage);
                            break;
                        }
                    }
                }

                synchronized (this.messages) {
                    this.messages.put(conversationId, dbMessages);
                }

                saveConversation(conversation);

                if (dbMessages.size() == 0) {
                    updateMessagesAsync(conversationId);
                }
            }

            // These broadcasts are sent even when the conversation or its cached list is missing;
            // the message broadcast carries the server ids.
            broadcastConversationsUpdate();
            broadcastMessagesUpdate(conversationId, messageIds);
        }
    }

    /**
     * Loads up to 25 more messages from the database at offset, merges them into the cached list,
     * then refreshes the same page from the server. The callback runs on the net action queue
     * thread.
     */
    public void fetchMore(final int conversationId, final UpdateCallback callback, final int offset) {
        // The database read happens before taking updateLockObj.
        final List<Message> messages = MessagesDb.getMessages(conversationId, 25, offset);

        synchronized (updateLockObj) {
            List<Message> allMessages = getMessages(conversationId);
            if (allMessages == null) {
                allMessages = new ArrayList<Message>();
            }

            // Appended and then re-sorted by date, so list order doesn't depend on offset.
            allMessages.addAll(messages);

            sortMessages(allMessages);

            synchronized (this.messages) {
                this.messages.put(conversationId, allMessages);
            }
        }

        broadcastMessagesUpdate(conversationId, false);

        // The server page at the same offset replaces local guesses; hasMore comes from
        // updateMessages.
        execNetAction(new Runnable() {
            public void run() {
                boolean hasMore = updateMessages(conversationId, offset);
                if (callback != null) {
                    callback.onUpdated(hasMore);
                }
            }
        });
    }

    /**
     * Forcing skips the 10-second throttle; passing false means no per-conversation message
     * refresh is triggered by higher unread counts.
     */
    public void forceUpdateConversations() {
        updateConversations(true, false);
    }

    /**
     * Returns null when the id is not cached.
     */
    public Conversation getConversation(int conversationId) {
        synchronized (conversations) {
            return conversations.get(conversationId);
        }
    }

    /**
     * Linear scan comparing normalized forms of both numbers, so differently formatted versions of
     * one number match. TextUtils.equals also treats two nulls as equal. The first match in
     * ascending id order is returned.
     */
    public Conversation getConversation(String msisdn) {
        synchronized (conversations) {
            for (int i=0;i<conversations.size();i++) {
                Conversation conversation = conversations.valueAt(i);
                if (TextUtils.equals(I18n.normalizeMsisdn(msisdn), I18n.normalizeMsisdn(conversation.getMsisdn()))) {
                    return conversation;
                }
            }
            return null;
        }
    }

    /**
     * Constant-time lookup by exact key; no normalization is done here, so the caller's string
     * must match the stored msisdn form.
     */
    public Conversation getConversationByMsisdnNormalized(String msisdnNormalized) {
        synchronized (conversationsByMsisdn) {
            return conversationsByMsisdn.get(msisdnNormalized);
        }
    }

    /**
     * Returns a new list, newest first; reordering or removing from it leaves the cache untouched.
     */
    public List<Conversation> getConversations() {
        List<Conversation> conversations = new ArrayList<Conversation>();

        synchronized (this.conversations) {
            for (int i=0;i<this.conversations.size();i++) {
                conversations.add(this.conversations.valueAt(i));
            }
        }

        Collections.sort(conversations, new Comparator<Conversation>() {
            public int compare(Conversation conv1, Conversation conv2) {
                if (conv1 == null || conv2 == null) {
                    return 0;
                }

                long date1 = conv1.getDateLastMessage();
                long date2 = conv2.getDateLastMessage();

                if (SORT_DRAFT) {
                    date1 = Math.max(date1, conv1.getDraftDate());
                    date2 = Math.max(date2, conv2.getDraftDate());
                }

                // Equal dates put the higher id first. Example: two conversations dated 500 with
                // ids 3 and 7 give the order 7, 3.
                if (date1 == date2) {
                    return conv1.getId() > conv2.getId() ? -1 : 1;
                } else {
                    return date1 > date2 ? -1 : 1;
                }
            }
        });

        return conversations;
    }

    /**
     * Returns a shallow ArrayList copy: adding or removing is private to the caller, but field
     * changes on the Message objects are shared with the cache. Returns null when no list is
     * loaded.
     */
    public List<Message> getMessages(int conversationId) {
        synchronized (messages) {
            List<Message> messageList = messages.get(conversationId);
            if (messageList != null) {
                messageList = new ArrayList<Message>(messageList);
            }
            return messageList;
        }
    }

    /**
     * Sums the per-conversation unread counters rather than counting messages.
     */
    public int getUnreadMessageCount() {
        int result = 0;
        synchronized (conversations) {
            for (int i=0;i<conversations.size();i++) {
                Conversation conversation = conversations.valueAt(i);
                result += conversation.getMessagesUnread();
            }
        }
        return result;
    }

    /**
     * Seeds the cached list from the first 25 database rows when nothing is cached, then always
     * refreshes the first server page in the background.
     */
    public void initConversation(final int conversationId) {
        synchronized (updateLockObj) {
            synchronized (messages) {
                List<Message> messageList = messages.get(conversationId);
                if (messageList == null || messageList.size() == 0) {
                    messageList = MessagesDb.getMessages(conversationId, 25, 0);

                    sortMessages(messageList);

                    // Stores the database list itself rather than a copy.
                    messages.put(conversationId, messageList);
                }
            }
        }
        
        execNetAction(new Runnable() {
            public void run() {
                updateMessages(conversationId, 0);
            }
        });

    }

    /**
     * True once getInstance has run and reset has not cleared it since.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Resets a failed or unsent message, found by local id, so it can be sent or uploaded again.
     * It returns silently when the conversation, list, or message is missing or the status is not
     * one of the four failure states.
     */
    public void resendMessage(int conversationId, long messageId, final UpdateMessageCallback callback, final boolean notifyAsync) {
        synchronized (updateLockObj) {
            final Conversation conversation = getConversation(conversationId);
            if (conversation == null) {
                return;
            }

            List<Message> messages = getMessages(conversationId);
            if (messages == null) {
                return;
            }

            Message message = null;
            for (Message messagePart : messages) {
                if (messagePart.getId() == messageId) {
                    message = messagePart;
                    break;
                }
            }

            if (message == null) {
                return;
            }

            if (message.getStatus() == Message.Status.UNSENT || message.getStatus() == Message.Status.UNSENT_NO_CREDIT || message.getStatus() == Message.Status.SEND_FAILED || message.getStatus() == Message.Status.UPLOAD_FAILED) {
                // UPLOAD_FAILED goes back to TO_UPLOAD and SEND_FAILED to TO_SEND. UNSENT and
                // UNSENT_NO_CREDIT go to SENDING and lower the conversation's unsent count by one.
                if (message.getStatus() == Message.Status.UPLOAD_FAILED) {
                    message.setStatus(Message.Status.TO_UPLOAD);
                } else if (message.getStatus() == Message.Status.SEND_FAILED) {
                    message.setStatus(Message.Status.TO_SEND);
                } else {
                    message.setStatus(Message.Status.SENDING);
                    conversation.setMessagesUnsent(conversation.getMessagesUnsent() - 1);
                    saveConversation(conversation);
                    broadcastConversationsUpdate();
                }
                // The Message object is shared with the cached list, so the status change is
                // already visible there before the put below.
                saveMessage(message);

                synchronized (this.messages) {
                    this.messages.put(conversationId, messages);
                }
                broadcastMessagesUpdate(conversationId, false);

                if (callback != null) {
                    if (notifyAsync) {
                        final Message messageFinal = message;
                        execNetAction(new Runnable() {
                            public void run() {
                                callback.onMessageUpdated(conversation, messageFinal);
                            }
                        });
                    } else {
                        callback.onMessageUpdated(conversation, message);
                    }
                }
            }
        }
    }

    /**
     * Stores the draft text, attachment key and optional scheduled time on the conversation.
     */
    public void saveDraft(int conversationId, String draft, String key, Calendar scheduledDate) {
        synchronized (updateLockObj) {
            Conversation conversation = getConversation(conversationId);
            if (conversation != null) {
                conversation.setDraft(draft);
                // The draft date is 0 only when draft, key and schedule are all empty; otherwise
                // it is now, which can move the conversation up when SORT_DRAFT is true.
                conversation.setDraftDate(TextUtils.isEmpty(draft) && TextUtils.isEmpty(key) && scheduledDate == null ? 0 : System.currentTimeMillis());
                conversation.setAttachmentKey(key);
                // A null schedule is stored as 0.
                conversation.setDraftScheduledDate(scheduledDate != null ? scheduledDate.getTimeInMillis() : 0);
                saveConversation(conversation);

                synchronized (conversations) {
                    conversations.put(conversationId, conversation);
                }
                synchronized (conversationsByMsisdn) {
                    conversationsByMsisdn.put(conversation.getMsisdn(), conversation);
                }
                
                broadcastConversationsUpdate();
            }
        }
    }

    /**
     * Marks a whole conversation read without forcing notification sound.
     */
    public void setConversationRead(int conversationId) {
        setConversationRead(conversationId, false);
    }

    /**
     * Marks every conversation with unread messages as read, locally and in the database. This
     * method holds the conversations lock and then the messages lock, without updateLockObj, and
     * does not contact the server.
     */
    public void setConversationsRead() {
        synchronized (conversations) {
            boolean changed = false;
            for (int i=0;i<conversations.size();i++) {
                Conversation conversation = conversations.valueAt(i);
                if (conversation.getMessagesUnread() > 0) {
                    conversation.setMessagesUnread(0);
                    saveConversation(conversation);

                    synchronized (messages) {
                        List<Message> messageList = messages.get(conversation.getId());
                        if (messageList != null) {
                            // Edits the stored list in place rather than a copy; only the read
                            // flag is set here.
                            for (Message message : messageList) {
                                if (!message.isRead()) {
                                    message.setRead(true);
                                }
                            }
                        }
                    }

                    // Queues a database update that marks the conversation's rows read and
                    // broadcasts the database change.
                    setMessagesRead(conversation.getId());

                    changed = true;
                }
            }

            // One broadcast and one notification refresh cover all conversations changed in the
            // pass.
            if (changed) {
                broadcastConversationsUpdate();
                updateNotifications(false, false);
            }
        }
    }

    /**
     * Marks one unread message, matched by local id, as read and seen, then lowers the
     * conversation's unread count by one. A message that is already read matches nothing, so
     * counts don't drop twice.
     */
    public void setMessageRead(final int conversationId, long messageId, boolean forceNotifyAndRing) {
        synchronized (updateLockObj) {
            final Conversation conversation = getConversation(conversationId);
            List<Message> messages = getMessages(conversationId);

            if (conversation != null && messages != null) {
                for (final Message message : messages) {
                    if (message.getId() == messageId && !message.isRead()) {
                        message.setRead(true);
                        message.setSeen(true);
                        saveMessage(message, true);

                        conversation.setMessagesUnread(conversation.getMessagesUnread() - 1);
                        saveConversation(conversation);

                        broadcastConversationsUpdate();

                        // The server is updated only for messages that have a server id, sending
                        // their current locked and read state.
                        if (message.getMessageId() > 0) {
                            execNetAction(new Runnable() {
                                public void run() {
                                    UserMessageEndpoint.updateMessage(message.getMessageId(), message.isLocked(), message.isRead());
                                }
                            });
                        }
                        break;
                    }
                }
                // The broadcast and notification refresh happen even when no message matched.
                broadcastMessagesUpdate(conversationId, false);
                updateNotifications(false, forceNotifyAndRing);
            }

            synchronized (this.messages) {
                this.messages.put(conversationId, messages); 
            }
        }
    }

    /**
     * Sets only the seen flag on one message matched by local id; the conversation is left
     * unchanged and the server is not contacted.
     */
    public void setMessageSeen(int conversationId,long messageId) {
        synchronized (updateLockObj) {
            List<Message> messages = getMessages(conversationId);

            if (messages != null) {
                for (Message message : messages) {
                    if (message.getId() == messageId && !message.isSeen()) {
                        message.setSeen(true);
                        saveMessage(message, true);
                        break;
                    }
                }
            }

            synchronized (this.messages) {
                this.messages.put(conversationId, messages); 
            }
        }
    }

    /**
     * Locks or unlocks messages matched by local id. Only messages with a server id whose lock
     * state differs are changed; each is also marked read without adjusting the unread counter,
     * and each queues its own server update.
     */
    public void setMessagesLocked(final int conversationId, List<Long> messageIds, final boolean locked) {
        synchronized (updateLockObj) {
            List<Message> messages = getMessages(conversationId);

            if (messages != null) {
                for (long messageId : messageIds) {
                    for (final Message message : messages) {
                        if (message.getMessageId() > 0 && message.getId() == messageId && message.isLocked() != locked) {
                            message.setLocked(locked);
                            message.setRead(true);
                            saveMessage(message);

                            execNetAction(new Runnable() {
                                public void run() {
                                    UserMessageEndpoint.updateMessage(message.getMessageId(), message.isLocked(), message.isRead());
                                }
                            });

                            break;
                        }
                    }
                }

                broadcastMessagesUpdate(conversationId, false);
            }

            synchronized (this.messages) {
                this.messages.put(conversationId, messages); 
            }
        }
    }

    /**
     * Applies the lock state to the caller's Message objects and sends a server update for each.
     * The cached entry with the same server id gets the same flags and is saved; the caller's
     * objects themselves are not saved here.
     */
    public void setMessagesLockedByMessageIds(final int conversationId,List<Message> messages, final boolean locked) {
        synchronized (updateLockObj) {
            List<Message> dbMessages = getMessages(conversationId);

            for (final Message message : messages) {
                message.setLocked(locked);
                message.setRead(true);

                execNetAction(new Runnable() {
                    public void run() {
                        UserMessageEndpoint.updateMessage(message.getMessageId(), message.isLocked(), message.isRead());
                    }
                });

                if (dbMessages != null) {
                    for (Message dbMessage : dbMessages) {
                        if (dbMessage.getMessageId() == message.getMessageId()) {
                            dbMessage.setLocked(locked);
                            dbMessage.setRead(true);
                            saveMessage(dbMessage);
                            break;
                        }
                    }
                }
            }

            if (dbMessages != null) {
                synchronized (this.messages) {
                    this.messages.put(conversationId, dbMessages); 
                }
            }

            broadcastMessagesUpdate(conversationId, false);
        }
    }

    /**
     * Only sets the flag; the refresh happens on the next startPendingUpdate.
     */
    public void setUpdatePending() {
        updatePending = true;
    }

    public void startPendingUpdate() {
        // Refreshes when flagged or when the last update is older than 600000 ms (10 minutes).
        // Example: flag clear and last update 11 minutes ago still refreshes. The refresh is not
        // forced, so the 10-second throttle still applies.
        if (updatePending || System.currentTimeMillis() - lastConversationsUpdate > 600000L) {
            updateConversationsAsync();
        }
    }

    /**
     * Runs synchronously on the caller's thread, with the throttle and per-conversation unread
     * refresh enabled.
     */
    public void updateConversations() {
        updateConversations(false, true);
    }

    /**
     * Queues an unforced refresh on the net action queue.
     */
    public void updateConversationsAsync() {
        updateConversationsAsync(false);
    }

    /**
     * Merges a message's send results into the cached list, using its local id. When the incoming
     * server id already belongs to another cached entry, that entry is kept: the incoming local
     * record is deleted and the message takes the existing local id. Example: cached A (id 7,
     * server 300) and B (id 9), incoming id 9 with server 300: record 9 is deleted, B is removed,
     * message id becomes 7, A is updated.
     */
    public void updateMessage(final int conversationId, final Message message) {
        synchronized (updateLockObj) {
            boolean foundMessage = false;
            List<Message> messages = getMessages(conversationId);

            if (messages != null) {
                if (message.getMessageId() > 0) {
                    for (Message messagePart : messages) {
                        if (messagePart.getMessageId() == message.getMessageId()) {
                            if (messagePart.getId() != message.getId()) {
                                deleteMessage(message);
                                Message duplicateMessage = null;
                                for (Message messagePart2 : messages) {
                                    if (messagePart2.getId() == message.getId()) {
                                        duplicateMessage = messagePart2;
                                        break;
                                    }
                                }
                                if (duplicateMessage != null) {
                                    messages.remove(duplicateMessage);
                                    message.setId(messagePart.getId());
                                }
                            }
                            break;
                        }
                    }
                }

                // Copies dates, server id, status and error code onto the cached entry; other
                // fields such as text are left alone.
                for (Message messagePart : messages) {
                    if (messagePart.getId() == message.getId()) {
                        messagePart.setDateSent(message.getDateSent());
                        messagePart.setDateScheduled(message.getDateScheduled());
                        messagePart.setMessageId(message.getMessageId());
                        messagePart.setStatus(message.getStatus());
                        messagePart.setErrorCode(message.getErrorCode());
                        saveMessage(messagePart);

                        foundMessage = true;
                        break;
                    }
                }

                synchronized (this.messages) {
                    this.messages.put(conversationId, messages); 
                }
                broadcastMessagesUpdate(conversationId, false);
            }

            // When nothing matched, or no list is cached, the conversation is reloaded from the
            // server instead.
            if (!foundMessage) {
                execNetAction(new Runnable() {
                    public void run() {
                        updateMessages(conversationId, 0);
                    }
                });
            }
        }
    }

    /**
     * Applies a status update, matched by server message id. A message that was scheduled, or that
     * completes with a scheduled date, triggers a re-sort, because its position can change.
     */
    public void updateMessageStatus(final int conversationId, int messageId, int statusId, long dateSent, long dateScheduled) {
        synchronized (updateLockObj) {
            boolean foundMessage = false;
            boolean sortMessages = false;
            List<Message> messages = getMessages(conversationId);

            if (messages != null) {
                for (Message message : messages) {
                    if (message.getMessageId() == messageId) {
                        message.setStatus(Message.Status.fromId(statusId));
                        message.setDateSent(dateSent);
                        // Captured before the overwrite: true when the message was scheduled
                        // before this update.
                        sortMessages = message.getDateScheduled() > 0;
                        message.setDateScheduled(dateScheduled);

                        // A completed scheduled message takes the scheduled time as its sent time
                        // and loses the schedule. Example: scheduled 9000 and completed gives
                        // dateSent 9000 and dateScheduled 0.
                        if (Message.Status.COMPLETED.equals(message.getStatus()) && dateScheduled > 0) {
                            message.setDateSent(dateScheduled);
                            message.setDateScheduled(0);
                            sortMessages = true;
                        }

                        saveMessage(message);
                        foundMessage = true;
                        break;
                    }
                }

                if (sortMessages) {
                    sortMessages(messages);
                }

                synchronized (this.messages) {
                    this.messages.put(conversationId, messages); 
                }
                broadcastMessagesUpdate(conversationId, false);
            }

            // Unsent statuses raise the unsent counter by one; this runs even if the message
            // wasn't in the cache.
            if (statusId == Message.Status.UNSENT.id || statusId == Message.Status.UNSENT_NO_CREDIT.id) {
                synchronized (conversations) {
                    Conversation conversation = conversations.get(conversationId);
                    if (conversation != null) {
                        conversation.setMessagesUnsent(conversation.getMessagesUnsent() + 1);
                        saveConversation(conversation);
                        broadcastConversationsUpdate();
                    }
                }
            } else if (sortMessages) {
                synchronized (conversations) {
                    Conversation conversation = conversations.get(conversationId);
                    if (conversation != null) {
                        Message message = MessagesDb.getMaxMessage(conversationId);
                        conversation.setMaxMessageId(message.getMessageId());
                        conversation.setDateLastMessage(message.getDateSent());
                        conversation.setSnippet(message.getMessage());
                        saveConversation(conversation);
                        broadcastConversationsUpdate();
                    }
                }
            }

            // An unknown message triggers a refresh of the conversation list and this
            // conversation's first page.
            if (!foundMessage) {
                execNetAction(new Runnable() {
                    public void run() {
                        updateConversationsAsync();
                        updateMessages(conversationId, 0);
                    }
                });
            }
        }
    }

    /**
     * Reloads the first server page of the conversation on the net action queue.
     */
    public void updateMessagesAsync(final int conversationId) {
        execNetAction(new Runnable() {
            public void run() {
                updateMessages(conversationId, 0); 
            }
        });
    }

    /**
     * Forces a conversation list refresh, then reloads the first page of every conversation that
     * still has unread messages, one after another on the same queued task. Notifications are
     * refreshed at the end.
     */
    public void updateUnreadConversations(final boolean newMessage) {
        execNetAction(new Runnable() {
            public void run() {
                updateConversations(true, false);

                for (Conversation conversation : getConversations()) {
                    if (conversation.getMessagesUnread() > 0) {
                        updateMessages(conversation.getId(), 0);
                    }
                }

                updateNotifications(newMessage, false);
            }
        });
    }

    /**
     * Blocking fetch of one 25-message page at offset for the conversation, merged into the cache
     * and database. It returns false without a broadcast when the conversation is unknown.
     */
    private boolean updateMessages(int conversationId, int offset) {
        final Conversation conversation = getConversation(conversationId);
        if (conversation == null) {
            return false;
        }

        boolean newMessage = false;
        // The network call runs before updateLockObj is taken, so other cache work isn't blocked
        // while waiting.
        UserMessageGetMessagesResponse response = UserMessageEndpoint.getMessages(conversation.getMsisdn(), offset, 25);

        boolean hasMore;
        synchronized (updateLockObj) {
            // hasMore is true on any error code or a full page. Example: 25 messages gives true,
            // 10 gives false, and an error gives true.
            hasMore = response.getErrorCode() != 0 || (response.getMessages() != null && response.getMessages().length >= 25);

            if (response.getErrorCode() == 0 && response.getMessages() != null) {
                List<Message> messages = getMessages(conversationId);
                if (messages == null) {
                    messages = new ArrayList<Message>();
                }

                int counter = 0;
                for (UserMessageMessage messagePart : response.getMessages()) {

                    Message message = null;
                    // Server messages are merged with cached ones by server id; unknown ones
                    // become new entries appended to the list.
                    for (Message messagePart2 : messages) {
                        if (messagePart2.getMessageId() == messagePart.getMessageId()) {
                            message = messagePart2;
                            break;
                        }
                    }
                    if (message == null) {
                        message = new Message();
                        messages.add(message);

                        // newMessage is set only for newly created entries that are incoming and
                        // unread, and ends up in the final broadcast.
                        if (messagePart.getIncoming() && !messagePart.getRead()) {
                            newMessage = true;
                        }
                    }

                    // Every field is overwritten with the server's values, so local edits to these
                    // fields are replaced.
                    message.setMessageId(messagePart.getMessageId());
                    message.setConversationId(conversationId);
                    message.setMessage(messagePart.getMessage());
                    message.setIncoming(messagePart.getIncoming());
                    message.setRead(messagePart.getRead());
                    message.setStatus(Message.Status.fromId(messagePart.getStatus()));
                    message.setLocked(messagePart.getLocked());
                    message.setOrigin(messagePart.getOrigin());
                    message.setDateSent(messagePart.getDateSent() == null ? 0 : messagePart.getDateSent().getTime());
                    // The server's status date is stored as the scheduled date.
                    message.setDateScheduled(messagePart.getDateStatus() == null ? 0 : messagePart.getDateStatus().getTime());
                    // Position within the server page, offset by the page start. Example: offset
                    // 25 and the third message gives 27.
                    message.setSortOrder(offset + counter++);
                    // New entries get their local id here, from maxMessageId.
                    saveMessage(message);

                    // mark friend as potentially available on an unread incoming message of origin 2
                    if (messagePart.getOrigin() == 2 && messagePart.getIncoming() && !messagePart.getRead() && !ContactsCache.getInstance().isFriend(conversation.getMsisdn())) {
                        ContactsCache.getInstance().setFriendAvailable(conversation.getMsisdn());
                    }
                }

                // Database rows in the same page that the server didn't return are deleted from
                // the database and the cache, except rows still waiting to be sent or uploaded.
                List<Message> diskMessages = MessagesDb.getMessages(conversation.getId(), 25, offset);
                for (Message diskMessage : diskMessages) {
                    if (diskMessage.getStatus() == Message.Status.TO_SEND || diskMessage.getStatus() == Message.Status.SEND_FAILED || diskMessage.getStatus() == Message.Status.TO_UPLOAD || diskMessage.getStatus() == Message.Status.UPLOAD_FAILED) {
                        continue;
                    }
                    boolean found = false;
                    for (UserMessageMessage messagePart : response.getMessages()) {
                        if (diskMessage.getMessageId() == messagePart.getMessageId()) {
                            found = true;
                            break;
                        }

                    }
                    if (!found) {
                        deleteMessage(diskMessage);
                        for (Message messagePart : messages) {
                            if (messagePart.getMessageId() == diskMessage.getMessageId()) {
                                messages.remove(messagePart);
                                break;
                            }
                        }
                    }
                }

                // Sorted by date, so merged and appended entries end up in order.
                sortMessages(messages);

                synchronized (this.messages) {
                    this.messages.put(conversationId, messages);
                }
            }
        }

        // Sent with load_finished true even when the server returned an error.
        broadcastMessagesUpdate(conversationId, newMessage, true, null);

        return hasMore;
    }
    
    /**
     * Removes a message row and adjusts the unread and unsent counts and summary; callers save the
     * conversation afterwards. The summary comes from the database's maximum message and is left
     * as it was when that lookup returns null.
     */
    private void deleteMessageAndUpdateConversation(Conversation conversation, Message message) {
        final int conversationId = conversation.getId();

        deleteMessage(message);
        if (!message.isRead()) {
            conversation.setMessagesUnread(conversation.getMessagesUnread() - 1);
        }

        if (message.getStatus() == Message.Status.UNSENT || message.getStatus() == Message.Status.UNSENT_NO_CREDIT) {
            conversation.setMessagesUnsent(conversation.getMessagesUnsent() - 1);
        }

        Message maxMessage = MessagesDb.getMaxMessage(conversationId);
        if (maxMessage != null) {
            conversation.setMaxMessageId(maxMessage.getMessageId());
            conversation.setDateLastMessage(maxMessage.getDateSent());
            conversation.setSnippet(maxMessage.getMessage());
        }
    }

    /**
     * Server ids in list order; a message never sent to the server contributes 0.
     */
    private int[] getMessageIds(List<Message> messages) {
        int[] result = new int[messages.size()];
        int counter = 0;
        for (Message messagePart : messages) {
            result[counter++] = messagePart.getMessageId();
        }
        return result;
    }
    
    /**
     * Seeds the id counters and both conversation maps from the database, then queues a server
     * refresh. The refresh is not throttled, because lastConversationsUpdate is still 0.
     */
    private void init() {
        // Counters are set before any save can run, so new ids don't collide with rows already in
        // the database.
        synchronized (maxIdSyncObj) {
            this.maxMessageId = MessagesDb.getMaxId();
            this.maxConversationId = ConversationsDb.getMaxId();
        }

        List<Conversation> conversations = ConversationsDb.getConversations();
        synchronized (this.conversations) {
            this.conversations.clear();
            for (Conversation conversation : conversations) {
                this.conversations.put(conversation.getId(), conversation);
            }
        }
        synchronized (conversationsByMsisdn) {
            conversationsByMsisdn.clear();
            for (Conversation conversation : conversations) {
                conversationsByMsisdn.put(conversation.getMsisdn(), conversation);
            }
        }

        execNetAction(new Runnable() {
            public void run() {
                updateConversations();
            }
        });
    }
    
    /**
     * Synchronized on the class, so concurrent first calls create only one instance; init runs
     * while this lock is held.
     */
    public static synchronized ConversationsCache getInstance() {
        if (instance == null) {
            instance = new ConversationsCache();
        }
        return instance;
    }

    /**
     * Drops the instance; the old object remains usable by anyone still holding it.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Saves without a message database broadcast.
     */
    private void saveMessage(final Message message) {
        saveMessage(message, false);
    }

    /**
     * The id is assigned at once on the caller's thread so it can be used as a map key right away;
     * only the database write is deferred.
     */
    private void saveMessage(final Message message, final boolean notify) {
        synchronized (maxIdSyncObj) {
            if (message.getId() == 0) {
                message.setId(++this.maxMessageId);
            }
        }

        execDbAction(new Runnable() {
            public void run() {
                MessagesDb.saveMessage(message);

                if (notify) {
                    broadcastMessageDbUpdate();
                }
            }
        });
    }

    /**
     * Same split as saveMessage: id now, write queued; no broadcast.
     */
    private void saveConversation(final Conversation conversation) {
        synchronized (maxIdSyncObj) {
            if (conversation.getId() == 0) {
                conversation.setId(++this.maxConversationId);
            }
        }

        execDbAction(new Runnable() {
            public void run() {
                ConversationsDb.saveConversation(conversation);
            }
        });
    }

    /**
     * Marks all of the conversation's rows read in the database, then broadcasts.
     */
    private void setMessagesRead(final int conversationId) {
        execDbAction(new Runnable() {
            public void run() {
                MessagesDb.setMessagesRead(conversationId);
                broadcastMessageDbUpdate();
            }
        });
    }

    /**
     * Removes only the conversation row; the cache maps are edited by the callers.
     */
    private void deleteConversation(final Conversation conversation) {
        execDbAction(new Runnable() {
            public void run() {
                ConversationsDb.deleteConversation(conversation);
            }
        });
    }

    /**
     * Removes the row and broadcasts once the queued delete has run.
     */
    private void deleteMessage(final Message message) {
        execDbAction(new Runnable() {
            public void run() {
                MessagesDb.deleteMessage(message);
                broadcastMessageDbUpdate();
            }
        });
    }

    /**
     * Orders messages oldest first, with ties broken by lower server id. Example: two messages
     * sent at 100 with ids 5 and 8 give 5 then 8. This is the reverse of the newest-first order
     * used for conversations.
     */
    private void sortMessages(List<Message> messages) {
        Collections.sort(messages, new Comparator<Message>() {
            public int compare(Message msg1, Message msg2) {
                if (msg1 == null || msg2 == null) {
                    return 0;
                }

                long date1 = msg1.getDateSent();
                long date2 = msg2.getDateSent();

                if (date1 == date2) {
                    return msg2.getMessageId() > msg1.getMessageId() ? -1 : 1;
                } else {
                    return date2 > date1 ? -1 : 1;
                }
            }
        });
    }

    /**
     * Replaces the cached conversation list with the server's list. Unless forced, it does nothing
     * if the last run finished under 10000 ms ago; example: a run 4 seconds after the previous one
     * returns at once.
     */
    private void updateConversations(boolean forceUpdate, boolean updateUnreadConversations) {

        if (!forceUpdate && System.currentTimeMillis() - lastConversationsUpdate < 10000L) {
            return;
        }

        // Blocking server call made before taking updateLockObj.
        UserMessageGetConversationsResponse response = UserMessageEndpoint.getConversations();

        synchronized (updateLockObj) {
            // Snapshot taken before the maps are rebuilt, used afterwards to find conversations
            // the server no longer has.
            List<Conversation> existingConversations = getConversations();

            List<Conversation> newConversations = new ArrayList<Conversation>();

            if (response.getErrorCode() == 0 && response.getConversations() != null) {

                for (UserMessageConversation conversationPart : response.getConversations()) {

                    Conversation conversation = null;
                    synchronized (conversations) {
                        for (int i=0;i<conversations.size();i++) {
                            Conversation conversationPart2 = conversations.valueAt(i);
                            // Matches the server address against the stored msisdn by exact
                            // equality, without normalization.
                            if (conversationPart2.getMsisdn().equals(conversationPart.getAddress())) {
                                conversation = conversationPart2;
                                break;
                            }
                        }
                    }
                    if (conversation == null) {
                        conversation = new Conversation();

                        if (Contact.isGroupChat(conversationPart.getAddress())) {
                            if (GroupsCache.getInstance().getGroupName(Contact.getGroupId(conversationPart.getAddress())) == null) {
                                GroupsCache.getInstance().updateAsync(true);
                            }
                        }
                    } else if (updateUnreadConversations && conversationPart.getMessagesUnread() > conversation.getMessagesUnread()) {
                        final int conversationId = conversation.getId();
                        execNetAction(new Runnable() {
                            public void run() {
                                updateMessages(conversationId, 0);
                            }
                        });
                    }
                    // All summary fields come from the server; draft fields are not touched.
                    conversation.setMsisdn(conversationPart.getAddress());
                    conversation.setMaxMessageId(conversationPart.getMaxMessageId());
                    conversation.setMessagesUnread(conversationPart.getMessagesUnread());
                    conversation.setMessagesUnsent(conversationPart.getMessagesUnsent());
                    conversation.setSnippet(conversationPart.getSnippet());
                    conversation.setDateLastMessage(conversationPart.getDateLastMessage() == null ? 0 : conversationPart.getDateLastMessage().getTime());
                    newConversations.add(conversation);

                    // New conversations get their id here, before the maps are rebuilt by id.
                    saveConversation(conversation);
                }

                synchronized (conversations) {
                    // The maps are cleared and refilled with only the server's conversations, so
                    // conversations missing from the server response disappear from the cache.
                    conversations.clear();
                    for (Conversation conversation : newConversations) {
                        conversations.put(conversation.getId(), conversation);
                    }
                }
                synchronized (conversationsByMsisdn) {
                    conversationsByMsisdn.clear();
                    for (Conversation conversation : newConversations) {
                        conversationsByMsisdn.put(conversation.getMsisdn(), conversation);
                    }
                }

                for (Conversation existingConversation : existingConversations) {
                    boolean found = false;
                    for (UserMessageConversation conversationPart : response.getConversations()) {
                        if (conversationPart.getAddress().equals(existingConversation.getMsisdn())) {
                            found = true;
                            break;
                        }
                    }
                    // Conversations missing from the server response are also deleted from the
                    // database.
                    if (!found) {
                        deleteConversation(existingConversation);
                    }
                }

                updatePending = false;
            }

            // The broadcast and timestamp run even after an error, so a failed attempt still
            // starts a new 10-second throttle window.
            broadcastConversationsUpdate(true);

            lastConversationsUpdate = System.currentTimeMillis();
        }
    }

    /**
     * Marks a conversation read in the cache, the database and on the server, but only if it has
     * unread messages. forceNotifyAndRing is passed to updateNotifications. This method takes the
     * conversations lock and then the messages lock, without updateLockObj.
     */
    public void setConversationRead(final int conversationId, boolean forceNotifyAndRing) {
        synchronized (conversations) {
            final Conversation conversation = conversations.get(conversationId);
            if (conversation != null && conversation.getMessagesUnread() > 0) {
                conversation.setMessagesUnread(0);
                saveConversation(conversation);

                synchronized (messages) {
                    List<Message> messageList = messages.get(conversation.getId());
                    if (messageList != null) {
                        // Edits the cached list in place, setting read and seen on each unread
                        // message.
                        for (Message message : messageList) {
                            if (!message.isRead()) {
                                message.setRead(true);
                                message.setSeen(true);
                            }
                        }
                    }
                }

                setMessagesRead(conversation.getId());

                broadcastConversationsUpdate();
                updateNotifications(false, forceNotifyAndRing);

                execNetAction(new Runnable() {
                    public void run() {
                        UserMessageEndpoint.setConversationRead(conversation.getMsisdn());
                    }
                });
            }
        }
    }

    /**
     * Queues a refresh on the net action queue, with the per-conversation unread refresh enabled.
     */
    public void updateConversationsAsync(final boolean forceUpdate) {
        execNetAction(new Runnable() {
            public void run() {
                updateConversations(forceUpdate, true);
            }
        });
    }

}
