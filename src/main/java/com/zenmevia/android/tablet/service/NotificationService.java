/*
 * Builds and updates the app's Android notifications for unread chat messages, incoming or active
 * calls and unread missed calls, and keeps the launcher badge count in step with the caches.
 * Callers use the static update methods, which start this IntentService with an intent category,
 * and onHandleIntent routes each intent to one handler. Message notifications read
 * ConversationsCache and post a summary under id 4711; on Android N and later,
 * GroupNotificationBuilder also posts one tagged child per conversation, and the tags are kept in
 * SharedPreferences so stale children can be cancelled on the next run. Notification actions point
 * back at this service with extras that the same handlers apply to the caches.
 */
package com.zenmevia.android.tablet.service;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.InboxStyle;
import androidx.core.app.NotificationCompat.MessagingStyle;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.activity.CallListActivity;
import com.zenmevia.android.tablet.activity.WidgetComposeMessageActivity;
import com.zenmevia.android.tablet.activity.WidgetConversationListActivity;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Call;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Group;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.net.socket.SocketConnection.ConnectionStatus;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.android.tablet.util.ContactDisplayUtil;
import com.zenmevia.android.tablet.util.MessageNumberParser;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.android.tablet.util.UserPresenceReceiver;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.ThemeUtil;

import g.a.a.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class NotificationService extends IntentService
{
    private static Logger logger = Logger.getLogger(NotificationService.class);

    /**
     * Android vibration pattern in milliseconds: no initial delay, vibrate 200, pause 200, vibrate
     * 200.
     */
    public static final long[] VIBRATE_PATTERN = new long[]{0, 200, 200, 200};

    /**
     * Sent as a serializable extra on message notification intents; the ordinal (SEEN 0, READ 1,
     * DELETE 2) is also added to PendingIntent request codes, so reordering the constants changes
     * those codes.
     */
    private enum Action
    {
        SEEN,
        READ,
        DELETE
    }

    /**
     * Gathers new messages per conversation while getNotification walks them, then posts one
     * MessagingStyle notification per conversation. Person objects and avatars are cached per
     * msisdn for the lifetime of one builder.
     */
    private final class GroupNotificationBuilder
    {
        private Context context;

        /**
         * Per-conversation bucket; conversationIds and msgIds are parallel lists, so index i of
         * both names the same message.
         */
        private final class Data
        {
            Conversation conversation;
            Message message;
            ArrayList<MessagingStyle.Message> messages = new ArrayList<MessagingStyle.Message>();
            ArrayList<Integer> conversationIds = new ArrayList<Integer>();
            ArrayList<Long> msgIds = new ArrayList<Long>();
        }

        /**
         * Keyed by conversation msisdn; insertion order decides the order in which children are
         * posted and the request codes they get.
         */
        private LinkedHashMap<String, Data> notifications = new LinkedHashMap<String, Data>();

        /**
         * Cache of Person objects by msisdn, so each sender's contact and avatar are looked up
         * only once per build.
         */
        private HashMap<String, Person> persons = new HashMap<String, Person>();

        /**
         * Filled only by getPerson, so a key has an avatar here only when getPerson was called
         * with that same msisdn.
         */
        private HashMap<String, Bitmap> avatars = new HashMap<String, Bitmap>();

        GroupNotificationBuilder(Context context)
        {
            this.context = context;
        }

        /**
         * Appends one message to its conversation's bucket. The first call for a conversation
         * fixes data.message, whose send date later becomes the child notification's timestamp.
         */
        public void add(Conversation conversation, String sender, String text, Message message)
        {
            Data data = notifications.get(conversation.getMsisdn());
            if (data == null)
            {
                data = new Data();
                data.conversation = conversation;
                data.message = message;
                notifications.put(conversation.getMsisdn(), data);
            }

            // Sender choice: an explicit group sender msisdn wins; otherwise an incoming message
            // is attributed to the conversation itself; an outgoing one gets a null Person, which
            // MessagingStyle shows as sent by the user.
            data.messages.add(new MessagingStyle.Message(text,
                message.getDateSent(),
                sender != null ? getPerson(sender)
                               : (message.isIncoming()) ? getPerson(conversation.getMsisdn()) : null));

            // Both ids are recorded together so the read, delete and seen actions can address
            // exactly these messages.
            data.conversationIds.add(message.getConversationId());
            data.msgIds.add(message.getId());
        }

        /**
         * Posts each collected conversation as its own notification tagged with its msisdn under
         * id 4711, and records every tag it posted in the caller's set so stale tags can be
         * cancelled afterwards.
         */
        void notify(NotificationManagerCompat notificationManager, Set<String> tags)
        {
            int cnt = 0;
            for (String key : notifications.keySet())
            {
                Data data = notifications.get(key);

                // The user's own Person is required by MessagingStyle and is built again for every
                // conversation.
                Person me = new Person.Builder()
                    .setName(getString(R.string.message_me_name))
                    .setKey("me")
                    .build();

                MessagingStyle style = new MessagingStyle(me);

                // Messages are added in reverse of their stored order. Example: the cache returns
                // m1, m2, m3; handleMessageNotification inserts each at index 0, giving m3, m2,
                // m1; add stores them in that order; this loop then adds m1, m2, m3, restoring the
                // cache order.
                for (int i = data.messages.size() - 1; i >= 0; --i)
                {
                    style.addMessage(data.messages.get(i));
                }

                // Group and MMS group conversations use the group channel and a conversation
                // title; any other key stays on the single-chat channel.
                String channel = CHANNEL_CHAT_SINGLE;
                if (Contact.isGroupChat(key) || Contact.isMmsGroupChat(key))
                {
                    channel = CHANNEL_CHAT_GROUP;
                    // The count suffix appears only for more than one message; for 3 messages the
                    // title becomes the display name followed by " (" plus the formatted
                    // new-messages string for "3" plus ")".
                    style.setConversationTitle(ContactDisplayUtil.getDisplayDetails(data.conversation).getDisplayName()
                        + ((data.messages.size() == 1) ? "" : " (" + context.getString(R.string.notification_new_messages_title,
                            Integer.toString(data.messages.size())) + ")"));

                    style.setGroupConversation(true);
                }

                // Children share the summary's group key, and GROUP_ALERT_SUMMARY leaves sound and
                // vibration to the summary notification alone.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                    .setStyle(style)
                    .setSmallIcon(R.drawable.stat_notify)
                    .setGroup("group_key_messages")
                    .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                    .setWhen(data.message.getDateSent())
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setVisibility(0)
                    .setColor(context.getColor(R.color.branded_text_color))
                    .setColorized(true);

                // For group chats whose messages all carry explicit senders, getPerson was never
                // called with the conversation key, so this lookup yields null and no large icon
                // is set.
                builder.setLargeIcon(avatars.get(key));

                // Children get request codes 1, 2, 3 and so on, keeping their PendingIntents apart
                // from the summary's code 0; unlike the summary, they include the read and delete
                // actions.
                addMessageActions(builder, data.conversationIds, data.msgIds, key, ++cnt, true);

                // The tag makes each conversation a separate notification even though the summary
                // uses the same id 4711 without a tag.
                notificationManager.notify(key, 4711, builder.build());
                tags.add(key);
            }
        }

        /**
         * Resolves a display name through getSenderName, with no message, and an avatar for the
         * msisdn, then caches both. A null avatar is cached too, so the lookup is not repeated.
         */
        private Person getPerson(String msisdn)
        {
            Person person = persons.get(msisdn);
            if (person == null)
            {
                Contact contact = ContactsCache.getInstance().getContact(msisdn);
                String senderName = getSenderName(msisdn, null);
                Bitmap avatar = getContactAvatar(msisdn, contact, senderName);

                Person.Builder builder = new Person.Builder()
                    .setName(senderName)
                    .setKey(msisdn);

                if (avatar != null)
                {
                    builder.setIcon(IconCompat.createWithBitmap(avatar));
                }

                person = builder.build();

                persons.put(msisdn, person);
                avatars.put(msisdn, avatar);
            }
            return person;
        }
    }

    /**
     * Registers two channel groups and four channels on Android O and later; on older versions it
     * does nothing, because sound, vibration and lights are set per notification there.
     * Re-registering existing channel ids does not override settings the user has changed.
     */
    public static void createNotificationChannels(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ArrayList<NotificationChannelGroup> groups = new ArrayList<NotificationChannelGroup>();
            ArrayList<NotificationChannel> channels = new ArrayList<NotificationChannel>();

            groups.add(new NotificationChannelGroup(GROUP_CHAT, context.getString(R.string.notification_channel_group_chat_title)));

            NotificationChannel chatSingle = new NotificationChannel(CHANNEL_CHAT_SINGLE, context.getString(R.string.notification_channel_chat_single_title), NotificationManager.IMPORTANCE_HIGH);
            chatSingle.setGroup(GROUP_CHAT);
            chatSingle.setLightColor(Color.CYAN);
            // Only the single-chat channel turns vibration on explicitly; the other three channels
            // keep the platform default.
            chatSingle.enableVibration(true);
            channels.add(chatSingle);

            NotificationChannel chatGroup = new NotificationChannel(CHANNEL_CHAT_GROUP, context.getString(R.string.notification_channel_chat_group_title), NotificationManager.IMPORTANCE_HIGH);
            chatGroup.setGroup(GROUP_CHAT);
            chatGroup.setLightColor(Color.CYAN);
            channels.add(chatGroup);

            groups.add(new NotificationChannelGroup(GROUP_CALL, context.getString(R.string.notification_channel_group_call_title)));

            NotificationChannel callIncoming = new NotificationChannel(CHANNEL_CALL_INCOMING, context.getString(R.string.notification_channel_call_incoming_title), NotificationManager.IMPORTANCE_HIGH);
            callIncoming.setGroup(GROUP_CALL);
            callIncoming.setLightColor(Color.CYAN);
            channels.add(callIncoming);

            NotificationChannel callUnread = new NotificationChannel(CHANNEL_CALL_UNREAD, context.getString(R.string.notification_channel_call_unread_title), NotificationManager.IMPORTANCE_HIGH);
            // Missed-call notifications do not add a launcher badge dot; the badge count is
            // managed through updateLauncherCounter.
            callUnread.setShowBadge(false);
            callUnread.setGroup(GROUP_CALL);
            callUnread.setLightColor(Color.CYAN);
            channels.add(callUnread);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            // Groups are registered first because every channel names one of them as its group.
            notificationManager.createNotificationChannelGroups(groups);
            notificationManager.createNotificationChannels(channels);
        }
    }

    /**
     * Same group key that GroupNotificationBuilder sets on child notifications; the summary and
     * the children must match for Android to bundle them.
     */
    private static final String GROUP_MESSAGES = "group_key_messages";

    /**
     * Channel and group ids persist on the device; changing a string creates a new channel instead
     * of renaming the old one.
     */
    public static final String GROUP_CHAT = "chat";
    public static final String CHANNEL_CHAT_SINGLE = "chat-single";
    public static final String CHANNEL_CHAT_GROUP = "chat-group";

    public static final String GROUP_CALL = "call";
    public static final String CHANNEL_CALL_INCOMING = "call-incoming";
    public static final String CHANNEL_CALL_UNREAD = "call-unread";

    public NotificationService()
    {
        super("NotificationService");
    }

    /**
     * IntentService delivers intents one at a time on a worker thread. An intent with none of
     * these four categories is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent.hasCategory("message"))
        {
            handleMessageNotification(intent);
        }
        else if (intent.hasCategory("incomingCall"))
        {
            handleIncomingCallNotification(intent);
        }
        else if (intent.hasCategory("unreadCalls"))
        {
            handleUnreadCallNotification(intent);
        }
        else if (intent.hasCategory("callAction"))
        {
            handleCallAction(intent);
        }
    }

    /**
     * Fills the summary builder from conversationList, which maps each conversation to its new
     * messages. It adds one InboxStyle line per message, feeds each message to
     * multiNotificationBuilder when that is non-null, and attaches the actions. Returns the built
     * summary; the caller posts it.
     */
    private Notification getNotification(NotificationCompat.Builder builder,
        LinkedHashMap<Conversation, List<Message>> conversationList,
        GroupNotificationBuilder multiNotificationBuilder,
        String singleConversationWithUnread,
        boolean newMessage)
    {
        // A disconnected socket connection is taken to mean the app is not open, which is the only
        // case that allows heads-up display.
        ConnectionStatus connectionStatus = SocketConnectionService.getStatus();
        boolean appClosed = connectionStatus == ConnectionStatus.DISCONNECTED;

        boolean headsUp = newMessage && App.getPreferences().showNotificationHeadsUp() && appClosed;

        App.debug(String.format("getNotification: appClosed = %s, headsUp = %s", appClosed, headsUp));

        // high priority enables heads-up notifications
        builder.setPriority(headsUp ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);

        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setVisibility(0);

        // Creating the style with the builder binds it; the empty big title is replaced below when
        // there is a group summary.
        InboxStyle style = new InboxStyle(builder);
        style.setBigContentTitle("");

        StringBuilder tickerText = new StringBuilder();
        ArrayList<Integer> conversationIds = new ArrayList<Integer>();
        ArrayList<Long> msgIds = new ArrayList<Long>();
        for (Conversation conversation : conversationList.keySet())
        {
            // Group and MMS group chats are handled alike here, except that only plain group chats
            // skip the per-conversation sender name.
            final boolean groupChat = Contact.isGroupChat(conversation.getMsisdn());
            final boolean mmsGroupChat = Contact.isMmsGroupChat(conversation.getMsisdn());

            // For one-to-one chats the name is resolved once per conversation; group chats resolve
            // it again per message below, because each line names the member who sent it.
            String senderName = groupChat ? null : getSenderName(conversation.getMsisdn(), null);

            for (Message message : conversationList.get(conversation))
            {
                conversationIds.add(conversation.getId());
                msgIds.add(message.getId());

                if (groupChat || mmsGroupChat)
                {
                    senderName = getSenderName(conversation.getMsisdn(), message);
                }

                // Phone numbers in the text are replaced for display; the group flag is passed so
                // group message bodies are parsed accordingly.
                CharSequence body = MessageNumberParser.replaceNumbers(message.getMessage(), false, groupChat || mmsGroupChat, false);

                SpannableStringBuilder message_txt = new SpannableStringBuilder();
                message_txt
                    .append(senderName)
                    .append(" ")
                    .append(body);

                // Only the sender-name prefix is bold; the span ends at its length, before the
                // separating space.
                message_txt.setSpan(new StyleSpan(Typeface.BOLD), 0, senderName.length(), 0);

                style.addLine(message_txt);

                if (multiNotificationBuilder != null)
                {
                    String msisdn = null;

                    // Only incoming group messages carry a group sender; for any other message
                    // msisdn stays null, and add falls back to the conversation or to the user.
                    if ((groupChat || mmsGroupChat) && message.isIncoming())
                    {
                        msisdn = MessageNumberParser.getGroupSender(message.getMessage());
                    }

                    multiNotificationBuilder.add(conversation, msisdn, body.toString(), message);
                }

                // Joins one sender name per message, so repeats are kept: two messages from Ann
                // and one from Bob give "Ann, Ann, Bob".
                if (tickerText.length() > 0)
                {
                    tickerText.append(", ");
                }
                tickerText.append(senderName);
            }
        }

        // Below Android N there are no child notifications, so this single notification carries
        // all the actions, delete included.
        if (multiNotificationBuilder == null)
        {
            addMessageActions(builder, conversationIds, msgIds, (conversationList.size() == 1) ? singleConversationWithUnread : null, 0, true);
        }
        else
        {
            // Counts new messages, one id per message, not the conversation-level unread total
            // used for the badge.
            int totalUnread = conversationIds.size();
            // Example: 3 messages across 2 conversations gives the chats title with "3" and 2; 3
            // messages in one conversation give the messages title with "3"; a single message
            // leaves the big title null.
            style.setBigContentTitle((totalUnread == 1) ? null : (multiNotificationBuilder.notifications.size() > 1)
                ? getString(R.string.notification_new_messages_chats_title, Integer.toString(totalUnread), multiNotificationBuilder.notifications.size())
                : getString(R.string.notification_new_messages_title, Integer.toString(totalUnread)));

            // Marks this notification as the group summary so the children built by
            // GroupNotificationBuilder collapse under it.
            builder.setGroup(GROUP_MESSAGES);
            builder.setGroupSummary(true);
            builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);

            // The summary uses request code 0 and omits read and delete; those actions live on
            // each child.
            addMessageActions(builder, conversationIds, msgIds, (conversationList.size() == 1) ? singleConversationWithUnread : null, 0, false);
        }

        // The collapsed text is the comma-joined sender list built above.
        builder.setContentText(tickerText);
        builder.setStyle(style);

        return builder.build();
    }

    /**
     * Display name for a conversation msisdn. With a message, group chats get a formatted "sender
     * in group" string, with "?" when the sender cannot be parsed, and MMS groups add the member
     * count. Without a message, a group gets its group name (or the msisdn) and an MMS group the
     * joined member names. A matching contact's name replaces any of these; otherwise the echo
     * contact address maps to its fixed name, and anything else falls back to the msisdn.
     */
    public static String getSenderName(String msisdn, Message message)
    {
        String senderName = msisdn;
        String groupSender = null;

        final boolean groupChat = Contact.isGroupChat(msisdn);
        final boolean mmsGroupChat = Contact.isMmsGroupChat(msisdn);

        Contact contact = null;
        contact = ContactsCache.getInstance().getContact(msisdn);

        // Falls back to the raw msisdn when GroupsCache has no name for the group id.
        if (groupChat)
        {
            senderName = GroupsCache.getInstance().getGroupName(Contact.getGroupId(msisdn));
            if (senderName == null)
            {
                senderName = msisdn;
            }
            if (message != null)
            {
                groupSender = MessageNumberParser.getGroupSender(message.getMessage());

                CharSequence sender = "?";
                if (groupSender != null)
                {
                    sender = MessageNumberParser.replaceNumbers(groupSender, false, false);
                }

                senderName = App.getContext().getString(R.string.notification_group_name, sender.toString(), senderName);
            }
        }
        else if (mmsGroupChat)
        {
            // With no message, the MMS group is named after its members; with a message, the label
            // combines the parsed sender with the member count.
            if (message == null)
            {
                ContactDisplayUtil.GroupNameResult groupNameResult = ContactDisplayUtil.getMmsGroupNameByMsisdns(msisdn);
                senderName = groupNameResult.getConcatenatedName();
            }
            else
            {
                groupSender = MessageNumberParser.getGroupSender(message.getMessage());

                CharSequence sender = "?";
                if (groupSender != null)
                {
                    sender = MessageNumberParser.replaceNumbers(groupSender, false, false);
                }

                List<Long> members = ContactDisplayUtil.getMmsGroupMembers(msisdn);

                senderName = App.getContext().getString(R.string.notification_mms_group_name, sender.toString(), members.size());
            }
        }

        // This runs after the group branches, so a contact stored under a group msisdn overrides
        // the formatted group label.
        if (contact != null)
        {
            senderName = contact.getName();
        }
        else if (Contact.ECHO_CONTACT_ADDRESS.equals(msisdn))
        {
            senderName = Contact.ECHO_CONTACT_NAME;
        }
        return senderName;
    }

    /**
     * Applies any action carried by the intent to the cache, then rebuilds the whole message
     * notification from ConversationsCache. It collects incoming messages that are neither read
     * nor seen, chooses channel, title, icon and alerts, posts the children and the summary,
     * cancels children whose conversations no longer qualify, and updates the badge.
     */
    @SuppressWarnings("deprecation")
    private void handleMessageNotification(Intent intent)
    {
        Preferences preferences = App.getPreferences();

        // Flagged before any early return, so the cache is marked pending even when no
        // notification is shown.
        ConversationsCache.getInstance().setUpdatePending();

        // With neither an account name nor an msisdn the app counts as offline; then nothing is
        // shown and the badge is left unchanged.
        boolean offlineMode = preferences.getGoogleAccountName() == null && preferences.getMsisdn() == null;
        if (offlineMode || !preferences.isNotificationEnabled())
        {
            App.debug(String.format("handleMessageNotification: in exit condition, not showing any notification (%s, %s)", offlineMode, !preferences.isNotificationEnabled()));
            if (!offlineMode)
            {
                updateLauncherCounter();
            }
            return;
        }

        Context context = getApplicationContext();

        if (preferences.isNotificationEnabled())
        {
            // These extras come only from the PendingIntents built in addMessageActions; an intent
            // from update() has no arrays, so this step is skipped.
            Action action = (Action) intent.getSerializableExtra("action");
            final int[] conversationIds = intent.getIntArrayExtra("conversationIds");
            final long[] messageIds = intent.getLongArrayExtra("messageIds");

            if (conversationIds != null && messageIds != null && conversationIds.length == messageIds.length)
            { // make sure that we have valid arrays of IDs
                // conversationIds[i] and messageIds[i] name one message. A missing or unknown
                // action falls through to marking the message seen.
                for (int i = 0; i < conversationIds.length; i++)
                {
                    if (action == Action.DELETE)
                    {
                        ConversationsCache.getInstance().deleteMessage(conversationIds[i], messageIds[i]);
                    }
                    else if (action == Action.READ)
                    {
                        ConversationsCache.getInstance().setMessageRead(conversationIds[i], messageIds[i], false);
                    }
                    else
                    {
                        ConversationsCache.getInstance().setMessageSeen(conversationIds[i], messageIds[i]);
                    }
                }
            }
        }

        // Conversation order follows ConversationsCache. Each conversation's new messages are
        // inserted at index 0, so each list holds them in reverse cache order.
        int newMessageCount = 0;
        int totalUnread = 0;
        LinkedHashMap<Conversation, List<Message>> conversationsWithNewMsgs = new LinkedHashMap<Conversation, List<Message>>();
        String singleConversationWithUnread = null;
        Message latestIncomingUnreadMsg = null;
        Conversation latestIncomingUnreadMsgConversation = null;
        for (Conversation conversation : ConversationsCache.getInstance().getConversations())
        {
            if (conversation.getMessagesUnread() > 0)
            {
                totalUnread += conversation.getMessagesUnread();
                int conversationId = conversation.getId();
                List<Message> messages = ConversationsCache.getInstance().getMessages(conversationId);
                if (messages != null)
                {
                    for (Message message : messages)
                    {
                        // Only incoming messages that are neither read nor seen count as new; seen
                        // messages still count toward totalUnread through getMessagesUnread.
                        if (message.isIncoming() && !message.isRead() && !message.isSeen())
                        {
                            if (!conversationsWithNewMsgs.containsKey(conversation))
                            {
                                conversationsWithNewMsgs.put(conversation, new ArrayList<Message>());
                            }
                            conversationsWithNewMsgs.get(conversation).add(0, message);
                            newMessageCount++;
                            // The first conversation holding a new message is fixed here, and
                            // latestIncomingUnreadMsg ends up as the last new message the cache
                            // returned for that conversation.
                            if (latestIncomingUnreadMsgConversation == null)
                            {
                                latestIncomingUnreadMsgConversation = conversation;
                            }
                            if (conversation.equals(latestIncomingUnreadMsgConversation))
                            {
                                latestIncomingUnreadMsg = message;
                            }
                        }
                    }
                }
            }
        }

        // This msisdn drives the channel, the title, the avatar and the tap target when only one
        // conversation has new messages.
        if (latestIncomingUnreadMsgConversation != null)
        {
            singleConversationWithUnread = latestIncomingUnreadMsgConversation.getMsisdn();
        }
        if (preferences.isNotificationEnabled())
        {
            Action action = (Action) intent.getSerializableExtra("action");
            final int[] conversationIds = intent.getIntArrayExtra("conversationIds");
            final long[] messageIds = intent.getLongArrayExtra("messageIds");

            if (conversationIds != null && messageIds != null && conversationIds.length == messageIds.length)
            { // make sure that we have valid arrays of IDs
                for (int i = 0; i < conversationIds.length; i++)
                {
                    if (action == Action.DELETE)
                    {
                        ConversationsCache.getInstance().deleteMessage(conversationIds[i], messageIds[i]);
                    }
                    else if (action == Action.READ)
                    {
                        ConversationsCache.getInstance().setMessageRead(conversationIds[i], messageIds[i], false);
                    }
                    else
                    {
                        ConversationsCache.getInstance().setMessageSeen(conversationIds[i], messageIds[i]);
                    }
                }
            }
        }
        else
        {
            App.debug("handleMessageNotification: notifications are not enabled");
            if (newMessageCount == 0)
            {
                updateLauncherCounter(0);
            }
            else
            {
                updateLauncherCounter();
            }
            return;
        }

        // When nothing new remains, for example after the user marked everything seen, the summary
        // is cancelled and the badge zeroed.
        if (newMessageCount == 0)
        {
            removeNewMessageNotification();
            return;
        }

        // True only for calls of update(true); action PendingIntents and update(false) leave it
        // false, so they refresh the notification without sound or ticker.
        boolean newMessage = intent.getBooleanExtra("newMessage", false);

        // With a single qualifying conversation these describe it; with several they describe the
        // first one found, which also picks the channel.
        boolean groupChat = Contact.isGroupChat(singleConversationWithUnread);
        final boolean mmsGroupChat = Contact.isMmsGroupChat(singleConversationWithUnread);

        Contact contact = null;

        contact = ContactsCache.getInstance().getContact(singleConversationWithUnread);

        // Resolved with the message, so for group chats the name includes that message's sender.
        String senderName = getSenderName(latestIncomingUnreadMsgConversation.getMsisdn(), latestIncomingUnreadMsg);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (groupChat || mmsGroupChat) ? CHANNEL_CHAT_GROUP : CHANNEL_CHAT_SINGLE);
        // A single conversation shows its sender and avatar; several show a plural count such as
        // "5 new messages" and no large icon, since getLargeIcon(null) returns null.
        if (conversationsWithNewMsgs.size() == 1)
        {
            builder.setLargeIcon(getContactAvatar(singleConversationWithUnread, contact, senderName));
            builder.setContentTitle(senderName);
        }
        else
        {
            builder.setContentTitle(getResources().getQuantityString(R.plurals.notification_new_messages_text,
                newMessageCount, Integer.valueOf(newMessageCount)));
            builder.setLargeIcon(getLargeIcon((byte[]) null));
        }
        // The timestamp is that of the message chosen by the scan above.
        builder.setWhen(latestIncomingUnreadMsg.getDateSent());

        // The ticker is set only for a real new message: the bold sender name, a space, then the
        // body with numbers replaced.
        if (newMessage)
        {
            SpannableStringBuilder message_txt = new SpannableStringBuilder(senderName);
            message_txt.append(" ");
            message_txt.setSpan(new StyleSpan(Typeface.BOLD), 0, message_txt.length(), 0);
            message_txt.append(MessageNumberParser.replaceNumbers(latestIncomingUnreadMsg.getMessage(), false, groupChat || mmsGroupChat, false));
            builder.setTicker(message_txt);
        }
        builder.setSmallIcon(R.drawable.stat_notify);
        builder.setAutoCancel(false);
        builder.setColor(context.getColor(R.color.branded_text_color));
        builder.setColorized(true);
        // The numeric badge on the notification appears only when more than one message is unread.
        if (totalUnread > 1)
        {
            builder.setNumber(totalUnread);
        }
        // Before Android O, alerts are set on the notification itself, using the single or group
        // preferences to match the chosen conversation type; the LED blinks 1000 ms on and 500 ms
        // off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        { // vibration/sound/light for pre Android O
            if (newMessage)
            {
                handleVibrationAndSound(builder,
                    (!groupChat && !mmsGroupChat) ? preferences.getNotificationSound() : preferences.getGroupNotificationSound(),
                    (!groupChat && !mmsGroupChat) ? preferences.isNotificationVibrate() : preferences.isGroupNotificationVibrate());
            }

            if ((!groupChat && !mmsGroupChat) ? preferences.isNotificationLed() : preferences.isGroupNotificationLed())
            {
                builder.setLights((!groupChat && !mmsGroupChat) ? preferences.getNotificationLedColor() : preferences.getGroupNotificationLedColor(), 1000, 500);
            }
        }
        else
        { //--- silent update Android O
            // On Android O and later the channel decides the alert; setOnlyAlertOnce keeps
            // refreshes from alerting again while the notification is already shown.
            builder.setOnlyAlertOnce(!newMessage);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Per-conversation bundled notifications are used only on Android N and later; older
        // versions get the single InboxStyle notification.
        GroupNotificationBuilder multiNotificationBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new GroupNotificationBuilder(this) : null;

        // Must run before notify below, because getNotification is what fills
        // multiNotificationBuilder with messages.
        Notification notification = getNotification(builder,
            conversationsWithNewMsgs, multiNotificationBuilder, singleConversationWithUnread, newMessage);

        if (multiNotificationBuilder != null)
        {
            Set<String> tags = new HashSet<String>();

            multiNotificationBuilder.notify(notificationManager, tags);

            // The tags posted last time persist here, so children of conversations that no longer
            // have new messages can be cancelled even across process restarts.
            SharedPreferences sharedPreferences = context.getSharedPreferences("messageNotification", Context.MODE_PRIVATE);

            Set<String> oldTags = sharedPreferences.getStringSet("tags", null);
            if (oldTags != null)
            {
                // Example: the previous run posted tags A and B and this run posts only B, so A's
                // child notification is cancelled.
                for (String oldTag : oldTags)
                {
                    if (!tags.contains(oldTag))
                    {
                        notificationManager.cancel(oldTag, 4711);
                    }
                }
            }

            // The saved set replaces the previous one, so the next run compares against exactly
            // the children posted now.
            sharedPreferences.edit().putStringSet("tags", tags).apply();
        }

        // The summary is posted last and without a tag, so it never collides with the tagged
        // children.
        notificationManager.notify(4711, notification);

        // The badge combines the conversation-level unread total with unread calls, not just the
        // new messages shown.
        int unreadCalls = CallsCache.getInstance().getUnreadCallCount();
        updateLauncherCounter(totalUnread + unreadCalls);

        App.debug("handleMessageNotification: notification has been sent to NotificationManager");
    }

    /**
     * Shows, refreshes or removes the ongoing call notification, id 4712, for the call named by
     * the intent. A missing, ended or otherwise inactive call removes it. Called again through
     * updateIncomingCall after speaker toggles, so the action buttons follow the call state.
     */
    private void handleIncomingCallNotification(Intent intent)
    {
        int callId = intent.getIntExtra("callId", 0);
        Call call = CallsCache.getInstance().getCall(callId);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        boolean ringing = (call != null && call.getStatus() == Call.Status.RINGING);
        boolean active = (call != null && call.getStatus() == Call.Status.ACTIVE);
        if (!ringing && !active)
        {
            // Without an active call only unread messages feed the badge; the normal path below
            // also adds unread calls.
            nm.cancel(4712);
            updateLauncherCounter(ConversationsCache.getInstance().getUnreadMessageCount());
            return;
        }

        Preferences preferences = App.getPreferences();
        boolean enabled = preferences.isNotificationEnabled();
        if (enabled)
        {
            Context context = getApplicationContext();

            String callerId = call.getAddress();

            // An empty or null address means a withheld number: the unknown-caller label is shown
            // and no contact lookup or call-back action is offered.
            boolean number = !TextUtils.isEmpty(callerId);

            Contact contact = null;
            if (number)
            {
                contact = ContactsCache.getInstance().getContact(callerId);
            }

            String callerName = (number) ? callerId : context.getString(R.string.unknown_caller_name);
            if (contact != null)
            {
                callerName = contact.getName();
            }
            // The text distinguishes a ringing call from one already in progress.
            int msgId = (ringing) ? R.string.notification_incoming_call_text : R.string.notification_active_call_text;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_CALL_INCOMING);
            builder.setSmallIcon(R.drawable.call_notify);
            builder.setAutoCancel(false);
            builder.setContentTitle(callerName);
            builder.setContentText(getString(msgId));
            builder.setWhen(call.getDateCall());

            // show call list activity on click
            Intent showCallListActivity = new Intent(context, CallListActivity.class);
            showCallListActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 1 is shared with the missed-call notification's tap intent; both open
            // the same call list with the same flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                showCallListActivity, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            builder.setLargeIcon(getContactAvatar(callerId, contact, callerName));
            // Sound and vibration are only added while ringing, so refreshing an active call stays
            // silent; the LED setting applies in both states.
            if (ringing)
            {
                handleVibrationAndSound(builder, preferences.getIncomingCallNotificationSound(), preferences.isIncomingCallNotificationVibrate());
            }
            if (preferences.isIncomingCallNotificationLed())
            {
                builder.setLights(preferences.getIncomingCallNotificationLedColor(), 1000, 500);
            }

            // show call control actions (0 hang up, 1 accept, 2 mute, 3 speaker on, 4 speaker off)
            if (ringing)
            {
                // With call init enabled the order is reject, mute, answer. Without it, a ringing
                // call from a known number gets one call-back button that sends action 0 with
                // callBack set.
                if (App.getPreferences().isCallInitEnabled())
                {
                    addCallControlAction(builder, callId, 0, R.drawable.ic_stat_call_hangup, R.string.notification_reject_call_text);
                    addCallControlAction(builder, callId, 2, R.drawable.ic_stat_call_speaker_off, R.string.notification_mute_call_text);
                    addCallControlAction(builder, callId, 1, R.drawable.ic_stat_call_accept, R.string.notification_answer_call_text);
                }
                else if (number)
                {
                    addCallControlAction(builder, callId, 0, R.drawable.ic_stat_call_accept, R.string.notification_call_back_text, true, false);
                }
            }
            else
            {
                if (App.getPreferences().isCallInitEnabled())
                {
                    // The speaker button offers the opposite of the current state: speaker on
                    // sends action 4 to turn it off, speaker off sends action 3.
                    boolean isSpeakerPhoneOn = call.isSpeakerPhoneOn();
                    int headsetAction = isSpeakerPhoneOn ? 4 : 3;
                    int headsetText = isSpeakerPhoneOn ? R.string.notification_call_speaker_off_text : R.string.notification_call_speaker_on_text;
                    int headsetIcon = isSpeakerPhoneOn ? R.drawable.ic_stat_call_speaker_off : R.drawable.ic_stat_call_speaker_on;
                    addCallControlAction(builder, callId, 0, R.drawable.ic_stat_call_hangup, R.string.notification_hangup_call_text);
                    addCallControlAction(builder, callId, headsetAction, headsetIcon, headsetText);
                }
            }

            // build and notify
            Notification notification = builder.build();
            nm.notify(4712, notification);
        }

        // Runs whether or not notifications are enabled, so the badge stays current.
        updateLauncherCounter();
    }

    /**
     * Shows or removes the missed-call notification, id 4713, from the count in the intent and the
     * unread call list in CallsCache. Sound and vibration play only when the count has just
     * increased.
     */
    private void handleUnreadCallNotification(Intent intent)
    {
        int callCount = intent.getIntExtra("unreadCount", 0);
        boolean unreadMissedCallsIncreased = intent.getBooleanExtra("unreadCountIncreased", false);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Context context = getApplicationContext();

        // A count of zero cancels the notification even when notifications are disabled.
        if (callCount == 0)
        {
            nm.cancel(4713);
        }
        else
        {
            Preferences preferences = App.getPreferences();
            boolean enabled = preferences.isNotificationEnabled();
            if (enabled)
            {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_CALL_UNREAD);
                builder.setSmallIcon(R.drawable.call_notify);
                builder.setAutoCancel(true);
                builder.setNumber(callCount);

                // show call list activity on click
                Intent showCallListActivity = new Intent(context, CallListActivity.class);
                showCallListActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                    showCallListActivity, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                // Caller addresses are kept once each in first-seen order, and the latest call
                // time is tracked alongside.
                List<String> callerIds = new ArrayList<String>();
                long lastCallDateTime = 0;
                List<Call> unreadCallList = CallsCache.getInstance().getUnreadCalls();
                for (Call call : unreadCallList)
                {
                    if (!callerIds.contains(call.getAddress()))
                    {
                        callerIds.add(call.getAddress());
                    }
                    if (lastCallDateTime < call.getDateCall())
                    {
                        lastCallDateTime = call.getDateCall();
                    }
                }

                // Plural string for the count, for example "3 missed calls", used as body text or
                // title depending on the number of distinct callers.
                String title = getResources().getQuantityString(R.plurals.notification_unread_calls_text, callCount, Integer.valueOf(callCount));
                // One distinct caller, even across several calls, is shown by name with avatar;
                // several callers become a comma-joined name list with the call icon as large
                // icon.
                if (callerIds.size() == 1)
                {
                    String callerId = callerIds.get(0);
                    boolean number = !TextUtils.isEmpty(callerId);

                    Contact contact = null;
                    if (number)
                    {
                        contact = ContactsCache.getInstance().getContact(callerId);
                    }

                    String callerName = (number) ? callerId : context.getString(R.string.unknown_caller_name);
                    if (contact != null)
                    {
                        callerName = contact.getName();
                    }

                    builder.setContentTitle(callerName);
                    builder.setContentText(title);
                    builder.setWhen(lastCallDateTime);

                    builder.setLargeIcon(getContactAvatar(callerId, contact, callerName));
                }
                else
                {
                    StringBuilder sb = new StringBuilder();
                    for (String callerId : callerIds)
                    {
                        boolean number = !TextUtils.isEmpty(callerId);

                        Contact contact = null;
                        if (number)
                        {
                            contact = ContactsCache.getInstance().getContact(callerId);
                        }

                        String callerName = (number) ? callerId : context.getString(R.string.unknown_caller_name);
                        if (contact != null)
                        {
                            callerName = contact.getName();
                        }

                        if (sb.length() > 0)
                        {
                            sb.append(", ");
                        }
                        sb.append(callerName);
                    }

                    builder.setContentTitle(title);
                    builder.setContentText(sb.toString());
                    builder.setWhen(lastCallDateTime);
                    Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.call_notify);
                    builder.setLargeIcon(image);
                }
                // Sound and vibration only when the count grew, so a refresh after reading some
                // calls stays silent; the LED preference applies every time.
                if (unreadMissedCallsIncreased)
                {
                    handleVibrationAndSound(builder, preferences.getMissedCallNotificationSound(), preferences.isMissedCallNotificationVibrate());
                }
                if (preferences.isMissedCallNotificationLed())
                {
                    builder.setLights(preferences.getMissedCallNotificationLedColor(), 1000, 500);
                }
                // When the list is non-empty, the first unread call's date replaces the latest
                // time set above.
                if (unreadCallList.size() > 0)
                {
                    builder.setWhen(unreadCallList.get(0).getDateCall());
                }
                Notification notification = builder.build();
                nm.notify(4713, notification);
            }
        }

        updateLauncherCounter();
    }

    /**
     * Requests a rebuild of the message notification; newMessage true allows sound, ticker and
     * heads-up. Any exception from startService, such as Android refusing to start a background
     * service, is logged and swallowed.
     */
    public static void update(boolean newMessage)
    {
        try
        {
            Context context = App.getContext();
            Intent intent = new Intent(context, NotificationService.class);
            intent.addCategory("message");
            intent.putExtra("newMessage", newMessage);
            context.startService(intent);
        }
        catch (Exception e)
        {
            logger.info("unable to start service", e);
        }
    }

    /**
     * Requests a refresh of the call notification for callId; exceptions from starting the service
     * are logged and swallowed.
     */
    public static void updateIncomingCall(int callId)
    {
        try
        {
            Context context = App.getContext();
            Intent intent = new Intent(context, NotificationService.class);
            intent.addCategory("incomingCall");
            intent.putExtra("callId", callId);
            context.startService(intent);
        }
        catch (Exception e)
        {
            logger.info("unable to start service", e);
        }
    }

    /**
     * Passes the unread missed-call count and whether it just increased; exceptions from starting
     * the service are logged and swallowed.
     */
    public static void updateUnreadCalls(int unreadCalls, boolean unreadMissedCallsIncreased)
    {
        try
        {
            Context context = App.getContext();
            Intent intent = new Intent(context, NotificationService.class);
            intent.putExtra("unreadCount", unreadCalls);
            intent.putExtra("unreadCountIncreased", unreadMissedCallsIncreased);
            intent.addCategory("unreadCalls");
            context.startService(intent);
        }
        catch (Exception e)
        {
            logger.info("unable to start service", e);
        }
    }

    /**
     * Picks an avatar for the notification large icon and rounds it with ThemeUtil. Only a cached
     * contact produces a bitmap: its stored picture if it has an avatar URL, otherwise a colored
     * avatar drawn for a group, an MMS group or a single number. Without a contact, null is passed
     * to the rounding step.
     */
    private Bitmap getContactAvatar(String msisdn, Contact contact, String senderName)
    {
        Bitmap bitmap = null;

        if (contact != null)
        {
            if (contact.getAvatarUrl() != null)
            {
                bitmap = getLargeIcon(contact.getAvatar());
            }
            else if (Contact.isGroupChat(msisdn))
            {
                Group group = GroupsCache.getInstance().getGroup(Contact.getGroupId(msisdn));
                if (group != null)
                {
                    // Plain groups are colored by group id and sized by user count; MMS groups
                    // below use id 0 and their contact count.
                    bitmap = ColoredAvatarUtil.createForGroup(getResources().getDimensionPixelSize(R.dimen.notificationBigAvatarTextSize),
                        getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width), senderName,
                        group.getId(), group.getUserCount());
                }
            }
            else if (Contact.isMmsGroupChat(msisdn))
            {
                ContactDisplayUtil.GroupNameResult groupNameResult = ContactDisplayUtil.getMmsGroupNameByMsisdns(msisdn);
                bitmap = ColoredAvatarUtil.createForGroup(getResources().getDimensionPixelSize(R.dimen.notificationBigAvatarTextSize),
                    getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width), groupNameResult.getConcatenatedName(),
                    0, groupNameResult.getContactCount());
            }
            else
            {
                // The single-contact avatar is keyed on the normalized msisdn, so differently
                // formatted forms of one number get the same avatar.
                bitmap = ColoredAvatarUtil.create(getResources().getDimensionPixelSize(R.dimen.notificationBigAvatarTextSize),
                    getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width), senderName,
                    I18n.normalizeMsisdnApi(msisdn));
            }
        }
        return ThemeUtil.createRoundBitmap(bitmap);
    }

    /**
     * Decodes raw picture bytes and scales them to the platform's large-icon width and height
     * without filtering; null input returns null.
     */
    private Bitmap getLargeIcon(byte[] androidPicture)
    {
        if (androidPicture != null)
        {
            Bitmap icon = BitmapFactory.decodeByteArray(androidPicture, 0, androidPicture.length);
            Bitmap resizedIcon = Bitmap.createScaledBitmap(icon,
                getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
                false);
            // createScaledBitmap can return the same bitmap when no scaling is needed; the
            // original is recycled only when a new one was made, so the returned bitmap is never
            // recycled.
            if (!resizedIcon.equals(icon))
            {
                icon.recycle();
            }
            return resizedIcon;
        }
        return null;
    }

    /**
     * Adds sound and vibration to the builder according to app-open state, lock state, ringer mode
     * and preferences; the passed flags are upper limits that can only be turned off here.
     */
    private void handleVibrationAndSound(NotificationCompat.Builder builder, String soundUri, boolean vibrate)
    {
        ConnectionStatus connectionStatus = SocketConnectionService.getStatus();
        boolean appClosed = connectionStatus == ConnectionStatus.DISCONNECTED;

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        boolean play = true;

        Preferences preferences = App.getPreferences();
        // While the app is open, the in-app preferences decide: vibration needs both the passed
        // flag and the in-app setting, while sound follows the in-app setting alone.
        if (!appClosed)
        {
            vibrate = vibrate && preferences.isNotificationVibrateInApp();
            play = preferences.isNotificationSoundInApp();
        }
        else if (preferences.isNotificationSoundOnceIfLocked() || preferences.isNotificationVibrateOnceIfLocked())
        {
            // Only consulted when the app is closed and one of the once-while-locked options is
            // on.
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            boolean locked = keyguardManager.inKeyguardRestrictedInputMode();

            boolean setupUserPresenceReceiver = false;

            // The first alert while locked sets the wait-for-unlock flag and may sound; later
            // alerts are silenced as long as that flag stays set. Example: three messages arrive
            // while locked, and only the first plays.
            if (preferences.isNotificationSoundOnceIfLocked() && locked)
            {
                if (!preferences.isNotificationSoundWaitForUnlock())
                {
                    preferences.setNotificationSoundWaitForUnlock(true);

                    // allow once
                    setupUserPresenceReceiver = true;
                }
                else
                {
                    // already allowed once, don't do it again
                    play = false;
                }
            }

            if (preferences.isNotificationVibrateOnceIfLocked() && locked)
            {
                if (!preferences.isNotificationVibrateWaitForUnlock())
                {
                    preferences.setNotificationVibrateWaitForUnlock(true);

                    // allow once
                    setupUserPresenceReceiver = true;
                }
                else
                {
                    // already allowed once, don't do it again
                    vibrate = false;
                }
            }

            // The presence receiver is enabled only when a wait flag was newly set, so it can
            // react to the next unlock.
            if (setupUserPresenceReceiver)
            {
                App.setComponentEnabled(UserPresenceReceiver.class, true);
            }
        }
        // Sound is set only in normal ringer mode; silent or vibrate mode, or a null sound
        // preference, leaves the notification without sound.
        if (play && ringerMode == AudioManager.RINGER_MODE_NORMAL && soundUri != null)
        {
            Uri uri = Uri.parse(soundUri);
            builder.setSound(uri);
        }
        // With the vibrate-only-in-vibrate-mode preference, vibration needs the ringer in vibrate
        // mode; without it, any ringer mode allows vibration.
        if (vibrate && (!preferences.isNotificationVibrateOnlyInVibrateMode() || ringerMode == AudioManager.RINGER_MODE_VIBRATE))
        {
            if (vibrate)
            {
                builder.setVibrate(VIBRATE_PATTERN);
            }
        }
    }

    /**
     * Handles buttons from the call notifications. Action codes: 0 hang up or reject, 1 accept, 2
     * mute, 3 speaker on, 4 speaker off. When the call is no longer ringing or active, or there is
     * no action code, only call-back or compose requests are carried out, opening activities or
     * placing a call.
     */
    private void handleCallAction(Intent intent)
    {
        int callId = intent.getIntExtra("callId", 0);
        // -1 marks an intent without a control action, such as a plain call-back or compose
        // request.
        int action = intent.getIntExtra("callControlAction", -1);
        boolean callBack = intent.getBooleanExtra("callBack", false);
        boolean composeMessage = intent.getBooleanExtra("composeMessage", false);

        Call call = CallsCache.getInstance().getCall(callId);
        if (call == null)
        {
            return;
        }
        boolean ringing = (call.getStatus() == Call.Status.RINGING);
        boolean active = (call.getStatus() == Call.Status.ACTIVE);
        if ((!ringing && !active) || action == -1)
        {
            if (callBack || composeMessage)
            {
                CallsCache.getInstance().setCallsRead(true);

                Context context = getApplicationContext();
                if (callBack)
                {
                    // When calls are placed remotely the call list is brought to front first;
                    // NEW_TASK is required because the activity is started from a service context.
                    if (CallsCache.PLACE_CALLS_REMOTELY)
                    {
                        Intent showCallListActivity = new Intent(context, CallListActivity.class);
                        showCallListActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(showCallListActivity);
                    }
                    CallsCache.getInstance().placeCall(call.getAddress());
                }
                else
                {
                    CallsCache.getInstance().setCallsRead(true);

                    String selectedMsisdn = call.getAddress();

                    // An existing conversation opens at its message list with input focused;
                    // otherwise the compose screen opens with the number filled in.
                    Conversation conversation = ConversationsCache.getInstance().getConversation(selectedMsisdn);

                    Intent showMessageListActivity;

                    if (conversation == null)
                    {
                        showMessageListActivity = new Intent(context, WidgetComposeMessageActivity.class);
                        showMessageListActivity.putExtra("msisdn", selectedMsisdn);
                    }
                    else
                    {
                        showMessageListActivity = new Intent();
                        showMessageListActivity.setClassName(context, "com.zenmevia.android.tablet.activity.WidgetMessageListActivity");
                        showMessageListActivity.putExtra("msisdn", selectedMsisdn);
                        showMessageListActivity.putExtra("focus_input", true);
                    }

                    showMessageListActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(showMessageListActivity);
                }
            }
            return;
        }
        // Accept is sent to CallsCache only when call init is enabled; without it, action 1 is
        // skipped and the handling below continues.
        if (action == 1 && !App.getPreferences().isCallInitEnabled())
        {
            // do nothing here, the client doesn't use the call init mechanism
        }
        else
        {
            CallsCache.getInstance().controlCall(callId, action);
        }
        // The speaker flag on the cached call is updated here, after the control request, and is
        // read when the notification is rebuilt.
        if (action == 3)
        {
            call.setSpeakerPhoneOn(true);
        }
        if (action == 4)
        {
            call.setSpeakerPhoneOn(false);
        }
        // Hang up, accept and mute remove the call notification. Example: ringing call, no call
        // init, the user taps call back, so action 0 with callBack set sends the control, cancels
        // 4712 and places a call to the caller.
        if (action == 0 || action == 1 || action == 2)
        {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(4712);
            if (callBack)
            {
                CallsCache.getInstance().placeCall(call.getAddress());
            }
        }
        else
        {
            // Speaker toggles re-post the notification so the button offers the opposite state.
            updateIncomingCall(callId);
        }
    }

    /**
     * Plain control button without call-back or compose behavior.
     */
    private void addCallControlAction(NotificationCompat.Builder builder, int callId, int action, int icon, int title)
    {
        addCallControlAction(builder, callId, action, icon, title, false, false);
    }

    /**
     * Adds one notification button whose intent routes back to handleCallAction with the call id,
     * action code and flags.
     */
    private void addCallControlAction(NotificationCompat.Builder builder, int callId, int action, int icon, int title, boolean callBack, boolean composeMessage)
    {
        Intent intent = new Intent(this, NotificationService.class);
        intent.addCategory("callAction");
        intent.putExtra("callId", callId);
        intent.putExtra("callControlAction", action);
        intent.putExtra("callBack", callBack);
        intent.putExtra("composeMessage", composeMessage);
        // The request code is the label's resource id plus 1000, so buttons with different labels
        // get separate PendingIntents; the same code would let FLAG_UPDATE_CURRENT replace one
        // button's extras with another's.
        PendingIntent pendingIntent = PendingIntent.getService(this, title + 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(icon, getString(title), pendingIntent);
    }

    /**
     * Cancels the untagged id-4711 notification and sets the badge to 0; it is static so it can be
     * called without a running service.
     */
    public static void removeNewMessageNotification()
    {
        ((NotificationManager) App.getContext().getSystemService(NOTIFICATION_SERVICE)).cancel(4711);
        updateLauncherCounter(0);
    }

    /**
     * Passes the count to the app's badge updater as given.
     */
    private static void updateLauncherCounter(int unreadCount)
    {
        App.getBadgeUpdater().updateBadgeCounter(unreadCount);
    }

    /**
     * Badge total is unread messages plus unread calls from the caches.
     */
    private void updateLauncherCounter()
    {
        updateLauncherCounter(ConversationsCache.getInstance().getUnreadMessageCount() + CallsCache.getInstance().getUnreadCallCount());
    }

    /**
     * Attaches the tap target, the swipe-away intent and optionally the read and delete buttons to
     * a message notification. Request codes are 4711 + 10 × requestCode plus the action ordinal,
     * so each notification gets its own block of ten: requestCode 2 gives 4731 for tap and seen,
     * 4732 for read and 4733 for delete. The tap intent is an activity PendingIntent, so it does
     * not clash with the seen service intent that uses the same number.
     */
    private void addMessageActions(NotificationCompat.Builder builder,
        List<Integer> conversationIds, List<Long> msgIds, String conversationId, int requestCode, boolean includeDelete)
    {
        // show message list activity when the notification is tapped
        Intent showMessageListActivity = new Intent();
        // if only one conversation exists, open it, otherwise show the conversation list
        if (conversationId == null)
        {
            showMessageListActivity.setClass(this, WidgetConversationListActivity.class);
        }
        else
        {
            showMessageListActivity.setClassName(this, "com.zenmevia.android.tablet.activity.WidgetMessageListActivity");
            showMessageListActivity.putExtra("msisdn", conversationId);
        }
        // SINGLE_TOP lets an already visible message list receive the intent instead of opening a
        // second copy; from_notification tells it where it was opened from.
        showMessageListActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        showMessageListActivity.putExtra("from_notification", true);
        PendingIntent showMessageListPendingIntent = PendingIntent.getActivity(this, 1000 * 4 + 711 + 10 * requestCode, showMessageListActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(showMessageListPendingIntent);

        Intent seenIntent = new Intent(this, NotificationService.class);

        seenIntent.addCategory("message");

        // Intent extras take primitive arrays, so the boxed lists are copied; both arrays keep the
        // same order, so index i still pairs a conversation with its message.
        int[] conversationIdInt = new int[conversationIds.size()];
        for (int i = 0; i < conversationIdInt.length; i++)
        {
            conversationIdInt[i] = conversationIds.get(i);
        }

        long[] msgIdLong = new long[msgIds.size()];
        for (int i = 0; i < msgIdLong.length; i++)
        {
            msgIdLong[i] = msgIds.get(i);
        }

        seenIntent.putExtra("action", Action.SEEN);
        seenIntent.putExtra("conversationIds", conversationIdInt);
        seenIntent.putExtra("messageIds", msgIdLong);

        // Used as the delete intent: dismissing the notification marks its messages seen, so they
        // stop counting as new on the next rebuild.
        PendingIntent pendingSeenIntent = PendingIntent.getService(this, 1000 * 4 + 711 + 10 * requestCode + Action.SEEN.ordinal(),
            seenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(pendingSeenIntent);

        // Read and delete carry the same id arrays as seen; only the action extra and request code
        // differ.
        if (includeDelete)
        {
            Intent deleteIntent = new Intent(this, NotificationService.class);
            Intent readIntent = new Intent(this, NotificationService.class);

            deleteIntent.addCategory("message");
            readIntent.addCategory("message");

            deleteIntent.putExtra("action", Action.DELETE);
            deleteIntent.putExtra("conversationIds", conversationIdInt);
            deleteIntent.putExtra("messageIds", msgIdLong);

            readIntent.putExtra("action", Action.READ);
            readIntent.putExtra("conversationIds", conversationIdInt);
            readIntent.putExtra("messageIds", msgIdLong);

            PendingIntent pendingDeleteIntent = PendingIntent.getService(this, 1000 * 4 + 711 + 10 * requestCode + Action.DELETE.ordinal(),
                deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingReadIntent = PendingIntent.getService(this, 1000 * 4 + 711 + 10 * requestCode + Action.READ.ordinal(),
                readIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.addAction(R.drawable.ic_stat_read, getString(R.string.notification_action_read), pendingReadIntent);
            // The delete label switches to its all-messages form when more than one message is
            // covered.
            builder.addAction(R.drawable.ic_stat_delete, getString((msgIds.size() > 1) ? R.string.notification_action_delete_all : R.string.notification_action_delete), pendingDeleteIntent);
        }
    }
}
