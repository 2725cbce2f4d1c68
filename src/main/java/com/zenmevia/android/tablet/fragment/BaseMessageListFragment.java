/*
 * Drives a single conversation screen: it shows the message list and a compose editor with its
 * draft text, attachments and optional scheduled date, and sends messages through whichever
 * channel the routing handler currently selects. A conversation is loaded through
 * setConversationId, which waits for onViewCreated when the views do not exist yet and otherwise
 * calls initFromConversation. That method saves the previous draft, builds the adapter, restores
 * the new draft and reads draft attachments on a background handler thread before handing them
 * back to the UI thread. A broadcast receiver, registered in onAttach and removed in onDetach,
 * refreshes the list, the premium banner and the allowed channels when messages, contacts,
 * connectors or the subscription change. The attachments list and attachmentKey are state shared
 * by the editor, the attachment callbacks and saveDraft, and updateAttachmentsView rebuilds the
 * attachment strip and the character counter from them after each change.
 */
package com.zenmevia.android.tablet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.view.ViewCompat;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.adapter.MessageMultiChoiceListener;
import com.zenmevia.android.tablet.adapter.MessagesAdapter;
import com.zenmevia.android.tablet.adapter.RoutingAdapter;
import com.zenmevia.android.tablet.attachments.AttachmentType;
import com.zenmevia.android.tablet.attachments.FileAttachmentKey;
import com.zenmevia.android.tablet.cache.AttachmentsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.cache.TypingCache;
import com.zenmevia.android.tablet.data.Attachment;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.data.SmsConnector;
import com.zenmevia.android.tablet.db.AttachmentsDb;
import com.zenmevia.android.tablet.dialog.InviteFriendDialog;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.util.AlertUtil;
import com.zenmevia.android.tablet.util.AttachmentUtil;
import com.zenmevia.android.tablet.util.EmojiParser;
import com.zenmevia.android.tablet.util.MessageSender;
import com.zenmevia.android.tablet.util.MessageUtil;
import com.zenmevia.android.tablet.util.RoutingHandler;
import com.zenmevia.android.tablet.util.SmsCharCounter;
import com.zenmevia.android.tablet.util.SubscriptionUtil;
import com.zenmevia.android.tablet.view.AttachmentView;
import com.zenmevia.android.tablet.view.EmojiContainerLayout;
import com.zenmevia.android.tablet.view.EmojiKeyboardView;
import com.zenmevia.android.tablet.view.MessageListView;
import com.zenmevia.android.tablet.view.MessagePremiumBannerView;
import com.zenmevia.android.tablet.view.MessageView;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.util.MessageStatusDisplay;
import com.zenmevia.android.theme.util.PopupUtil;
import com.zenmevia.android.theme.util.ThemeUtil;
import com.zenmevia.android.theme.view.ColorableSendButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the listener for the routing, emoji, attachment, key, touch, scroll, refresh and click
 * events it registers itself for, so one instance is both the screen controller and the target of
 * those callbacks; subclasses may override createAdapter, createChoiceListener, onNewMessage and
 * getMessageDetailHorizontalOffset.
 */
