/*
 * Builds the rows for one conversation's message list. update pulls messages from the conversation
 * cache and mixes in date headings, sender-change separators and at most one premium banner, and
 * getView turns each row into one of four view kinds. Date headings are the pinned sections. The
 * adapter tracks the last row already shown, so those rows skip their entry animation, and it
 * restores checked items and the scroll position across reloads. fetchMoreItems asks the cache for
 * older pages, and onUpdated closes each request. Subclasses can replace the conversation, the
 * message source and the text formatting.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.attachments.AttachmentKey;
import com.zenmevia.android.tablet.attachments.FileAttachmentKey;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.dialog.ContactDetailSheet;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.util.AttachmentUtil;
import com.zenmevia.android.tablet.util.EmojiParser;
import com.zenmevia.android.tablet.util.GoogleAccountImageHelper;
import com.zenmevia.android.tablet.util.MessageNumberParser;
import com.zenmevia.android.tablet.view.MessagePremiumBannerView;
import com.zenmevia.android.tablet.view.MessageView;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.MessageDateFormatter;
import com.zenmevia.android.theme.util.MessageDateSeparatorDetector;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;
import com.zenmevia.android.theme.util.ThemeUtil;
import com.zenmevia.android.theme.view.MessageDateView;
import com.zenmevia.android.theme.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MessagesAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter,
        ConversationsCache.UpdateCallback {
    
    /**
     * Marker row drawn between consecutive messages when the sender changes; it carries no data.
     */
    private static class Separator {
    }
    
    /**
     * Heading row holding the sent time of the first message under it; equality and hash depend
     * only on that time.
     */
    private static class DateSeparator {
        private long date;
        
        private DateSeparator(long date) {
            super();
            this.date = date;
        }

        @Override
        public int hashCode() {
            // Folds the high and low 32 bits of the long into an int, the same way Long.hashCode
            // does.
            return (int)(date ^ (date >>> 32));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            
            DateSeparator that = (DateSeparator)o;
            
            if (date != that.date) {
                return false;
            }
            
            return true;
        }
    }
    
    /**
     * Marker row shown once in place of every message older than the free limit.
     */
    private static class PremiumBanner {
    }
    
    /**
     * Bundles the premium state handed to the adapter; setPremiumFilter copies its three values
     * into the adapter's own fields.
     */
    public static class PremiumSettings {
        private boolean hasPremium;
        private int premiumRestrictionDays;
        private MessagePremiumBannerView.PremiumClickListener premiumClickListener;
        
        public PremiumSettings(boolean hasPremium, int premiumRestrictionDays,
                MessagePremiumBannerView.PremiumClickListener premiumClickListener) {
            super();
            
            this.hasPremium = hasPremium;
            this.premiumRestrictionDays = premiumRestrictionDays;
            this.premiumClickListener = premiumClickListener;
        }
    }
    
    private Context context = null;
    /**
     * Rows in display order, a mix of Message, DateSeparator, Separator and PremiumBanner objects;
     * update holds the lock on this list while it rebuilds it.
     */
    private final List<Object> data = new ArrayList<Object>();
    private LayoutAnimationController slideInAnimationController;
    
    /**
     * Highest row index treated as already shown, so rows at or below it are told not to animate;
     * -1 means not yet set.
     */
    private int lastKnownPosition = -1;
    /**
     * Own number, read again from preferences on every update; group messages whose sender prefix
     * equals it are drawn as outgoing.
     */
    private String meMsisdn = null;
    /**
     * Avatar for own messages in group chats, set in doInit after the group flags are known; it
     * may stay null.
     */
    private Drawable meAvatar = null;
    private boolean hasPremium = true;
    private int premiumRestrictionDays = 0;
    
    private boolean isGroupChat = false;
    private boolean isMmsGroupChat = false;
    
    /**
     * Conversation id for every cache lookup; the protected constructor leaves it at -1, so a
     * subclass must set it before calling doInit.
     */
    protected int convId = -1;
    private ListView listView;
    /**
     * True only during the first update inside doInit, so that fill marks every row as shown and
     * plays no slide-in.
     */
    private boolean isInInit = true;
    private boolean isFetchingMore = false;
    /**
     * Number of messages loaded so far, passed to the cache as the offset of the next page.
     */
    private int currentOffset = 0;
    private boolean hasMoreItems = true;
    /**
     * Message count from the last reload; the difference from the new count tells update whether
     * messages were added.
     */
    private int lastMessageCount = 0;
    private MessagePremiumBannerView.PremiumClickListener premiumClickListener;
    
    private boolean useBubble = false;
    
    /**
     * Subclass constructor that does no setup; the caller must set convId and then call doInit.
     */
    protected MessagesAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }
    
    public MessagesAdapter(Context context, int convId, ListView listView, boolean initConversation,
            PremiumSettings premiumSettings) {
        this.context = context;
        this.convId = convId;
        this.listView = listView;
        // Premium settings are applied before doInit so that the first fill already hides old
        // messages.
        setPremiumFilter(premiumSettings);
        doInit(initConversation);
    }
    
    /**
     * Must run once, after convId and the premium filter are set. The first update runs while
     * isInInit is true, and the group flags it computes decide whether the own avatar is loaded
     * afterwards.
     */
    protected void doInit(boolean initConversation) {
        slideInAnimationController = new LayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.slide_in_messageview),
                0.1f);
        listView.setLayoutAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // After each slide-in, every current row counts as shown, so binding those rows
                // again does not animate them again.
                lastKnownPosition = getCount() - 1;
            }
        });
        
        initConversation(convId, initConversation);
        update(true, true);
        
        isInInit = false;
        
        // The group flags are only valid here because the update above has read the conversation.
        if (isGroupChat || isMmsGroupChat) {
            final Bitmap cachedAccountImage = GoogleAccountImageHelper.getCachedAccountImage(context);
            if (cachedAccountImage != null) {
                meAvatar = new BitmapDrawable(context.getResources(), ThemeUtil.createRoundBitmap(cachedAccountImage));
            }
            else {
                meAvatar = getDefaultMeAvatar();
            }
        }
    }
    
    protected void initConversation(int convId, boolean fetchUpdate) {
        if (fetchUpdate) {
            ConversationsCache.getInstance().initConversation(convId);
        }
    }
    
    /**
     * Starts at most one page request at a time; isFetchingMore stays set until the cache calls
     * onUpdated.
     */
    public synchronized void fetchMoreItems() {
        if (hasMoreItems() && !isFetchingMore) {
            isFetchingMore = true;
            ConversationsCache.getInstance().fetchMore(convId, this, currentOffset);
        }
    }
    
    // called by the cache when fetching more items has finished
    @Override
    public void onUpdated(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        isFetchingMore = false;
    }
    
    /**
     * Overridden by the search adapter so that it uses its own partial conversation instead of the
     * cache.
     */
    protected Conversation getConversation() {
        return ConversationsCache.getInstance().getConversation(convId);
    }
    
    /**
     * Overridden by the search adapter to return only the matched messages.
     */
    protected List<Message> getMessages() {
        return ConversationsCache.getInstance().getMessages(convId);
    }

    /**
     * Returns true if new items can be fetched
     */
    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    /**
     * Rebuilds the rows when reload is true and otherwise only refreshes the views. changeLayout
     * forces scrolling to the bottom and, after init, plays the slide-in layout animation.
     */
    public void update(boolean reload, boolean changeLayout) {
        Log.d(App.getLogTag(), String.format("MessagesAdapter.update(%s, %s)", reload, changeLayout));

        boolean scrolledToBottom = false;
        final View lastChild = listView.getChildAt(listView.getChildCount() - 1);
        if (lastChild != null) {
            // now find out if the listView is scrolled to the bottom
            int[] viewLoc = new int[2];
            int[] listLoc = new int[2];
            lastChild.getLocationOnScreen(viewLoc);
            listView.getLocationOnScreen(listLoc);
            // The list counts as scrolled to the bottom only when, on screen, the bottom edge of
            // the last visible child equals the bottom edge of the list exactly.
            if ((viewLoc[1] + lastChild.getMeasuredHeight()) == (listLoc[1] + listView.getMeasuredHeight())) {
                scrolledToBottom = true;
            }
        }

        // Always-scroll keeps the list pinned to new rows at the bottom, while normal mode leaves
        // the user's position alone.
        listView.setTranscriptMode(scrolledToBottom || changeLayout ? ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL : ListView.TRANSCRIPT_MODE_NORMAL);

        // The first visible row, the row count and the checked ids are taken before the rebuild so
        // they can be restored after it.
        final int first = listView.getFirstVisiblePosition();
        final int count = getCount();
        final long[] checkedIds = listView.getCheckedItemIds();
        final List<Message> messages;
        int diff = 0;

        meMsisdn = App.getPreferences().getMsisdn();
        Conversation conversation = getConversation();
        if (conversation != null) {
            final String msisdn = conversation.getMsisdn();
            isGroupChat = Contact.isGroupChat(msisdn);
            isMmsGroupChat = Contact.isMmsGroupChat(msisdn);
        }

        if (reload) {
            messages = getMessages();
            if (messages != null) {
                // For example, 40 messages last time and 45 now give a diff of 5, which later
                // shifts the selection.
                diff = messages.size() - lastMessageCount;
                lastMessageCount = messages.size();
            }

            synchronized (data) {
                data.clear();
                Message previousMessage = null;
                long previousDate = 0L;
                boolean isPremiumBannerAdded = false;
                
                if (messages != null) {
                    // Counts every returned message, including those hidden behind the premium
                    // banner.
                    currentOffset = messages.size();
                    for (final Message message : messages) {
                        // Without premium, all messages past the day limit collapse into a single
                        // banner, and paging stops because older pages would be hidden as well.
                        if (!hasPremium && isMessageTooOld(message.getDateSent())) {
                            if (!isPremiumBannerAdded) {
                                data.add(new PremiumBanner());
                                hasMoreItems = false;
                                isPremiumBannerAdded = true;
                            }
                            
                            continue;
                        }
                        // A date heading goes before the first message and wherever the detector
                        // reports a new date; otherwise a plain separator is added only when
                        // shouldInsertSeparator reports a change.
                        if (previousMessage != null && !MessageDateSeparatorDetector.shouldDisplaySeparator(previousMessage.getDateSent(), previousDate, message.getDateSent())) {
                            if (shouldInsertSeparator(message, previousMessage)) {
                                data.add(new Separator());
                            }
                        }
                        else {
                            data.add(new DateSeparator(message.getDateSent()));
                            // previousDate holds the date of the last heading, not the date of the
                            // last message.
                            previousDate = message.getDateSent();
                        }

                        data.add(message);
                        previousMessage = message;
                    }
                }

                // Row positions shift after a rebuild, so checked state is applied again by item
                // id: a row is checked exactly when its id was among the ids checked before.
                for (int i = getCount() - 1; i >= 0; i--) {
                    final long id = getItemId(i);
                    boolean found = false;
                    for (long checkedId : checkedIds) {
                        if (id == checkedId) {
                            found = true;
                            break;
                        }
                    }
                    listView.setItemChecked(i, found);
                }
            }
        }

        // set lastKnownPosition on the initial fill up of listView or if it is not set yet
        if (isInInit) {
            // On the first fill every row counts as shown.
            lastKnownPosition = getCount() - 1;
        }
        else if (reload && !changeLayout && lastKnownPosition == -1) {
            // Later reloads set the mark only while it is still unset, so rows added since then
            // can still animate.
            lastKnownPosition = getCount() - 1;
        }

        if (changeLayout && !isInInit) {
            listView.setLayoutAnimation(slideInAnimationController);
        }

        notifyDataSetChanged();
        if (conversation != null) {
            // keep the scroll position if new messages were added
            if (diff > 0 && first != -1 && count > 0) {
                try {
                    listView.setSelection(first + (getCount() - count));
                }
                catch (final Exception ex) {
                    // ignore
                }
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Number of messages from the last reload, unlike getCount, which also counts heading,
     * separator and banner rows.
     */
    public int getRealCount() {
        return lastMessageCount;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Message rows use their message id; every other row gets its negated position, so row 4
        // gives -4.
        if (position < getCount()) {
            final Object currentObj = data.get(position);
            if (currentObj != null && currentObj instanceof Message) {
                return ((Message)currentObj).getMessageId();
            }
        }
        return position * -1;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 0 for a message, 2 for a separator, 3 for the banner and 1 for everything
        // else, which means date headings.
        if (getItem(position) instanceof Message) {
            // message
            return 0;
        }
        else if (getItem(position) instanceof Separator) {
            // message-message separator
            return 2;
        }
        else if (getItem(position) instanceof PremiumBanner) {
            // premium banner
            return 3;
        }

        // heading
        return 1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            view = fillDateSeparator(position, view, parent);
        }
        else if (getItemViewType(position) == 2) {
            view = fillMessageSeparator(position, view, parent);
        }
        else if (getItemViewType(position) == 0) {
            view = fillMessageView(position, view, parent);
        }
        else if (getItemViewType(position) == 3) {
            view = fillPremiumBanner(position, view, parent);
        }
        
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only date headings stick to the top while scrolling.
        return viewType == 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only message rows can be clicked or checked.
        return getItem(position) instanceof Message;
    }

    private View fillDateSeparator(int position, View view, ViewGroup parent) {
        final DateSeparator separator = (DateSeparator)getItem(position);
        
        // One-to-one and group chats use different heading layouts; the bubble style replaces the
        // layout but keeps the expected id.
        int layout = !isGroupChat && !isMmsGroupChat ? R.layout.message_list_date : R.layout.message_list_group_date;
        int id = !isGroupChat && !isMmsGroupChat ? R.id.msg_date : R.id.msg_group_date;
        if (useBubble) {
            layout = R.layout.message_list_bubble_date;
        }
        
        // A recycled view is reused only when its root id matches the expected id; otherwise a new
        // view is inflated.
        if (view == null || view.getId() != id) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        
        final MessageDateView dateView = (MessageDateView)view;
        dateView.setText(MessageDateFormatter.getInstance(context).formatHeadings(separator.date));
        
        // Rows at or above lastKnownPosition were already shown, so they skip their animation.
        if (lastKnownPosition >= position) {
            dateView.refuseToAnimate();
        }
        
        return view;
    }
    
    private View fillMessageSeparator(int position, View view, ViewGroup parent) {
        final int id = R.id.msg_separator;
        int layout = R.layout.message_list_item_separator;
        
        if (view == null || view.getId() != id) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        
        return view;
    }
    
    private View fillMessageView(final int position, View view, ViewGroup parent) {
        final int id = R.id.msg_view;
        final Message message = (Message)getItem(position);
        
        int layout = !isGroupChat && !isMmsGroupChat ? R.layout.message_view : R.layout.message_group_view;
        if (useBubble) {
            layout = !isGroupChat && !isMmsGroupChat ? R.layout.message_bubble_view : R.layout.message_group_bubble_view;
        }

        // Incoming and outgoing messages are laid out differently, so a recycled view is also
        // dropped when its direction differs from the message.
        if (view == null || view.getId() != id || ((MessageView)view).isIncoming() != message.isIncoming()) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        
        final MessageView messageView = (MessageView)view;
        messageView.setMessageObj(message);
        messageView.setGroupMode(isGroupChat || isMmsGroupChat);

        List<AttachmentKey> attachmentKeys = new ArrayList<AttachmentKey>();
        // Attachment keys embedded in the text are moved into the list, and the remaining text is
        // kept for display.
        String text = AttachmentUtil.filterAttachmentKeys(message.getMessage(), attachmentKeys);
        // if there is no attachment key but a draft attachment key then add it here
        if (attachmentKeys.isEmpty() && message.getDraftAttachmentKey() != null) {
            attachmentKeys.add(new FileAttachmentKey(message.getDraftAttachmentKey()));
        }

        // group: parse message text
        if ((isGroupChat || isMmsGroupChat)) {
            // incoming msg
            if (message.isIncoming()) {
                // Incoming group messages carry the sender before the first ": ", so "X: hi" gives
                // sender X and the text "hi". No delimiter, or one at index 0, leaves the text and
                // avatar untouched.
                int delim = text.indexOf(": ");
                if (delim > 0) {
                    // parse msisdn and real message
                    final String currentContactMsisdn = text.substring(0, delim);
                    final Contact contact = ContactsCache.getInstance().getContact(currentContactMsisdn);
                    // (can contain the mms address if it's mms group)
                    text = text.substring(delim + 2);

                    // Only other senders get a clickable avatar; own echoed messages have the
                    // listener cleared.
                    boolean clearClickListener = true;

                    // check if contact is me
                    if (currentContactMsisdn.equals(meMsisdn)) {
                        // pretend a outgoing message
                        messageView.setIncoming(false);
                        messageView.getAvatarView().setImageDrawable(meAvatar);
                        messageView.getAvatarView().setTag(null);
                        messageView.setContactName(context.getString(R.string.message_me_name));
                    }
                    else {
                        // user details
                        clearClickListener = false;

                        // set user name or number
                        if (contact != null) {
                            messageView.setContactName(contact.getName());
                            ContactsCache.getInstance().setAvatarImage(contact, messageView.getAvatarView(), true);
                        }
                        else {
                            messageView.setContactName(currentContactMsisdn);
                            // An unknown sender gets a generated colored avatar keyed by the
                            // normalized number.
                            Bitmap bm = ColoredAvatarUtil.create(context, null, I18n.normalizeMsisdnApi(currentContactMsisdn));
                            messageView.getAvatarView().setImageDrawable(new RoundedAvatarDrawable(bm));
                            messageView.getAvatarView().setTag(null);
                        }
                    }

                    // The listener captures this row's contact and number, so a tap opens the
                    // details of this sender even if the contact is null.
                    messageView.getAvatarView().setOnClickListener(clearClickListener ? null : new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ContactDetailSheet.showContactSheet(context, contact, currentContactMsisdn);
                        }
                    });
                }
            }
            else {
                // outgoing msg: use my own profile picture and name
                messageView.getAvatarView().setImageDrawable(meAvatar);
                messageView.getAvatarView().setTag(null);
                messageView.setContactName(context.getString(R.string.message_me_name));
            }

            // check if previous msg is from the same sender as this one -> group them together
            final int previousPos = position - 1;
            // When the row above is a message from the same sender, this row hides its avatar and
            // name, so a run of messages shows them only once.
            if (previousPos >= 0 && previousPos <= getCount()) {
                if (getItem(previousPos) instanceof Message) {
                    final boolean isSameUser = isMessageFromSameSender(message, (Message)getItem(previousPos));
                    if (isSameUser) {
                        messageView.setShowAvatar(false);
                        messageView.setContactName(null);
                    }
                }
            }
        }

        // set message text
        messageView.setText(formatMessageText(text));

        // add attachments
        if (attachmentKeys.size() > 0) {
            messageView.getAttachmentView().setKeys(convId, message.getId(), attachmentKeys);
            messageView.getAttachmentView().setVisibility(View.VISIBLE);
        }
        else {
            messageView.getAttachmentView().setVisibility(View.GONE);
        }

        // draw checkmark on last outgoing message
        messageView.setLastMessageInList(!message.isIncoming() && position == getCount() - 1);

        messageView.updateView();
        // Binding again after scrolling back should not replay the entry animation.
        if (lastKnownPosition >= position) {
            messageView.refuseToAnimate();
        }

        return view;
    }
    
    private View fillPremiumBanner(int position, View view, ViewGroup parent) {
        int id = R.id.msg_premium_banner;
        int layout = R.layout.message_list_premium_banner;
        
        if (view == null || view.getId() != id) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        
        MessagePremiumBannerView messageView = (MessagePremiumBannerView)view;
        // Passes the message count minus the row count, so 50 messages shown in 30 rows gives 20.
        messageView.setVisibleMessageCount(getRealCount() - getCount());
        messageView.setSubscriptionDaysCount(premiumRestrictionDays);
        messageView.setListener(premiumClickListener);
        messageView.updateView();
        
        return view;
    }
    
    /**
     * Shared by both adapters; the search subclass adds highlighting on top of the result.
     */
    protected CharSequence formatMessageText(CharSequence msg) {
        SpannableStringBuilder text = new SpannableStringBuilder(msg);

        // A trailing space is appended unless the text already ends in a newline.
        if (!text.toString().endsWith("\n")) {
            text.append(" ");
        }
        // convert urls, e-mail and map addresses to clickable links
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        // extract mobile numbers
        text = MessageNumberParser.replaceNumbers(text, true, false);
        // add emoji sprites
        return EmojiParser.addEmojiSpans(context, text);
    }
    
    private Drawable getDefaultMeAvatar() {
        Drawable tmp = context.getResources().getDrawable(R.drawable.google_plus_default_avatar);
        Bitmap bm = ((BitmapDrawable)tmp).getBitmap();
        if (bm == null){
            return null;
        }
        
        bm = ThemeUtil.createRoundBitmap(bm);
        return new BitmapDrawable(context.getResources(), bm);
    }
    
    /**
     * In group chats a separator marks a change of sender; in one-to-one chats it marks a switch
     * between incoming and outgoing.
     */
    private boolean shouldInsertSeparator(Message currentMessage, Message previousMessage) {
        if (isGroupChat || isMmsGroupChat) {
            return !isMessageFromSameSender(currentMessage, previousMessage);
        }
        else {
            return currentMessage.isIncoming() != previousMessage.isIncoming();
        }
    }
    
    /**
     * The sender is the text before the first ": ", and text without that prefix counts as the own
     * number. Two prefixed messages match when the prefixes are equal, two unprefixed messages
     * always match, and a mixed pair matches only when the one prefix equals meMsisdn.
     */
    private boolean isMessageFromSameSender(Message currentMessage, Message previousMessage) {
        final int delim1 = currentMessage.getMessage().indexOf(": ");
        final int delim2 = previousMessage.getMessage().indexOf(": ");

        if (delim1 > 0 && delim2 > 0) {
            final String msisdn1 = previousMessage.getMessage().substring(0, delim2);
            final String msisdn2 = currentMessage.getMessage().substring(0, delim1);
            return msisdn1.equals(msisdn2);
        }
        else if (delim1 <= 0 && delim2 <= 0) {
            // two outgoing messages -> same user
            return true;
        }

        // incoming message but outgoing previous -> get msisdn from incoming one and compare with meMsisdn
        final String msisdn = delim1 > 0 ? currentMessage.getMessage().substring(0, delim1) : previousMessage
                .getMessage().substring(0, delim2);
        return msisdn.equals(meMsisdn);
    }

    private boolean isMessageTooOld(long date) {
        final long now = System.currentTimeMillis();
        final TimeZone tz = TimeZone.getDefault();
        // Compares local calendar days: each time is shifted by the default time zone offset and
        // divided by 86400000 ms per day. With a limit of 30, a message 31 local days old gives 31
        // > 30 and is too old, while one exactly 30 days old is kept.
        final long diffDays = (now + tz.getOffset(now)) / 86400000L - (date + tz.getOffset(date)) / 86400000L;
        return (diffDays > premiumRestrictionDays);
    }

    /**
     * @param useBubble true if the bubble style messages are displayed
     */
    public void setUseBubble(boolean useBubble) {
        this.useBubble = useBubble;
    }
    
    /**
     * A null argument keeps the current state, which by default is premium with no day limit.
     */
    public void setPremiumFilter(PremiumSettings premiumSettings) {
        if (premiumSettings == null) {
            return;
        }
        
        hasPremium = premiumSettings.hasPremium;
        premiumRestrictionDays = premiumSettings.premiumRestrictionDays;
        premiumClickListener = premiumSettings.premiumClickListener;
    }
}
