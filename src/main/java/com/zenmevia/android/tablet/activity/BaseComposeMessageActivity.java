/*
 * Runs a screen for composing a message to one or more recipients with up to four file
 * attachments, then sending it now or at a scheduled time. Incoming intents can pre-fill the text,
 * the recipient or the attachments. Edits to the recipient field and the text feed a
 * RoutingHandler, which picks a connector and calls back into onRoutingUpdated to recolour the
 * send button and set sendButtonStateIsNone. The attachments list is the source for the draft
 * views, the size totals given to routing, and the attach menu item. Sending goes through
 * MessageSender, either directly or after first creating a group, and its callback ends the
 * activity.
 */
package com.zenmevia.android.tablet.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.adapter.RoutingAdapter;
import com.zenmevia.android.tablet.attachments.AttachmentType;
import com.zenmevia.android.tablet.cache.AttachmentsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Attachment;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Group;
import com.zenmevia.android.tablet.data.SmsConnector;
import com.zenmevia.android.tablet.dialog.InviteFriendDialog;
import com.zenmevia.android.tablet.dialog.ScheduleMessageDialog;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.theming.ThemedTabletActivity;
import com.zenmevia.android.tablet.util.AlertUtil;
import com.zenmevia.android.tablet.util.AttachmentUtil;
import com.zenmevia.android.tablet.util.ContactDisplayUtil;
import com.zenmevia.android.tablet.util.EmojiParser;
import com.zenmevia.android.tablet.util.MessageSender;
import com.zenmevia.android.tablet.util.MessageUtil;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.android.tablet.util.RoutingHandler;
import com.zenmevia.android.tablet.util.SmsCharCounter;
import com.zenmevia.android.tablet.util.SubscriptionUtil;
import com.zenmevia.android.tablet.view.AttachmentView;
import com.zenmevia.android.tablet.view.EmojiContainerLayout;
import com.zenmevia.android.tablet.view.EmojiKeyboardView;
import com.zenmevia.android.tablet.view.RecipientsEditorView;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.util.PopupUtil;
import com.zenmevia.android.theme.util.ThemeUtil;
import com.zenmevia.android.theme.view.ColorableSendButton;
import com.zenmevia.api.domain.group.GroupCreateResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class BaseComposeMessageActivity extends ThemedTabletActivity
        implements View.OnClickListener, RoutingHandler.RoutingCallback, EmojiKeyboardView.Callbacks,
        AttachmentUtil.AttachmentUpdateListener, View.OnLongClickListener, MessageSender.MessagesAddedCallback,
        View.OnKeyListener, View.OnFocusChangeListener, ScheduleMessageDialog.SchedulingCallbacks {
    /**
     * Set up in onCreate; its callbacks are this activity, and it is told to hide its popup when
     * the editor loses focus and on destroy.
     */
    protected EmojiContainerLayout emojiContainer = null;
    private RecipientsEditorView to = null;
    protected EditText message = null;
    private ColorableSendButton send = null;
    /**
     * True while routing has no usable connector or the recipients are invalid; onSendClick then
     * shows the invalid-recipients dialog instead of sending.
     */
    private boolean sendButtonStateIsNone = true;
    private ImageView addAttachment = null;
    protected LinearLayout attachmentsView = null;
    protected LinearLayout attachmentsContainer = null;
    private View scroll = null;
    /**
     * Created in onCreate before any listener that uses it is attached, so the counter, the
     * watcher and the receiver can all rely on it being non-null.
     */
    private RoutingHandler routingHandler = null;
    private SmsCharCounter smsCharCounter = null;
    private UpdateReceiver receiver = null;
    /**
     * Shared draft key for every attachment in this compose session; it is created lazily on the
     * first attachment and passed to each send call.
     */
    private String attachmentKey = null;
    /**
     * Draft attachments in the order they were added; updateAttachmentsView, onPrepareOptionsMenu
     * and handleIntent all cap it at 4 entries.
     */
    protected List<Attachment> attachments = new ArrayList<Attachment>();
    /**
     * Null means send now; it is set only by onScheduledDateSet and only to a time after the
     * moment it was chosen.
     */
    protected Calendar scheduledDate = null;
    /**
     * True only when the activity was started with a null intent action; onMessagesAdded then
     * opens the single recipient's conversation.
     */
    private boolean openConversationOnSend = false;
    /**
     * Kept from onCreateOptionsMenu so onPrepareOptionsMenu can hide it once the attachment limit
     * is reached.
     */
    private MenuItem attachMenuItem;

    /**
     * Receives the counter text that smsCharCounter builds and the editor's current line count
     * after every text change.
     */
    protected abstract void updateCounterText(String text, int numberOfLines);

    /**
     * Hook that runs after the content view and toolbar are set but before this class looks up its
     * views.
     */
    protected void initLayout() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findViewById below depends on this layout, so it has to be set before any of the
        // view lookups.
        setContentView(R.layout.compose_message_activity);

        initToolbar();
        setTitle(R.string.compose_message_title);
        initLayout();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The handler receives this activity as its RoutingCallback, so connector changes arrive
        // in onRoutingUpdated.
        routingHandler = new RoutingHandler(this);

        emojiContainer = (EmojiContainerLayout) findViewById(R.id.emojiContainer);
        emojiContainer.setCallbacks(this);

        scroll = findViewById(R.id.scrollView);
        to = ((RecipientsEditorView) findViewById(R.id.to));
        message = ((EditText) findViewById(R.id.editor));
        send = ((ColorableSendButton) findViewById(R.id.send));
        attachmentsView = ((LinearLayout) findViewById(R.id.attachments));
        attachmentsContainer = (LinearLayout) findViewById(R.id.attContainer);
        addAttachment = (ImageView) findViewById(R.id.addAttachment);
        Drawable drawable = getResources().getDrawable(R.drawable.ab_new_content);
        drawable = ThemeUtil.getTintDrawable(this, drawable, R.color.secondary_text_color, true);
        addAttachment.setImageDrawable(drawable);
        addAttachment.setVisibility(View.GONE);
        addAttachment.setOnClickListener(this);

        send.setOnClickListener(this);
        send.setOnLongClickListener(this);
        send.setColor(ColorableSendButton.NONE_COLOR, getString(R.string.send_button_routing_none_selected));

        // The counter uses the current connector to decide whether connector id 2 is active. On
        // each change it gives the text to routing and formats the counter string from count,
        // count plus numberOfMessages, and remaining. For example, count 1, numberOfMessages 1 and
        // remaining 120 fill the string with 1, 2 and 120.
        smsCharCounter = new SmsCharCounter(this) {
            @Override
            public boolean isFriends() {
                SmsConnector connector = routingHandler.getCurrentConnector();
                return connector != null && connector.getId() == 2;
            }

            @Override
            public void onChange(int remaining, int count, int numberOfMessages) {
                routingHandler.updateText(message.getText().toString());
                String text = getString(R.string.message_counter_text, Integer.valueOf(count),
                        Integer.valueOf(count + numberOfMessages), Integer.valueOf(remaining));
                updateCounterText(text, message.getLineCount());
            }
        };
        message.addTextChangedListener(smsCharCounter);
        message.setOnKeyListener(this);
        // Setting the text after the watcher is attached passes the empty text through
        // smsCharCounter once.
        message.setText(null);
        message.setOnFocusChangeListener(this);

        // The Handler is created here on the UI thread, so the debounced recipient update also
        // runs there.
        to.addTextChangedListener(new RecipientsTextWatcher(new Handler()));
        receiver = new UpdateReceiver();
        // Refreshes the routing addresses whenever a contacts-updated broadcast arrives; onDestroy
        // pairs this with unregisterReceiver.
        registerReceiver(receiver, new IntentFilter("com.zenmevia.android.tablet.CONTACTS_UPDATED"));

        // Runs after all views and listeners exist, because intent handling fills the editor, the
        // recipients and the attachments.
        handleIntent(getIntent());
    }

    /**
     * Hook that subclasses override; its value is passed on whenever this screen opens the
     * conversation list.
     */
    protected boolean launchedFromWidget() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (emojiContainer != null) {
            emojiContainer.hideEmojiPopup();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Only reacts to the contacts-updated action; it recomputes addresses with the first flag true
     * and the second false, so recipients stay as separate entries.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenmevia.android.tablet.CONTACTS_UPDATED".equals(intent.getAction())) {
                routingHandler.setMsisdns(getValidMsisdns(true, false));
            }
        }

    }

    /**
     * Debounces edits to the recipient field. Each change cancels the pending update and reposts
     * it, so the update runs once, 1000 ms after the last keystroke.
     */
    private class RecipientsTextWatcher implements TextWatcher {
        private Handler handler;

        public RecipientsTextWatcher(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            handler.removeCallbacks(update);
            handler.postDelayed(update, 1000);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * Pushes the current addresses to routing. It repaints from the current connector only
         * when a valid recipient set exists, and otherwise falls back to the none state.
         */
        private Runnable update = new Runnable() {
            @Override
            public void run() {
                routingHandler.setMsisdns(getValidMsisdns(true, false));

                if (to.hasRecipient() && !to.hasInvalidRecipientCombination()) {
                    onRoutingUpdated(routingHandler.getCurrentConnector());
                } else {
                    send.setColor(ColorableSendButton.NONE_COLOR,
                            getString(R.string.send_button_routing_none_selected));
                }
            }
        };

    }

    /**
     * Also called from onNewIntent, so a second intent adds to the fields already filled instead
     * of starting fresh.
     */
    private void handleIntent(Intent intent) {

        // Any intent with an action, such as a share intent, leaves the activity to just finish
        // after sending.
        openConversationOnSend = intent.getAction() == null;

        if (intent.hasExtra("msg_body")) {
            message.setText(intent.getStringExtra("msg_body"));
        }

        // Multi-share adds each stream as a generic file and stops with a toast once 4 attachments
        // exist. On success it returns before any recipient handling. If an exception is thrown,
        // it is logged and handling continues below; because the action is not ACTION_SEND, that
        // leads into the recipient branch.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_SEND_MULTIPLE)
                && intent.hasExtra(Intent.EXTRA_STREAM)) {
            try {
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                for (Uri uri : uris) {
                    // too many attachments
                    if (attachments.size() >= 4) {
                        Toast.makeText(this, R.string.attachment_too_many_attachments, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    handleAttachmentResult(AttachmentType.MISC_FILE, uri);
                }
                return;
            } catch (Exception e) {
                App.error("unsupported stream data", e);
            }
        }

        String msisdn = null;
        // A single share replaces the editor text with EXTRA_TEXT and adds at most one stream,
        // again as a generic file.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_SEND)) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            message.setText(text);

            if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                try {
                    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    handleAttachmentResult(AttachmentType.MISC_FILE, uri);
                } catch (Exception e) {
                    App.error("unsupported stream data", e);
                }
            }
        } else {
            if (intent.getData() != null) {
                // For a URI such as smsto:X this takes the part after the scheme, X. The msisdn
                // extra is used only when there is no data URI.
                msisdn = intent.getData().getSchemeSpecificPart();
            }
            if (msisdn == null && intent.hasExtra("msisdn")) {
                msisdn = intent.getStringExtra("msisdn");
            }

            if (msisdn != null) {
                // An existing conversation for this address opens in the conversation list
                // instead, and this screen closes.
                if (ConversationsCache.getInstance().getConversation(msisdn) != null) {
                    startActivity(App.getIntentConversationList(this, msisdn, launchedFromWidget()));
                    finish();
                    return;
                }

                to.setText(msisdn);

                String normalizedMsisdn = I18n.normalizeMsisdn(msisdn);

                Contact contact = ContactsCache.getInstance().getContact(normalizedMsisdn);
                Group group = null;
                if (Contact.isGroupChat(normalizedMsisdn)) {
                    group = GroupsCache.getInstance().getGroup(Contact.getGroupId(normalizedMsisdn));
                }
                // Shows the recipient from a known contact or group; for unknown addresses only
                // the plain text set above stays in the field.
                if (contact != null || group != null) {
                    List<RecipientsEditorView.Recipient> recipients = new ArrayList<RecipientsEditorView.Recipient>();
                    recipients.add(to.new Recipient(contact, group, msisdn, null));

                    to.populate(recipients);
                }

                message.requestFocus();
            }
        }
    }

    /**
     * A time equal to the current instant counts as past, because compareTo returns 0 in that
     * case.
     */
    private boolean isDateInPast(long scheduledDate) {
        if (new Date(scheduledDate).compareTo(Calendar.getInstance().getTime()) <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks are ordered. Invalid routing or recipients show a dialog first. An empty text with no
     * attachments does nothing. A text that is too long returns silently. More than 50 addresses
     * shows the dialog with code 203. A recipient with no connector shows the no-channel dialog.
     * Otherwise it sends.
     */
    private void onSendClick() {
        SmsConnector connector = routingHandler.getCurrentConnector();
        if (sendButtonStateIsNone || to.hasInvalidRecipientCombination()
                || to.hasInvalidRecipient(connector != null && connector.getId() == 2)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.alert_sending_title);
            builder.content(R.string.alert_recipients_invalid_text);
            builder.positiveText(android.R.string.ok);
            builder.show();
        } else if (message.getText().length() > 0 || attachments.size() > 0) {
            if (smsCharCounter.isMessageTooLong()) {
                return;
            }

            // Under connector id 3 the recipients come back joined into one entry, so they count
            // as 1 against the 50 limit.
            String[] msisdns = getValidMsisdns();

            if (msisdns.length > 50) {
                AlertUtil.showDialog(this, 203, R.string.alert_general_title);
                return;
            }

            if (to.hasRecipient() && connector == null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.alert_sending_title);
                builder.content(R.string.alert_no_channel_available_text);
                builder.positiveText(android.R.string.ok);
                builder.show();
            } else if (to.hasRecipient()) {
                // Several recipients on connector id 2 are first turned into a group, and the
                // message is sent to that group.
                if (msisdns.length > 1 && connector != null && connector.getId() == 2) {
                    sendToFriendsGroup(connector);
                } else {
                    send(connector);
                }
            }
        }
    }

    /**
     * Uses the shared attachmentKey, so the send picks up every draft attachment, and passes this
     * activity as the callback that later calls onMessagesAdded.
     */
    private void send(SmsConnector connector) {
        MessageSender.sendMessageAsync(connector.getId(), getValidMsisdns(), message.getText().toString(),
                attachmentKey, scheduledDate, routingHandler.isModified(), this);
    }

    /**
     * Checks the name length and member count on the UI thread, creates the group on a background
     * thread, then posts the result back through a Handler made on the calling thread. The limits
     * come from integer resources.
     */
    private void sendToFriendsGroup(final SmsConnector connector) {
        String[] tos = getValidMsisdns();

        String groupName = ContactDisplayUtil.getMmsGroupNameByMsisdns(tos);
        // A name over the resource limit is cut to its first 27 characters plus "...". A
        // 40-character name therefore becomes 30 characters.
        if (groupName.length() > App.getContext().getResources().getInteger(R.integer.max_group_name_length)) {
            groupName = String.format("%s...", groupName.substring(0, 27));
        }
        if (tos.length > App.getContext().getResources().getInteger(R.integer.max_group_members)) {
            Toast.makeText(this, R.string.info_group_limit_exceeded_text, Toast.LENGTH_SHORT).show();
            return;
        }
        final long[] normalizedNumbers = new long[tos.length];
        for (int i = 0; i < tos.length; i++) {
            normalizedNumbers[i] = I18n.normalizeMsisdnApi(tos[i]);
        }

        final String finalGroupName = groupName;
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                final GroupCreateResponse response = GroupsCache.getInstance().createGroup(finalGroupName,
                        normalizedNumbers);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null response reaches AlertUtil as error code 0; a non-zero error code
                        // is shown as is.
                        if (response == null || response.getErrorCode() != 0) {
                            AlertUtil
                                    .showDialog(BaseComposeMessageActivity.this,
                                            (response != null ? response.getErrorCode() : 0),
                                            R.string.alert_general_title);
                        } else {
                            final String groupConversation = Contact.getGroupMsisdn(response.getGroupId());
                            // This callback replaces the activity's own onMessagesAdded. After
                            // sending it always opens the new group conversation and finishes.
                            MessageSender.MessagesAddedCallback callback = new MessageSender.MessagesAddedCallback() {
                                @Override
                                public void onMessagesAdded() {
                                    startActivity(App.getIntentConversationList(BaseComposeMessageActivity.this,
                                            groupConversation));
                                    finish();
                                }
                            };
                            MessageSender.sendMessageAsync(connector.getId(), new String[] { groupConversation },
                                    message.getText().toString(), attachmentKey, scheduledDate,
                                    routingHandler.isModified(), callback);
                        }
                    }
                });
            }
        }
                .start();
    }

    /**
     * Each attachment is created under the session's draft key with this activity as its update
     * listener. The view is refreshed at once, before the file has finished loading.
     */
    public void handleAttachmentResult(final AttachmentType type, Uri uri) {

        if (attachmentKey == null) {
            // The current time in milliseconds makes the key; for example, 1700000000000 gives
            // DRAFT-1700000000000.
            attachmentKey = "DRAFT-" + System.currentTimeMillis();
        }

        Attachment attachment = AttachmentUtil.createAttachment(attachmentKey, type, uri, this);
        attachments.add(attachment);
        updateAttachmentsView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed pickers are ignored before the request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request codes are the ids of the attachment types, so AttachmentType.from maps the code
        // back to the type that was requested.
        if (requestCode == AttachmentType.IMAGE.id ||
                requestCode == AttachmentType.TAKE_PHOTO.id ||
                requestCode == AttachmentType.MISC_FILE.id) {
            final AttachmentType type = AttachmentType.from(requestCode);
            final Uri uri = AttachmentUtil.getAttachmentUriFromIntent(type, intent);

            handleAttachmentResult(type, uri);
        }
    }

    @Override
    public void onAttachmentFailed(final Attachment attachment, final int errorTextId) {
        attachments.remove(attachment);
        attachmentsContainer.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseComposeMessageActivity.this, errorTextId, Toast.LENGTH_SHORT).show();
                updateAttachmentsView();
            }
        });
    }

    @Override
    public void onAttachmentUpdated(Attachment attachment) {
        // Saves each update to the attachments cache before the UI refresh, which is posted to the
        // UI thread.
        AttachmentsCache.getInstance().saveAttachment(attachment);

        attachmentsContainer.post(new Runnable() {
            @Override
            public void run() {
                updateAttachmentsView();
            }
        });
    }

    /**
     * Refreshes the draft attachment views to match the attachments list. It removes views whose
     * attachment is gone, adds missing ones, updates icons, and then passes the count and size
     * total to routing.
     */
    protected void updateAttachmentsView() {
        boolean hasAttachments = !attachments.isEmpty();
        boolean maxAttachmentsReached = attachments.size() >= 4;

        attachmentsView.setVisibility(hasAttachments || !shouldHideAttachmentContainerIfEmpty() ?
                View.VISIBLE : View.GONE);
        // The inline add button shows only for 1 to 3 attachments; at 0 the menu item is the way
        // to attach, and at 4 both are hidden.
        addAttachment.setVisibility(hasAttachments && !maxAttachmentsReached ? View.VISIBLE : View.GONE);
        smsCharCounter.setHasAttachment(hasAttachments);
        // Re-running the counter lets the length limits reflect whether any attachment is present.
        smsCharCounter.afterTextChanged(message.getText());
        int totalSize = 0;

        for (int index = 0; index < attachmentsContainer.getChildCount(); index++) {
            View childView = attachmentsContainer.getChildAt(index);
            if (childView.getId() == R.id.draftAttachment
                    && childView.getTag() instanceof Attachment
                    && !attachments.contains(childView.getTag())) {
                attachmentsContainer.removeViewAt(index);
                // Removing a child shifts the later ones down by one, so the index steps back to
                // check the child that moved into this slot.
                index = index - 1; // don't step over next child
            }
        }

        if (hasAttachments) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (Attachment attachment : attachments) {

                // An attachment whose MIME type is not allowed counts at the full maximum MMS
                // size. For example, a 100 KB allowed image plus a disallowed file with a 300 KB
                // maximum gives a total of 400 KB.
                if (MessageUtil.isMmsAttachmentTypeAllowed(attachment.getMimeType())) {
                    totalSize += attachment.getFileSize();
                } else {
                    totalSize += new Preferences(this).getMaxMmsSize();
                }

                View childView = null;
                for (int index = 0; index < attachmentsContainer.getChildCount(); index++) {
                    View potentialChild = attachmentsContainer.getChildAt(index);
                    // Views are matched to attachments by their tag using equals, so an existing
                    // view is reused instead of being inflated again.
                    if (attachment.equals(potentialChild.getTag())) {
                        childView = potentialChild;
                        break;
                    }
                }

                if (childView == null) {
                    childView = inflater.inflate(R.layout.draft_attachment_item_view, attachmentsContainer, false);
                    childView.setTag(attachment);
                    registerForContextMenu(childView);
                    childView.setOnClickListener(this);
                    // Inserting at count minus one keeps whatever view is currently last in the
                    // container at the end.
                    attachmentsContainer.addView(childView, attachmentsContainer.getChildCount() - 1);
                }

                ImageView attachmentIcon = (ImageView) childView.findViewById(R.id.image);
                ProgressBar loading = (ProgressBar) childView.findViewById(R.id.progress);
                TextView fileSize = (TextView) childView.findViewById(R.id.fileSize);

                fileSize.setText(attachment.getReadableFileSize());

                // The icon is a preview when there is one, a generic file icon for type id 0, and
                // otherwise a progress spinner until an update arrives.
                if (attachment.getPreviewDrawable() != null) {
                    attachmentIcon.setVisibility(View.VISIBLE);
                    attachmentIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    attachmentIcon.setImageDrawable(attachment.getPreviewDrawable());
                    loading.setVisibility(View.GONE);
                } else if (attachment.getTypeId() == 0) {
                    attachmentIcon.setVisibility(View.VISIBLE);
                    attachmentIcon.setScaleType(ImageView.ScaleType.CENTER);
                    attachmentIcon.setImageResource(R.drawable.ic_misc_file);
                    loading.setVisibility(View.GONE);
                } else {
                    loading.setVisibility(View.VISIBLE);
                    attachmentIcon.setVisibility(View.GONE);
                }

            }
        }

        routingHandler.setAttachmentData(attachments.size(), totalSize);

        // Triggers onPrepareOptionsMenu again so the attach item follows the new attachment count.
        invalidateOptionsMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.draft_attachment_context, menu);
        menu.setHeaderTitle(R.string.add_attachment);

        // Stores the tapped attachment in the menu info, which is the only way
        // onContextItemSelected learns which attachment the menu refers to.
        if (menuInfo instanceof AttachmentView.AttachmentContextMenuInfo && view.getTag() instanceof Attachment) {
            AttachmentView.AttachmentContextMenuInfo attachmentMenuInfo =
                    (AttachmentView.AttachmentContextMenuInfo) menuInfo;
            attachmentMenuInfo.setAttachment((Attachment) view.getTag());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getMenuInfo() instanceof AttachmentView.AttachmentContextMenuInfo) {
            AttachmentView.AttachmentContextMenuInfo attachmentMenuInfo =
                    (AttachmentView.AttachmentContextMenuInfo) item.getMenuInfo();
            Attachment attachment = attachmentMenuInfo.getAttachment();

            if (item.getItemId() == R.id.deleteAttachment) {
                attachments.remove(attachment);
                updateAttachmentsView();
                // Only attachments with a positive id are deleted from the cache; others are just
                // dropped from the list.
                if (attachment.getId() > 0) {
                    AttachmentsCache.getInstance().deleteAttachment(attachment);
                }
            } else if (item.getItemId() == R.id.openAttachment && attachment.getUri() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The viewer gets read access to the attachment URI. If no activity handles the
                // view intent directly, the chooser is tried instead.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(attachment.getUri(), attachment.getMimeType());
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    startActivity(Intent.createChooser(intent, null));
                }
            }
        }

        // Returns true for every item, so no other context menu handler sees these items.
        return true;
    }

    protected boolean shouldHideAttachmentContainerIfEmpty() {
        return true;
    }

    @Override
    public void onBackspaceSelected() {
        // Simulates a soft-keyboard DEL key press so the editor deletes just as it would for a
        // typed backspace.
        KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        message.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(send)) {
            onSendClick();
        } else if (v.getId() == R.id.draftAttachment) {
            // Tapping a draft attachment opens the same context menu that a long press would.
            v.showContextMenu();
        } else if (v.equals(addAttachment)) {
            // The popup routes its items through onOptionsItemSelected, so popup and action bar
            // attach items are handled in one place.
            PopupUtil.showAttachmentPopupMenu(this, R.menu.add_attachment_options, v,
                    new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            }, false);
        }
    }

    /**
     * Long-pressing send opens a channel picker, but only when there is at least one valid
     * address. The current connector id is passed to the adapter, or -1 if there is none.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.equals(send) && getValidMsisdns().length > 0) {

            final String[] msisdns = getValidMsisdns();
            SmsConnector currentConnector = routingHandler.getCurrentConnector();

            final RoutingAdapter adapter = new RoutingAdapter(this, routingHandler.getAllowedChannels(),
                    currentConnector != null ? currentConnector.getId() : -1, msisdns);
            ListView lv = (ListView) getLayoutInflater().inflate(R.layout.list_view_dialog, null, false);
            lv.setAdapter(adapter);

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.dialog_routing_title);
            builder.customView(lv, false);
            final MaterialDialog alert = builder.build();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final SmsConnector connector = adapter.getItem(position);

                    // For connector id 2 with the adapter's invite flag set, choosing it opens an
                    // invite for the first recipient instead of switching the channel.
                    if (connector.getId() == 2 && adapter.isA2aInvite()) {
                        if (msisdns != null && msisdns.length > 0) {
                            InviteFriendDialog dialog = new InviteFriendDialog(BaseComposeMessageActivity.this,
                                    msisdns[0]);
                            dialog.show();
                        }
                    } else {
                        routingHandler.selectChannel(connector.getId());
                    }

                    alert.dismiss();
                }
            });

            // The dialog can outlive the activity window; a bad token is logged instead of
            // crashing.
            try {
                alert.show();
            } catch (android.view.WindowManager.BadTokenException e) {
                App.warn("tried to show routing options but activity is no longer running");
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onEmojiShown(boolean cameFromTextInput) {
    }

    @Override
    public void onEmojiHidden() {
    }

    @Override
    public void onEmojiSelected(String emoji, boolean alreadyParsed) {
        // Spans are added here unless the caller has already parsed the emoji.
        CharSequence charSecEmoji = alreadyParsed ? emoji : EmojiParser.addEmojiSpans(this, emoji);

        int cursorPosition = message.getSelectionStart();
        Editable editText = message.getText();
        editText.replace(cursorPosition, cursorPosition, charSecEmoji);

        // The caret moves forward by the raw emoji string length. For example, a cursor at 5 and
        // an emoji of length 2 leave the caret at 7.
        message.setSelection(cursorPosition + emoji.length());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.equals(message) && !hasFocus && emojiContainer != null) {
            emojiContainer.hideEmojiPopup();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
        // Ctrl or Shift plus Enter sends on key release and consumes the event; a plain Enter
        // passes through to the editor.
        if (keyevent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER
                && (keyevent.isCtrlPressed() || keyevent.isShiftPressed())) {
            onSendClick();
            return true;
        }
        return false;
    }

    @Override
    public void onRoutingUpdated(SmsConnector connector) {
        // A missing connector or any recipient invalid for it puts the button into the none state,
        // which blocks sending in onSendClick.
        if (connector == null || to.hasInvalidRecipient(connector.getId() == 2)) {
            send.setColor(ColorableSendButton.NONE_COLOR,
                    getString(R.string.send_button_routing_none_selected));
            sendButtonStateIsNone = true;
        } else {
            // These defaults apply to ids other than 0 to 3: the connector colour with the
            // none-selected description.
            int color = ColorableSendButton.MYSMS_COLOR;
            int descriptionId = R.string.send_button_routing_none_selected;
            if (connector.getId() == 0) {
                color = ColorableSendButton.SIM_COLOR;
                descriptionId = R.string.send_button_routing_sms;
            } else if (connector.getId() == 3) {
                color = ColorableSendButton.SIM_MMS_COLOR;
                descriptionId = R.string.send_button_routing_mms;
            } else if (connector.getId() == 2) {
                color = ColorableSendButton.FRIENDS_COLOR;
                descriptionId = R.string.send_button_routing_friends;
            } else if (connector.getId() == 1) {
                color = ColorableSendButton.MYSMS_COLOR;
                descriptionId = R.string.send_button_routing_connector;
            }
            send.setColor(color, getString(descriptionId));
            // The counter runs again because its limits depend on the connector, for example
            // through isFriends.
            smsCharCounter.afterTextChanged(message.getText());
            sendButtonStateIsNone = false;
        }
        // Runs in both branches, so the scheduled marker stays in step whatever the routing state.
        send.setScheduled(scheduledDate != null);
    }

    /**
     * With the mms flag, all numbers are joined with ";" into a single entry; for example, a and b
     * become "a;b". An empty list is never joined and gives an empty array.
     */
    private String[] getValidMsisdns(boolean a2a, boolean mms) {
        List<String> msisdns = to.getValidNumbers(a2a);
        if (mms && !msisdns.isEmpty()) {
            // add whole array as one msisdn entry
            StringBuilder msisdnsStr = new StringBuilder();
            for (String number : msisdns) {
                msisdnsStr.append(number).append(";");
            }
            return new String[] { msisdnsStr.substring(0, msisdnsStr.length() - 1) };
        } else {
            return msisdns.toArray(new String[msisdns.size()]);
        }
    }

    /**
     * The flags come from the current connector: id 2 sets the first and id 3 sets the second;
     * with no connector both are false.
     */
    private String[] getValidMsisdns() {
        SmsConnector connector = routingHandler.getCurrentConnector();
        return getValidMsisdns(connector != null && connector.getId() == 2,
                connector != null && connector.getId() == 3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.compose_message_activity, menu);

        attachMenuItem = menu.findItem(R.id.attach);
        MenuItem attachImage = menu.findItem(R.id.menu_attach_image);
        MenuItem takePhoto = menu.findItem(R.id.menu_take_photo);
        MenuItem attachFile = menu.findItem(R.id.menu_attach_file);

        int drawableColor;
        // Theme value "1" selects the dark menu tint; any other value gets the light tint.
        if ("1".equals(ThemePreferences.getActiveTheme(this))) {
            drawableColor = R.color.menu_item_dark_color;
        } else {
            drawableColor = R.color.menu_item_light_color;
        }
        attachImage.setIcon(
                ThemeUtil.getTintDrawable(this, attachImage.getIcon(), drawableColor, true));
        takePhoto.setIcon(
                ThemeUtil.getTintDrawable(this, takePhoto.getIcon(), drawableColor, true));
        attachFile.setIcon(
                ThemeUtil.getTintDrawable(this, attachFile.getIcon(), drawableColor, true));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // attachMenuItem is set in onCreateOptionsMenu, which runs before this method, and the
        // item hides once 4 attachments exist.
        attachMenuItem.setVisible(attachments.size() < 4);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation opens the conversation list with no address and returns without
            // calling super.
            startActivity(App.getIntentConversationList(this, null, launchedFromWidget()));
            return true;
        } else if (item.getItemId() == R.id.menu_attach_image) {
            AttachmentUtil.addNewAttachment(this, AttachmentType.IMAGE);
        } else if (item.getItemId() == R.id.menu_take_photo) {
            AttachmentUtil.addNewAttachment(this, AttachmentType.TAKE_PHOTO);
        } else if (item.getItemId() == R.id.menu_attach_file) {
            AttachmentUtil.addNewAttachment(this, AttachmentType.MISC_FILE);
        } else if (item.getItemId() == R.id.scheduleMessage) {
            ScheduleMessageDialog dialog = new ScheduleMessageDialog();
            // Passing this activity as the callbacks means a chosen time arrives in
            // onScheduledDateSet.
            dialog.show(this, null, this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Up navigation is re-enabled on every resume as well as in onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onMessagesAdded() {
        // The conversation opens only for an exactly-one-address send. Under connector id 3
        // several recipients arrive here as one joined entry, so the length is also 1. The
        // activity finishes in every case.
        if (openConversationOnSend) {
            String[] msisdns = getValidMsisdns();
            if (msisdns.length == 1) {
                startActivity(App.getIntentConversationList(this, msisdns[0], launchedFromWidget()));
            }
        }
        finish();
    }

    @Override
    public void onScheduledDateSet(long millis) {
        // A past or current time clears scheduling, so the message is sent immediately.
        if (isDateInPast(millis)) {
            scheduledDate = null;
        } else {
            scheduledDate = Calendar.getInstance();
            scheduledDate.setTimeInMillis(millis);
        }
        send.setScheduled(scheduledDate != null);
    }

    @Override
    public void onScheduledPremiumClick() {
        // Passes 5 to the subscription flow unchanged.
        SubscriptionUtil.getInstance().launchSubscription(5);
    }

}