public class BaseMessageListFragment extends Fragment implements RoutingHandler.RoutingCallback, View.OnLongClickListener,
        View.OnClickListener, MessageMultiChoiceListener.Callback,
        EmojiKeyboardView.Callbacks, AttachmentUtil.AttachmentUpdateListener, View.OnKeyListener,
        AdapterView.OnItemClickListener, View.OnTouchListener,
        SwipeRefreshLayout.OnRefreshListener, MessagePremiumBannerView.PremiumClickListener, AbsListView.OnScrollListener {

    /**
     * Must be implemented by the hosting activity, which onAttach enforces; updateAttachmentsView
     * passes true while fewer than four attachments are attached.
     */
    public interface Callbacks {
        void onAttachmentStateChanged(boolean canAddAttachment);
    }

    /**
     * Read once when the class is loaded, from the application context's resources, so that
     * context must exist by then; it is the day count after which, without an active subscription,
     * a conversation's history is covered by the premium banner.
     */
    protected final static int SUBSCRIPTION_RESTRICTION_DAYS = App.getContext().getResources().getInteger(R.integer.subscription_restriction_days);

    /**
     * Zero means no conversation is loaded; onViewCreated briefly sets -1 so that saveDraft skips
     * while the real conversation is reloaded.
     */
    protected int conversationId = 0;
    
    /**
     * Kept only when setConversationId runs before the views exist, and replayed from
     * onViewCreated.
     */
    private boolean focusInput = false;
    /**
     * Address of the open conversation, taken from the conversation in initFromConversation; while
     * null, the editor stays hidden and sending stops early.
     */
    private String msisdn = null;
    
    protected MessagesAdapter adapter = null;
    private UpdateReceiver updateReceiver = null;
    
    protected SwipeRefreshLayout swipeToRefresh = null;
    protected MessageListView messageListView = null;
    protected MessageMultiChoiceListener choiceListener = null;
    
    /**
     * Created in the constructor with this fragment as its callback; it reports the chosen
     * connector through onRoutingUpdated.
     */
    private RoutingHandler routingHandler = null;

    private ColorableSendButton colorableButton = null;
    
    private View editor = null;
    
    protected EditText message = null;
    private TextView counter = null;
    private SmsCharCounter smsCharCounter = null;
    
    private LinearLayout attachmentsView = null;
    private LinearLayout attachmentsContainer = null;
    protected ImageView addAttachment = null;
    
    private View progress = null;
    
    /**
     * Runs on its own background thread started in the constructor; onDestroy quits that thread's
     * looper, after which queued or newly posted work is not run.
     */
    private AsyncAttachmentHandler asyncHandler = null;
    
    /**
     * One key for all attachments of the current draft, created lazily in handleAttachmentResult
     * and saved with the draft; set back to null after sending or when the draft has no
     * attachments.
     */
    private String attachmentKey = null;
    
    /**
     * Attachments of the draft in display order; the attachment strip, the counter and the routing
     * data are rebuilt from this list by updateAttachmentsView.
     */
    protected List<Attachment> attachments = new ArrayList<Attachment>();
    /**
     * Last editor line count seen by the character counter, so the counter's visibility is touched
     * only when the count changes.
     */
    private int lineCount = 0;
    
    protected EmojiContainerLayout emojiContainer = null;
    
    private TypingCache typingCache = TypingCache.getInstance();
    
    protected ImageView addEmoji = null;
    
    protected MessagePremiumBannerView premiumBanner = null;
    
    protected View composePanelShadow = null;
    
    /**
     * Detail popup currently shown, paired with the id of its message so that
     * showMessageDetailPopup can toggle it off when the same message is tapped twice.
     */
    private Toast messageDetailToast;
    private long messageDetailToastId;
    
    /**
     * Raw screen Y of the latest touch on the list, used to place the detail popup near the tapped
     * message.
     */
    private float lastTouchEventY;
    
    private View rootView;
    
    /**
     * Null means the draft is sent immediately; otherwise this is the send time passed to
     * MessageSender and saved with the draft.
     */
    private Calendar draftScheduledDate = null;
    
    protected Drawable tintedEmojiDrawable;
    /**
     * Created lazily in onEmojiShown and reused after that.
     */
    private Drawable tintedKeyboardDrawable;
    private Drawable tintedKeyboardCloseDrawable;
    
    /**
     * Whether messages are drawn as bubbles; read from the theme preferences in onCreateView and
     * again for each conversation.
     */
    private boolean useBubble;
    
    /**
     * Each fragment instance starts its own background-priority thread here, before any view
     * exists; getLooper blocks until the started thread has prepared its looper.
     */
    public BaseMessageListFragment() {
        routingHandler = new RoutingHandler(this);

        HandlerThread asyncHandlerThread = new HandlerThread("AsyncHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        asyncHandlerThread.start();
        asyncHandler = new AsyncAttachmentHandler(asyncHandlerThread.getLooper());
    }
    
    /**
     * Restores the normal list layout after the premium banner was shown, and hides the progress
     * view as well.
     */
    private void hidePremiumView() {
        premiumBanner.setVisibility(View.GONE);
        swipeToRefresh.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }
    
    /**
     * Adds no behaviour to Handler; it only ties posted runnables to the background looper.
     */
    private static class AsyncAttachmentHandler extends Handler {

        public AsyncAttachmentHandler(Looper looper) {
            super(looper);
        }
    }
    
    /**
     * A time equal to now counts as past, so a scheduled date is kept only if it lies strictly in
     * the future.
     */
    private boolean isDateInPast(long scheduledDate) {
        Calendar now = Calendar.getInstance();
        Date date = new Date(scheduledDate);
        return date.compareTo(now.getTime()) <= 0;
    }
    
    /**
     * Compares local calendar days, not elapsed hours: each timestamp is shifted by the default
     * time zone's offset at that instant before integer division by one day. For example, a last
     * message at 23:00 and now at 01:00 the next day give a difference of 1 after only two hours;
     * the conversation counts as too old only when the difference exceeds
     * SUBSCRIPTION_RESTRICTION_DAYS.
     */
    private boolean isTooOldConversation(Conversation conversation) {
        long now = System.currentTimeMillis();
        TimeZone tz = TimeZone.getDefault();
        
        long dayOfEpochNow = (now + tz.getOffset(now)) / DateUtils.DAY_IN_MILLIS;
        long dayOfEpochDate = (conversation.getDateLastMessage() + tz.getOffset(conversation.getDateLastMessage())) / DateUtils.DAY_IN_MILLIS;

        long difference = dayOfEpochNow - dayOfEpochDate;
        return difference > SUBSCRIPTION_RESTRICTION_DAYS;
    }
    
    /**
     * Sends only when there is text or at least one attachment and the counter does not report the
     * text as too long; otherwise the tap has no effect.
     */
    private void onSendClick() {
        if (message.getText().length() > 0 || attachments.size() > 0) {
            if (!smsCharCounter.isMessageTooLong()) {
                SmsConnector connector = routingHandler.getCurrentConnector();
                // With no channel selected, the user is told none is available, unless the
                // fragment is already detached.
                if (connector == null) {
                    if (getActivity() == null) {
                        Log.w(App.getLogTag(), "BaseMessageListFragment.onSendClick: cannot send message, but not showing error to user as getActivity() returned null");
                        return;
                    }
                    
                    com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
                    builder.title(R.string.alert_sending_title);
                    builder.content(R.string.alert_no_channel_available_text);
                    builder.positiveText(android.R.string.ok);
                    builder.show();
                } else {
                    if (msisdn == null) {
                        Log.w(App.getLogTag(), "BaseMessageListFragment.onSendClick: msisdn is null");
                        return;
                    }

                    // Reported before the send call, so the typing state for this address is
                    // updated at once.
                    TypingCache.getInstance().notifyMessageSent(msisdn);

                    // The attachment key is passed only when attachments exist; the scheduled date
                    // and the routing handler's modified flag go along with the message.
                    MessageSender.sendMessageAsync(connector.getId(), new String[] { msisdn }, message.getText().toString(),
                            attachments.isEmpty() ? null : attachmentKey, draftScheduledDate, routingHandler.isModified(), null);
    
                    // Clearing comes after the send call has read the text, attachments and date;
                    // saveDraft then stores the emptied draft so it is not restored later, and
                    // updateAttachmentsView removes the attachment views.
                    message.setText("");
                    attachments.clear();
                    attachmentKey = null;
                    draftScheduledDate = null;
                    colorableButton.setScheduled(false);
                    saveDraft();
                    updateAttachmentsView();
                }
            }
        }
    }

    /**
     * Subclasses may override this to build another listener; initFromConversation sets its
     * callback right after calling it.
     */
    protected void createChoiceListener(boolean enabled) {
        choiceListener = new MessageMultiChoiceListener(getActivity(), conversationId, enabled, messageListView);
    }
    
    /**
     * Does nothing while no choice listener has been created.
     */
    public void finishOutstandingActionMode() {
        if (choiceListener != null)
            choiceListener.close();
    }

    /**
     * initFromConversation and saveDraft read the id through this method, so a subclass that
     * overrides it changes which conversation drafts are saved under.
     */
    public int getCorrectConversationId() {
        return conversationId;
    }
    
    public Calendar getDraftScheduledDate() {
        return draftScheduledDate;
    }
    
    /**
     * By default the popup is offset by a quarter of the container width, for example 200 pixels
     * for an 800-pixel list; subclasses may override this.
     */
    protected int getMessageDetailHorizontalOffset(View messageListContainer) {
        return messageListContainer.getWidth() / 4;
    }

    /**
     * Skipped until a positive conversation id and the editor both exist. An empty attachment list
     * clears the key first, so a saved draft never keeps a key without attachments.
     */
    private void saveDraft() {
        if (getCorrectConversationId() > 0 && message != null) {
            if (attachments.isEmpty()) {
                attachmentKey = null;
            }
            
            ConversationsCache.getInstance().saveDraft(getCorrectConversationId(), message.getText().toString(), attachmentKey, draftScheduledDate);
        }
    }
    
    /**
     * Four integer resources cover landscape or portrait, with or without attachments; this runs
     * on view creation, on configuration changes and after every attachment update.
     */
    private void updateMessageEditorMaxSize() {
        //Add a max size to the editor to take in consideration other views
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (attachments.size() > 0) {
            message.setMaxLines(getResources().getInteger(isLandscape ? R.integer.editorMaxLinesLandscape :
                R.integer.editorMaxLinesPortrait));
        }
        else {
            message.setMaxLines(getResources().getInteger(isLandscape ? R.integer.editorMaxLinesWithoutAttachmentsLandscape :
                R.integer.editorMaxLinesWithoutAttachmentsPortrait));
        }
    }

    /**
     * The editor is hidden when no address is set, when I18n rejects the address, or when a group
     * address names a group that GroupsCache no longer returns.
     */
    public void checkAllowedState() {
        if (msisdn != null) {
            boolean valid = I18n.isMsisdnAllowed(msisdn, true, true);
            //check for group which does not exist (aka left group)
            if (valid && Contact.isGroupChat(msisdn)) {
                valid = GroupsCache.getInstance().getGroup(Contact.getGroupId(msisdn)) != null;
            }
            editor.setVisibility(valid ? View.VISIBLE : View.GONE);
        }
        else {
            editor.setVisibility(View.GONE);
        }
    }

    /**
     * The premium settings record whether a subscription is active at this moment; the receiver
     * replaces them when SUBSCRIPTION_UPDATED arrives.
     */
    protected void createAdapter() {
        MessagesAdapter.PremiumSettings premiumSettings = new MessagesAdapter.PremiumSettings(SubscriptionUtil.getInstance().isSubscriptionActive(), SUBSCRIPTION_RESTRICTION_DAYS, this);
        adapter = new MessagesAdapter(getActivity(), conversationId, messageListView, true, premiumSettings);
    }
    
    /**
     * All attachments of one draft share a key created on the first attachment, such as DRAFT-
     * followed by the current milliseconds; this fragment is passed to AttachmentUtil as its
     * update listener.
     */
    public void handleAttachmentResult(final AttachmentType type, Uri uriPath) {
        if (attachmentKey == null) {
            attachmentKey = "DRAFT-" + System.currentTimeMillis();
        }

        Attachment attachment = AttachmentUtil.createAttachment(attachmentKey, type, uriPath, BaseMessageListFragment.this);
        attachments.add(attachment);
        updateAttachmentsView();
    }

    /**
     * Saves the draft of the previously loaded conversation before any field changes, then rebinds
     * everything to the new one; for a null conversation it only saves and hides the progress
     * view.
     */
    protected void initFromConversation(Conversation conversation, final boolean focusInput) {
        saveDraft();
        
        progress.setVisibility(View.GONE);
        
        if (conversation != null) {
            conversationId = conversation.getId();
            msisdn = conversation.getMsisdn();
            checkAllowedState();
            
            // Read again for each conversation, so a theme change applies to the next conversation
            // that is opened.
            useBubble = ThemePreferences.getBoolean(getActivity(), "message_list_bubble", false);
            rootView.setBackgroundColor(getResources().getColor(
                    useBubble ? R.color.message_list_background_color : R.color.window_background_color));
            
            createAdapter();
            adapter.setUseBubble(useBubble);
            messageListView.setAdapter(adapter);
            
            // Routing and schedule are reset before the draft is restored, so values from the
            // previous conversation cannot carry over.
            routingHandler.reset();
            draftScheduledDate = null;
            
            if(adapter.getCount() >= 0) {
                progress.setVisibility(View.GONE);
                messageListView.setVisibility(View.VISIBLE);
            }
            else {
                progress.setVisibility(View.VISIBLE);
                messageListView.setVisibility(View.GONE);
            }
            
            // Without an active subscription, an old conversation shows the premium banner in
            // place of the list.
            if (!SubscriptionUtil.getInstance().isSubscriptionActive() && isTooOldConversation(conversation)) {
                premiumBanner.resetView();
                premiumBanner.setVisibility(View.VISIBLE);
                premiumBanner.setVisibleMessageCount(0);
                premiumBanner.setSubscriptionDaysCount(SUBSCRIPTION_RESTRICTION_DAYS);
                premiumBanner.setListener(this);
                premiumBanner.updateView();
                
                swipeToRefresh.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            } else {
                hidePremiumView();
            }
            
            // Multi-select is enabled only when the conversation's address is allowed.
            createChoiceListener(I18n.isMsisdnAllowed(conversation.getMsisdn(), true, true));
            choiceListener.setCallback(this);
            messageListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            messageListView.setMultiChoiceModeListener(choiceListener);
            messageListView.setOnItemClickListener(this);
            
            composePanelShadow.setVisibility(View.VISIBLE);
            
            // The draft is linkified and emojified, then every ClickableSpan, which includes the
            // URLSpans added by Linkify, is removed, so the editor text keeps no clickable links.
            if (conversation.getDraft() != null) {
                SpannableStringBuilder summary = new SpannableStringBuilder(conversation.getDraft());
                Linkify.addLinks(summary, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                SpannableStringBuilder emojified = EmojiParser.addEmojiSpans(getActivity(), summary);
                
                if (emojified != null) {
                    final Object spans[] = emojified.getSpans(0, emojified.length(), ClickableSpan.class);

                    for (Object span : spans) {
                        emojified.removeSpan(span);
                    }
                }
                
                // A null result from the emoji parser leaves the editor empty.
                message.setText(emojified);
            } else {
                message.setText(null);
            }
            
            // The cursor goes to the end of the restored text; a saved scheduled date greater than
            // zero is restored as a Calendar.
            int selectionStart = message.getText().length();
            if (selectionStart > 0 || conversation.getDraftScheduledDate() > 0) {
                message.setSelection(selectionStart);
                
                if (conversation.getDraftScheduledDate() > 0) {
                    draftScheduledDate = Calendar.getInstance();
                    draftScheduledDate.setTimeInMillis(conversation.getDraftScheduledDate());
                }
            }
            
            // Attachments are read from the database and thumbnailed on the background thread,
            // then posted back to the UI thread through the attachments view.
            attachmentKey = conversation.getAttachmentKey();
            if (attachmentKey != null) {
                final String loadKey = attachmentKey;
                asyncHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        final List<Attachment> conversationAttachments = AttachmentsDb.getAttachments(new FileAttachmentKey(loadKey));

                        for (Attachment attachment : conversationAttachments) {
                            AttachmentUtil.createAttachmentThumbnail(attachment);
                        }
                        
                        attachmentsView.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Compared with the field when the result arrives, not when the
                                // load began; a mismatch means the conversation or the draft key
                                // changed during the load, so the stale list is dropped.
                                if (!loadKey.equals(attachmentKey)) {
                                    return;
                                }
                                attachments.clear();
                                attachments.addAll(conversationAttachments);
                                updateAttachmentsView();
                            }
                        });
                    }
                });
            }
            else if (!attachments.isEmpty()){
                // No saved key: attachments left over from the previous conversation are cleared.
                attachments.clear();
                updateAttachmentsView();
            }
            
            // Deferred to the editor's message queue, so routing and focus run after the current
            // layout pass; toggleSoftInput opens the soft keyboard when it is hidden.
            if (msisdn != null) {
                editor.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        routingHandler.setMsisdns(new String [] { msisdn });
                        if (focusInput) {
                            Activity activity = BaseMessageListFragment.this.getActivity();
                            if (activity != null){
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, 0);
                            }
                            message.requestFocus();
                        }
                    }
                });
            }
        }
    }

    /**
     * Called by the receiver when a MESSAGES_UPDATED broadcast for this conversation flags a new
     * message.
     */
    protected void onNewMessage() {
        //really just an "interface"
    }
    
    /**
     * Each menu entry starts AttachmentUtil's picker with the matching type; the listener returns
     * true, marking every click as handled.
     */
    protected void openAttachmentPopup(View anchor) {
        PopupUtil.showAttachmentPopupMenu(getActivity(), R.menu.add_attachment_options,
                anchor, new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_attach_image) {
                    AttachmentUtil.addNewAttachment(getActivity(), AttachmentType.IMAGE);
                } else
                if (item.getItemId() == R.id.menu_take_photo) {
                    AttachmentUtil.addNewAttachment(getActivity(), AttachmentType.TAKE_PHOTO);
                } else
                if (item.getItemId() == R.id.menu_attach_file) {
                    AttachmentUtil.addNewAttachment(getActivity(), AttachmentType.MISC_FILE);
                }
                return true;
            }
            
        }, false);
    }

    /**
     * Registered in onAttach; broadcasts that carry a conversation id are ignored when it differs
     * from the loaded conversation.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenmevia.android.tablet.SEND_FAILED".equals(intent.getAction())) {
                // Read from the conversationId extra, with -1 as default, so a missing extra does
                // not match a loaded positive id.
                int conversationId = intent.getIntExtra("conversationId", -1);
                if (conversationId == BaseMessageListFragment.this.conversationId) {
                    // An error code of zero shows nothing.
                    int error = intent.getIntExtra("errorCode", 0);
                    if (error != 0) {
                        AlertUtil.showDialog(context, error, R.string.alert_sending_title);
                    }
                }
            } else if ("com.zenmevia.android.tablet.SUBSCRIPTION_UPDATED".equals(intent.getAction())) {
                // Activation hides the banner; in either case the adapter gets new premium
                // settings, reloads fully, and the list scrolls to the first position.
                boolean subscriptionActive = intent.getBooleanExtra("subscription_active", false);
                if (subscriptionActive) {
                    hidePremiumView();
                }

                if (adapter != null) {
                    adapter.setPremiumFilter(new MessagesAdapter.PremiumSettings(subscriptionActive, SUBSCRIPTION_RESTRICTION_DAYS, BaseMessageListFragment.this));
                    adapter.update(true, false);
                    swipeToRefresh.setEnabled(adapter.hasMoreItems());
                    messageListView.smoothScrollToPosition(0);
                }
            } else {
                boolean fullUpdate = false;
                boolean newMessage = false;
                
                // CONTACTS_UPDATED only takes a partial update here; only MESSAGES_UPDATED for
                // this conversation sets fullUpdate and stops the pull-to-refresh spinner started
                // by onRefresh.
                if ("com.zenmevia.android.tablet.MESSAGES_UPDATED".equals(intent.getAction()) ||
                        "com.zenmevia.android.tablet.CONTACTS_UPDATED".equals(intent.getAction())) {
                    
                    if ("com.zenmevia.android.tablet.MESSAGES_UPDATED".equals(intent.getAction())) {
                        int conversationId = intent.getIntExtra("conversation_id", -1);
                        newMessage = intent.getBooleanExtra("new_message", false);
                        // Message updates for another conversation are ignored entirely.
                        if (getCorrectConversationId() != conversationId) {
                            return;
                        }
                        else
                        if (newMessage) {
                            onNewMessage();
                        }
                        fullUpdate = true;
                        swipeToRefresh.setRefreshing(false);
                    }
                    
                    // The banner is hidden once the conversation's last message is recent enough;
                    // this branch never shows it again.
                    Conversation conversation = ConversationsCache.getInstance().getConversation(getCorrectConversationId());
                    if (conversation != null && !isTooOldConversation(conversation)) {
                        hidePremiumView();
                    }

                    if (adapter != null) {
                        adapter.update(fullUpdate, newMessage);
                        swipeToRefresh.setEnabled(adapter.hasMoreItems());
                        
                        // The progress view gives way to the list only when the broadcast marks
                        // loading as finished.
                        boolean loadFinished = intent.getBooleanExtra("load_finished", false);
                        if (loadFinished) {
                            progress.setVisibility(View.GONE);
                            messageListView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // A contacts update reaches both blocks: the list refresh above and the channel
                // refresh here.
                if ("com.zenmevia.android.tablet.CONNECTORS_UPDATED".equals(intent.getAction()) ||
                        "com.zenmevia.android.tablet.CONTACTS_UPDATED".equals(intent.getAction())) {
                    routingHandler.updateAllowedChannels();
                }
            }
        }
    }

    @Override
    public void onActionModeCreated() {
    }

    @Override
    public void onActionModeDestroyed() {
    }

    /**
     * Registers the receiver for the fragment's attached lifetime, and onDetach unregisters it.
     * Android 13 and later accept an export flag, and RECEIVER_NOT_EXPORTED limits delivery to
     * broadcasts from this app.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Enforced here because updateAttachmentsView casts the activity to Callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenmevia.android.tablet.CONVERSATIONS_UPDATED");
        filter.addAction("com.zenmevia.android.tablet.MESSAGES_UPDATED");
        filter.addAction("com.zenmevia.android.tablet.CONTACTS_UPDATED");
        filter.addAction("com.zenmevia.android.tablet.CONNECTORS_UPDATED");
        filter.addAction("com.zenmevia.android.tablet.SEND_FAILED");
        filter.addAction("com.zenmevia.android.tablet.SUBSCRIPTION_UPDATED");
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, filter);
        }
    }

    @Override
    public void onAttachmentFailed(Attachment attachment, final int errorTextId) {
        // The attachment leaves the list at once on the calling thread; the toast and the view
        // rebuild are posted so they run on the UI thread.
        attachments.remove(attachment);
        attachmentsContainer.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getActivity(), errorTextId, Toast.LENGTH_SHORT).show();
                updateAttachmentsView();
            }
        });
    }

    @Override
    public void onAttachmentUpdated(Attachment attachment) {
        // Cached before the view refresh is posted to the UI thread.
        AttachmentsCache.getInstance().saveAttachment(attachment);

        attachmentsContainer.post(new Runnable() {

            @Override
            public void run() {
                updateAttachmentsView();
            }
        });
    }

    @Override
    public void onBackspaceSelected() {
        // Builds a key-down event for the delete key, flagged as coming from the soft keyboard, so
        // the editor handles it as a typed backspace at the cursor.
        message.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(colorableButton)) {
            onSendClick();
        } else
        if (v.getId() == R.id.draftAttachment) {
            // Attachment thumbnails open their context menu, registered in updateAttachmentsView,
            // on a plain click.
            v.showContextMenu();
        }
        else
        if (v.equals(addEmoji)) {
            // The tag is set by onEmojiShown and cleared by onEmojiHidden, so a non-null tag means
            // the popup is open and this click closes it.
            if (addEmoji.getTag() != null) {
                emojiContainer.hideEmojiPopup();
            } else {
                message.requestFocus();
                emojiContainer.showEmojiPopup();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // A change of orientation selects other line-limit resources.
        updateMessageEditorMaxSize();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only menus built for attachment views are handled, and onCreateContextMenu stored the
        // attachment in their menu info; the method returns true for every item, consuming the
        // selection.
        if (item.getMenuInfo() instanceof AttachmentView.AttachmentContextMenuInfo) {
            Attachment attachment = ((AttachmentView.AttachmentContextMenuInfo)item.getMenuInfo()).getAttachment();
            if (item.getItemId() == R.id.deleteAttachment) {
                attachments.remove(attachment);
                updateAttachmentsView();
    
                // A positive id means the attachment was stored, so its cached copy is deleted
                // too.
                if (attachment.getId() > 0) {
                    AttachmentsCache.getInstance().deleteAttachment(attachment);
                }
            } else
            if (item.getItemId() == R.id.openAttachment) {
                if (attachment.getUri() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    // From API 24, sharing a file URI with another app raises
                    // FileUriExposedException, so such files are wrapped as content URIs through
                    // the FileProvider whose authority is the package name plus .provider; the
                    // read-permission flag lets the viewer open it.
                    if(Build.VERSION.SDK_INT >= 24 && "file".equals(attachment.getUri().getScheme())) {
                        File file = new File(attachment.getUri().getPath());
                        Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                        intent.setDataAndType(contentUri, attachment.getMimeType());
                    }
                    else {
                        intent.setDataAndType(attachment.getUri(), attachment.getMimeType());
                    }

                    // If no activity handles the view intent, a chooser for the same intent is
                    // started instead.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(Intent.createChooser(intent, null));
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // One menu serves all attachment views; the tapped view's Attachment tag is copied into
        // the menu info for onContextItemSelected.
        getActivity().getMenuInflater().inflate(R.menu.draft_attachment_context, menu);
        
        menu.setHeaderTitle(R.string.add_attachment);
        
        if (menuInfo instanceof AttachmentView.AttachmentContextMenuInfo && v.getTag() instanceof Attachment) {
            ((AttachmentView.AttachmentContextMenuInfo)menuInfo).setAttachment((Attachment)v.getTag());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here as well as in initFromConversation, because the list view needs the flag
        // before any conversation loads.
        useBubble = ThemePreferences.getBoolean(getActivity(), "message_list_bubble", false);
        
        rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
        rootView.setBackgroundDrawable(null);
        rootView.setBackgroundColor(getResources().getColor(
                useBubble ? R.color.message_list_background_color : R.color.window_background_color));

        swipeToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_container);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setColorSchemeColors(getResources().getColor(R.color.tertiary_text_color));
        
        messageListView = (MessageListView) rootView.findViewById(R.id.list);
        messageListView.setUseBubble(useBubble);
        messageListView.setOnTouchListener(this);
        messageListView.setBackgroundDrawable(null);
        messageListView.setOnScrollListener(this);

        premiumBanner = (MessagePremiumBannerView) rootView.findViewById(R.id.msg_premium_banner);
        premiumBanner.setVisibility(View.GONE);
        
        message = (EditText) rootView.findViewById(R.id.editor);
        message.setOnKeyListener(this);

        colorableButton = (ColorableSendButton) rootView.findViewById(R.id.send);
        colorableButton.setOnClickListener(this);
        colorableButton.setOnLongClickListener(this);
        
        progress = rootView.findViewById(R.id.progress);

        counter = (TextView) rootView.findViewById(R.id.counter);

        // Runs after each text change: it passes the text to routing, updates the counter and
        // sends typing events.
        smsCharCounter = new SmsCharCounter(getActivity()) {
            @Override
            public void onChange(int messageCount, int length, int remaining) {
                routingHandler.updateText(message.getText().toString());
                // The second argument is the capacity, remaining plus length; for example, 40
                // characters with 120 remaining pass 40, 160 and the message count.
                counter.setText(App.getContext().getString(R.string.message_counter_text, length, (remaining + length), messageCount));

                // The counter is shown only once the editor wraps to more than one line.
                int currentLineCount = message.getLineCount();
                if (lineCount != currentLineCount) {
                    lineCount = currentLineCount;
                    counter.setVisibility(lineCount > 1 ? View.VISIBLE : View.GONE);
                }
                
                // Typing events go out only while the current connector id is 2 and the text is
                // not empty.
                if (isFriends()) {
                    if (length > 0) {
                        typingCache.sendTypingEvent(msisdn);
                    }
                }
            }
            
            @Override
            public boolean isFriends() {
                SmsConnector connector = routingHandler.getCurrentConnector();
                if (connector != null) {
                    return connector.getId() == 2;
                }
                return false;
            }
        };
        message.addTextChangedListener(smsCharCounter);

        attachmentsView = (LinearLayout) rootView.findViewById(R.id.attachments);
        attachmentsContainer = (LinearLayout) rootView.findViewById(R.id.attContainer);
        
        editor = rootView.findViewById(R.id.composePanel);
        
        composePanelShadow = rootView.findViewById(R.id.message_list_compose_shadow);
        
        addEmoji = (ImageView) rootView.findViewById(R.id.addEmoji);
        tintedEmojiDrawable = ThemeUtil.getTintDrawable(getActivity(),
                getResources().getDrawable(R.drawable.smiley_button), R.color.secondary_text_color, true);
        addEmoji.setImageDrawable(tintedEmojiDrawable);
        
        addAttachment = (ImageView) rootView.findViewById(R.id.addAttachment);
        
        addEmoji.setOnClickListener(this);
        addAttachment.setOnClickListener(this);
        
        addAttachment.setImageDrawable(ThemeUtil.getTintDrawable(getActivity(),
                getResources().getDrawable(R.drawable.ab_new_content), R.color.secondary_text_color, true));
        
        // While msisdn is still null, the editor starts hidden until a conversation is loaded.
        checkAllowedState();
        
        updateMessageEditorMaxSize();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the background thread created in the constructor; runnables still queued there are
        // discarded.
        asyncHandler.getLooper().quit();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Closes any open multi-select action mode before the activity goes away.
        if (choiceListener != null)
            choiceListener.close();
        
        if (updateReceiver != null) {
            try {
                getActivity().unregisterReceiver(updateReceiver);
            } catch (Exception e) {
                //Not registered
            }
        }
    }

    @Override
    public void onEmojiHidden() {
        // Returns early when the emoji button has not been found yet.
        if (addEmoji == null) {
            return;
        }
        
        addEmoji.setImageDrawable(tintedEmojiDrawable);
        addEmoji.setTag(null);
    }

    @Override
    public void onEmojiSelected(String symbol, boolean isSpanned) {
        // Unspanned symbols are turned into emoji spans first; the cursor then moves
        // symbol.length() past the insert point, for example from 5 to 7 for a two-character
        // symbol.
        CharSequence emoji = isSpanned ? symbol : EmojiParser.addEmojiSpans(getActivity(), symbol);

        int start = message.getSelectionStart();
        message.getText().replace(start, start, emoji);
        message.setSelection(start + symbol.length());
    }

    @Override
    public void onEmojiShown(boolean withKeyboard) {
        if (addEmoji == null) {
            return;
        }
        
        // Drawables are tinted once and then reused; the tag records which state is shown so that
        // onClick can toggle the popup.
        if (tintedKeyboardDrawable == null) {
            tintedKeyboardDrawable = ThemeUtil.getTintDrawable(getActivity(),
                    getResources().getDrawable(R.drawable.keyboard_icon), R.color.secondary_text_color, true);
        }
        
        if (tintedKeyboardCloseDrawable == null) {
            tintedKeyboardCloseDrawable = ThemeUtil.getTintDrawable(getActivity(),
                    getResources().getDrawable(R.drawable.keyboard_close), R.color.secondary_text_color, true);
        }
        
        addEmoji.setImageDrawable(withKeyboard ? tintedKeyboardDrawable : tintedKeyboardCloseDrawable);
        addEmoji.setTag(withKeyboard);
    }

    @Override
    public void onHistoryPremiumButtonClicked() {
        // Opens the subscription flow from the premium history banner.
        SubscriptionUtil.getInstance().launchSubscription(4);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a failed message resends it and refreshes its row; any other tap toggles the
        // detail popup. Exceptions, such as a row that is not a MessageView, are logged instead of
        // thrown.
        try {
            Message message = ((MessageView) view).getMessageObj();
            if (MessageStatusDisplay.isInFailureState(message.getStatus().id)) {
                long messageId = message.getId();
                MessageSender.resendMessageAsync(getCorrectConversationId(), messageId);
                ((MessageView) view).updateView();
            }
            else {
                showMessageDetailPopup(message);
            }
        }
        catch (Exception e) {
            App.error("error on trying to handle click onto message item", e);
        }
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Ctrl+Enter or Shift+Enter sends on key release and consumes the event; plain Enter
        // returns false and reaches the editor.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER &&
                (event.isCtrlPressed() || event.isShiftPressed())) {
            onSendClick();
            return true;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-pressing send opens a dialog of allowed channels with the current connector's id
        // marked, or -1 when none is selected.
        if (v.equals(colorableButton)) {
            SmsConnector currentConnector = routingHandler.getCurrentConnector();
            final RoutingAdapter routingAdapter = new RoutingAdapter(getActivity(), routingHandler.getAllowedChannels(),
                    currentConnector != null ? currentConnector.getId() : -1, new String[] { msisdn });
            
            ListView routingListView = (ListView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_view_dialog, null, false);
            routingListView.setAdapter(routingAdapter);

            com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
            builder.title(R.string.dialog_routing_title);
            builder.customView(routingListView, false);
            final com.afollestad.materialdialogs.MaterialDialog alert = builder.build();

            routingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SmsConnector connector = routingAdapter.getItem(position);
                    // Choosing connector id 2 while the adapter reports isA2aInvite opens the
                    // invite dialog instead of switching channel; in both cases the dialog closes.
                    if (connector.getId() == 2 && routingAdapter.isA2aInvite()) {
                        if (msisdn != null) {
                            new InviteFriendDialog(getActivity(), msisdn).show();
                        }
                    }
                    else {
                        routingHandler.selectChannel(connector.getId());
                    }
                    alert.dismiss();
                }
            });
            
            // show fails with BadTokenException once the activity window is gone, so the dialog is
            // skipped with a warning.
            try {
                alert.show();
            } catch (WindowManager.BadTokenException e) {
                App.warn("tried to show routing options but activity is no longer running");
            }

            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // Saves the current draft each time the fragment leaves the foreground.
        saveDraft();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches more items when the adapter has them; otherwise the spinner
        // stops at once. The receiver stops it when MESSAGES_UPDATED arrives for this
        // conversation.
        if (adapter != null && adapter.hasMoreItems()) {
            adapter.fetchMoreItems();
        }
        else {
            swipeToRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onResendMessage(String body) {
        // Replaces any text in the editor with the body of the message being resent.
        message.setText(body);
    }

    @Override
    public void onRoutingUpdated(SmsConnector connector) {
        // Ignored once detached, because getString needs the attached activity.
        if (getActivity() != null) {
            if (connector != null) {
                int color;
                int textId;
                // Connector ids 0, 3, 2 and 1 use fixed button colours and labels; any other id
                // uses the connector's own colour with the generic connector label.
                if (connector.getId() == 0) {
                    color = ColorableSendButton.SIM_COLOR;
                    textId = R.string.send_button_routing_sms;
                } else if (connector.getId() == 3) {
                    color = ColorableSendButton.SIM_MMS_COLOR;
                    textId = R.string.send_button_routing_mms;
                } else if (connector.getId() == 2) {
                    color = ColorableSendButton.FRIENDS_COLOR;
                    textId = R.string.send_button_routing_friends;
                } else if (connector.getId() == 1) {
                    color = ColorableSendButton.MYSMS_COLOR;
                    textId = R.string.send_button_routing_connector;
                } else {
                    color = connector.getColor();
                    textId = R.string.send_button_routing_connector;
                }

                colorableButton.setColor(color, getString(textId));
                colorableButton.setScheduled(draftScheduledDate != null);

                // Running the counter again updates the counter and typing state for the new
                // connector, whose id isFriends reads.
                smsCharCounter.afterTextChanged(message.getText());
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // show the shadow only while the list can still scroll down
        composePanelShadow.setVisibility(ViewCompat.canScrollVertically(messageListView, 1) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the list still handles its own scrolling and clicks.
        lastTouchEventY = event.getRawY();
        
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The -1 placeholder makes saveDraft inside initFromConversation skip, so the empty editor
        // does not overwrite the stored draft before it is restored; since messageListView exists
        // now, setConversationId loads the conversation at once.
        if (conversationId > 0) {
            int oldId = conversationId;
            conversationId = -1;
            setConversationId(oldId, focusInput);
        }
    }

    protected void updateAttachmentsView() {
        // The counter's limits depend on whether attachments exist, so it runs again before the
        // views change.
        smsCharCounter.setHasAttachment(!attachments.isEmpty());
        smsCharCounter.afterTextChanged(message.getText());
        
        attachmentsView.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
        
        // Removes views whose attachment has left the list; i is decremented so the child that
        // shifted into slot i is checked as well.
        for (int i = 0; i < attachmentsContainer.getChildCount(); i++) {
            View currentView = attachmentsContainer.getChildAt(i);
            if (currentView.getId() == R.id.draftAttachment && currentView.getTag() instanceof Attachment && !attachments.contains(currentView.getTag())) {
                attachmentsContainer.removeViewAt(i);
                i--;
            }
        }
        
        int totalFileSize = 0;
        if (!attachments.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
         
            for (Attachment attachment : attachments) {
                // Allowed MMS types add their file size, and any other type adds the whole maximum
                // MMS size; for example, a 300000-byte image plus one disallowed file gives 300000
                // plus the preference value.
                totalFileSize += MessageUtil.isMmsAttachmentTypeAllowed(attachment.getMimeType()) ? attachment.getFileSize() : App.getPreferences().getMaxMmsSize();
                
                View view = null;
                // A view already tagged with this attachment is reused, so only new attachments
                // inflate views.
                for (int i = 0; i < attachmentsContainer.getChildCount(); i++) {
                    View currentView = attachmentsContainer.getChildAt(i);
                    if (attachment.equals(currentView.getTag())) {
                        view = currentView;
                        break;
                    }
                }
                
                if (view == null) {
                    view = inflater.inflate(R.layout.draft_attachment_item_view, attachmentsContainer, false);
                    view.setTag(attachment);
                    registerForContextMenu(view);
                    view.setOnClickListener(this);
                    
                    // Inserted before the container's last child, which therefore stays at the
                    // end.
                    attachmentsContainer.addView(view, attachmentsContainer.getChildCount() - 1);
                }

                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);

                TextView fileSize = (TextView) view.findViewById(R.id.fileSize);
                fileSize.setText(attachment.getReadableFileSize());
                
                if (attachment.getPreviewDrawable() != null) {
                    /*
                     * This file has an image that can be previewed.
                     */
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageDrawable(attachment.getPreviewDrawable());
                    progress.setVisibility(View.GONE);
                }
                else if (attachment.getTypeId() == 0) {
                    /*
                     * Miscellaneous file type.
                     */
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(R.drawable.ic_misc_file);
                    progress.setVisibility(View.GONE);
                }
                else {
                    /*
                     * No preview so we need to make our user wait while we process the file.
                     */
                    imageView.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                }
            }
        }
        
        // Routing receives the attachment count and the size total computed above.
        routingHandler.setAttachmentData(attachments.size(), totalFileSize);
        // Four attachments is the limit: at four, the add button hides and the activity is told
        // that no more can be added.
        addAttachment.setVisibility(attachments.size() < 4 ? View.VISIBLE : View.GONE);
        ((Callbacks) getActivity()).onAttachmentStateChanged(attachments.size() < 4);
        
        attachmentsContainer.invalidate();
        updateMessageEditorMaxSize();
    }

    /**
     * Before onCreateView, the id and focus flag are only stored for onViewCreated; after it, the
     * conversation is fetched from ConversationsCache and loaded at once, even when the cache
     * returns null.
     */
    public void setConversationId(int id, boolean shouldFocusInput) {
        if (messageListView == null) {
            this.conversationId = id;
            this.focusInput = shouldFocusInput;
        }
        else {
            initFromConversation(ConversationsCache.getInstance().getConversation(id), shouldFocusInput);
        }
    }
    
    public void setDraftScheduledDate(long draftScheduledDate) {
        // A past or current time clears scheduling, and the send button shows the resulting
        // scheduled state.
        if (isDateInPast(draftScheduledDate)) {
            this.draftScheduledDate = null;
        }
        else {
            this.draftScheduledDate = Calendar.getInstance();
            this.draftScheduledDate.setTimeInMillis(draftScheduledDate);
        }
        colorableButton.setScheduled(this.draftScheduledDate != null);
    }
    
    public void setEmojiContainer(EmojiContainerLayout emojiContainer) {
        this.emojiContainer = emojiContainer;
        
        // Registers this fragment for emoji selection, backspace and popup show or hide events.
        this.emojiContainer.setCallbacks(this);
    }

    public void showMessageDetailPopup(Message message) {
        // A second tap on the message whose popup is showing only cancels it; a tap on another
        // message cancels the old popup and shows a new one.
        if (message == null) {
            return;
        }
        
        if (messageDetailToast != null) {
            messageDetailToast.cancel();
            if (messageDetailToastId == message.getId()) {
                messageDetailToast = null;
                return;
            }
        }
        
        // Vertical offset is the raw touch Y plus the list's top in the window minus the
        // toast_offset dimension; for example, touch 400, list top 100 and offset 50 give 450 from
        // the top.
        int[] location = new int [2];
        messageListView.getLocationInWindow(location);
        
        // Scheduled messages show their scheduled time, other messages their send time.
        messageDetailToast = PopupUtil.createMessageDetailPopup(getActivity(), message.getOrigin(), message.getStatus().id,
                message.isIncoming(), message.getDateScheduled() > 0 ? message.getDateScheduled() : message.getDateSent());
        messageDetailToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, getMessageDetailHorizontalOffset(messageListView), 
                (int) lastTouchEventY + location[1] - (getActivity().getResources().getDimensionPixelSize(R.dimen.toast_offset)));
        messageDetailToast.show();
        
        messageDetailToastId = message.getId();
    }

    public void updateMessages() {
        // Hands the reload of this conversation's messages to the conversations cache.
        ConversationsCache.getInstance().updateMessagesAsync(conversationId);
    }
}
