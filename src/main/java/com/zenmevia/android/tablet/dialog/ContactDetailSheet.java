/*
 * Shows a bottom-sheet dialog for one conversation partner: a known contact, a server group, an
 * MMS group or a bare number. The sheet has a header (name, number, avatar colour) and a
 * one-column list of action rows. The static showContactSheet methods feed a Builder, which picks
 * the mode from the conversation address, builds group-member rows in processMenu, hands that list
 * to the sheet and shows it. init then inflates the layout, fills the title and header, and
 * appends invite and call rows for single numbers. Each row carries an int id that is passed to
 * the Builder's OnClickListener, and buildAndDisplayFrom maps those ids to actions. For groups the
 * title is editable, and dismiss() renames the group before the sheet may close.
 */
package com.zenmevia.android.tablet.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Group;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.util.AlertUtil;
import com.zenmevia.android.tablet.util.ContactDisplayUtil;
import com.zenmevia.android.tablet.util.GroupUtil;
import com.zenmevia.android.tablet.view.DismissableClosableSlidingLayout;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;
import com.zenmevia.android.theme.util.ThemeUtil;
import com.zenmevia.android.theme.view.BottomSheet;
import com.zenmevia.android.theme.view.ClosableSlidingLayout;
import com.zenmevia.android.theme.view.ImeCloseEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode lives in the contact, group and mmsGroup fields. initTitle and initViews test them in
 * that order, so the first non-null one wins. If all three are null, the sheet shows the plain
 * number held in usedMsisdn.
 */
public class ContactDetailSheet extends BottomSheet implements ImeCloseEditText.OnImeCloseListener,
        ImeCloseEditText.OnImeDoneListener {

    private DismissableClosableSlidingLayout dialogView;
    private View bottomSheetHeader;
    private View bottomSheetBackground;
    private TextView titleDisplay;
    private TextView numberDisplay;
    private TextView numberTypeDisplay;
    private ImeCloseEditText titleEditor;
    private GridView list;
    private ImageView headerBackgroundImage;
    private ImageView avatarImage;
    private TextView groupCount;

    /**
     * Receives the id of the clicked row as its which argument. When it is null, a row click only
     * dismisses the sheet.
     */
    private DialogInterface.OnClickListener listener;

    /**
     * The global layout listener in init stays registered, so this flag is what limits the
     * slide-in animation to the first layout pass.
     */
    private boolean animationShown = false;
    private BaseAdapter adapter;

    /**
     * setMenuItems replaces this with the Builder's list before show. showSingleContactActions
     * then appends to that same list object, so the adapter sees the builder rows first and the
     * invite and call rows after them.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private Contact contact = null;
    private Group group = null;
    private Conversation conversation;
    private View groupLeaveIcon;
    private View sheetBody;
    /**
     * Holds the whole conversation address of an MMS group chat. ContactDisplayUtil parses it for
     * the title, the member ids and the member numbers.
     */
    private String mmsGroup = null;

    private int displayedItemsLimit;
    /**
     * Number used for the header text, the header colour and the invite and call actions. If no
     * caller sets it, init copies it from the conversation.
     */
    private String usedMsisdn;

    public ContactDetailSheet(Context context) {
        super(context);
    }

    /**
     * Builds the sheet for a conversation and wires a listener that turns row ids into actions.
     * The casts assume the DialogInterface passed back is this sheet, which holds because the row
     * click listener in init passes ContactDetailSheet.this.
     */
    private static void buildAndDisplayFrom(final Context context,
            final Conversation conversation) {
        ContactDetailSheet.Builder builder = new ContactDetailSheet.Builder(context);
        builder.setConversation(conversation).listener(
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The add-member header row has id -1, which equals
                                                // BUTTON_POSITIVE. That row is acted on only when
                                                // the conversation is a group chat.
                                                if (which == DialogInterface.BUTTON_POSITIVE
                                                        && Contact.isGroupChat(
                                                                conversation.getMsisdn())) {
                                                    GroupUtil.addGroupMembers(context,
                                                            conversation);
                                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                    new InviteFriendDialog(context,
                                                            ((ContactDetailSheet) dialog)
                                                                    .getUsedMsisdn()).show();
                                                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                                    String msisdn = ((ContactDetailSheet) dialog)
                                                            .getUsedMsisdn();
                                                    if (!TextUtils.isEmpty(msisdn)) {
                                                        CallsCache.getInstance().placeCall(msisdn);
                                                    }
                                                } else {
                                                    // Member rows have ids 0, 1, 2 in member order, so
                                                    // clicking the second member matches the item with
                                                    // id 1. The loop stops at the first match.
                                                    for (MenuItem item : ((ContactDetailSheet) dialog)
                                                            .getMenuItems()) {
                                                        if (which == item.id) {
                                                            Intent intent;
                                                            // Opens the existing thread with that member if one
                                                            // is cached; otherwise it opens a new message to the
                                                            // member's number.
                                                            if (ConversationsCache.getInstance()
                                                                    .getConversation(item.msisdn)
                                                                    == null) {
                                                                intent = App.getIntentComposeMessage(
                                                                                context, item.msisdn);
                                                            } else {
                                                                intent = App.getIntentConversationList(
                                                                                context, item.msisdn);
                                                            }
                                                            context.startActivity(intent);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }).show();
    }

    /**
     * Returns a square bitmap, contactSheetAvatarSize pixels on each side, filled with one colour.
     * It serves as the round avatar for group and MMS group sheets, which have no picture.
     */
    private Bitmap getGroupAvatarBackground() {
        int size = getContext().getResources().getDimensionPixelSize(
                        R.dimen.contactSheetAvatarSize);

        // RGB_565 carries no alpha, which loses nothing here because the rectangle below covers
        // every pixel.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.category_text_color));
        canvas.drawRect(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight(), paint);

        return bitmap;
    }

    /**
     * Sets the header title by mode. Only the group case leaves the editor in use and fills it, so
     * the user can rename the group there.
     */
    private void initTitle() {
        if (contact != null) {
            titleDisplay.setText(contact.getName());
            titleDisplay.setVisibility(View.VISIBLE);
            titleEditor.setVisibility(View.GONE);
        } else if (group != null) {
            // dismiss() reads this editor back and renames the group when the trimmed text differs
            // from this name.
            titleEditor.setText(group.getName());
        } else if (mmsGroup != null) {
            titleDisplay.setText(ContactDisplayUtil.getMmsGroupNameByMsisdns(mmsGroup).getConcatenatedName());
            titleDisplay.setVisibility(View.VISIBLE);
            titleEditor.setVisibility(View.GONE);
        } else {
            // usedMsisdn must be non-null here. init fills it from the conversation before calling
            // this method when no number was set.
            if (usedMsisdn.equals(Contact.ECHO_CONTACT_ADDRESS)) {
                titleDisplay.setText(Contact.ECHO_CONTACT_NAME);
            } else {
                titleDisplay.setText(usedMsisdn);
            }
            titleDisplay.setVisibility(View.VISIBLE);
            titleEditor.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // Known contact: the header shows the number, a colour derived from it and the cached
        // avatar, followed by the invite and call rows.
        if (contact != null) {
            // configure header
            numberDisplay.setVisibility(View.VISIBLE);
            numberDisplay.setText(usedMsisdn);

            // The colour is computed from the normalised number, so the same number always gets
            // the same header colour across sheets.
            int color = ColoredAvatarUtil.getColorFromIdentifier(I18n.normalizeMsisdnApi(usedMsisdn));
            bottomSheetHeader.setBackgroundColor(color);

            // The callback swaps in a rounded version of the fetched avatar whenever the cache
            // delivers it.
            ContactsCache.getInstance().retrieveExistingAvatarImage(contact, avatarImage,
                    new ContactsCache.AvatarRetrievedCallback() {

                        @Override
                        public void onAvatarFetched(Bitmap avatar) {
                            avatarImage.setImageDrawable(new RoundedAvatarDrawable(avatar));
                        }
                    });

            // The type label is upper-cased, for example "mobile" becomes "MOBILE". When the type
            // is null, the view keeps the visibility set by the layout.
            String numberType = contact.getMsisdnType(usedMsisdn);
            if (numberType != null) {
                numberTypeDisplay.setVisibility(View.VISIBLE);
                numberTypeDisplay.setText(numberType.toUpperCase());
            }

            showSingleContactActions();
        } else if (group != null) {
            int color = ColoredAvatarUtil.getColorFromIdentifier(group.getId());

            dialogView.findViewById(R.id.groupMenu).setVisibility(View.VISIBLE);
            headerBackgroundImage.setImageDrawable(getContext().getResources().getDrawable(
                            R.drawable.bottom_sheet_groupavatar));
            bottomSheetHeader.setBackgroundColor(color);
            avatarImage.setImageDrawable(new RoundedAvatarDrawable(getGroupAvatarBackground()));
            avatarImage.setScaleType(ImageView.ScaleType.FIT_START);
            groupCount.setText(String.valueOf(group.getUserCount()));
            groupCount.setVisibility(View.VISIBLE);
            groupCount.setTextColor(color);
        } else if (mmsGroup != null) {
            headerBackgroundImage.setImageDrawable(getContext().getResources().getDrawable(
                            R.drawable.bottom_sheet_groupavatar));

            // The colour seed is the sum of all member ids. For example, ids 12 and 30 give 42, so
            // the same members give the same colour in any order.
            List<Long> recipientIds = ContactDisplayUtil.getMmsGroupMembers(mmsGroup);
            long id = 0;
            for (int i = 0; i < recipientIds.size(); i++) {
                id += recipientIds.get(i);
            }

            int color = ColoredAvatarUtil.getColorFromIdentifier(id);
            bottomSheetHeader.setBackgroundColor(color);
            avatarImage.setImageDrawable(new RoundedAvatarDrawable(getGroupAvatarBackground()));
            avatarImage.setScaleType(ImageView.ScaleType.FIT_START);
            groupCount.setText(String.valueOf(recipientIds.size()));
            groupCount.setVisibility(View.VISIBLE);
            groupCount.setTextColor(color);
        } else {
            // configure header
            numberDisplay.setVisibility(View.VISIBLE);
            numberDisplay.setText(usedMsisdn);

            long identifier = 0;
            int color;
            if (usedMsisdn.equals(Contact.ECHO_CONTACT_ADDRESS)) {
                color = getContext().getResources().getColor(
                                R.color.contact_sheet_background_mysms);
            } else {
                if (I18n.isMsisdnAllowed(usedMsisdn, false, false)) {
                    identifier = I18n.normalizeMsisdnApi(usedMsisdn);
                } else {
                    // For numbers that I18n rejects, the seed is the sum of the character codes.
                    // For example, "ab" gives 97 + 98 = 195.
                    for (int i = 0; i < usedMsisdn.length(); i++) {
                        identifier += (long) usedMsisdn.charAt(i);
                    }
                }

                color = ColoredAvatarUtil.getColorFromIdentifier(identifier);
            }

            bottomSheetHeader.setBackgroundColor(color);
            headerBackgroundImage.setImageDrawable(getContext().getResources().getDrawable(
                            R.drawable.bottom_sheet_avatarbg));

            showSingleContactActions();

            // A rejected number gets no invite or call rows in showSingleContactActions, so the
            // body is hidden rather than shown empty.
            if (!I18n.isMsisdnAllowed(usedMsisdn, false, false)) {
                sheetBody.setVisibility(View.GONE);
            }
        }

        // Hides the list area whenever no rows exist, for example a contact who is already a
        // friend while calling is disabled.
        if (menuItems.size() == 0) {
            sheetBody.setVisibility(View.GONE);
        }

    }

    /**
     * Static entry point for displaying a contact sheet.
     *
     * @param c The context
     * @param conversation The conversation of this contact
     */
    public static void showContactSheet(final Context c, final Conversation conversation) {
        // A group chat needs a fresh member list before the Builder's processMenu reads
        // group.getUsers(). The sheet is therefore built only after the fetch finishes.
        if (Contact.isGroupChat(conversation.getMsisdn())) {
            final ProgressDialog progress = ProgressDialog.show(c, null,
                    c.getString(R.string.progress_fetching_group_users_text), true, false);
            // new Handler() binds to the calling thread's Looper, so this method must be called
            // from a thread with a Looper, normally the main thread. The result is posted back
            // there.
            final Handler handler = new Handler();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Blocking network or cache call, kept on the worker thread. Only its int
                    // result crosses back to the handler.
                    final int errorCode = GroupsCache.getInstance().fetchGroupUsers(
                                                    Contact.getGroupId(conversation.getMsisdn()));
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            progress.dismiss();
                            // Error codes 0 and 99 both lead to the sheet being shown. Any other
                            // code shows an alert and no sheet.
                            if (errorCode != 0 && errorCode != 99) {
                                AlertUtil.showDialog(c, errorCode, R.string.alert_general_title);
                                progress.dismiss();
                            } else {
                                buildAndDisplayFrom(c, conversation);
                            }
                        }
                    });
                }
            };
            thread.start();
        } else {
            buildAndDisplayFrom(c, conversation);
        }
    }

    /**
     * Appends the invite and call rows for usedMsisdn. Both rows require a number that I18n
     * accepts, so a rejected number gets neither.
     */
    private void showSingleContactActions() {
        boolean isMsisdnAllowed = I18n.isMsisdnAllowed(usedMsisdn, false, false);

        // Invite appears only for numbers that are not yet friends. Its id, BUTTON_NEGATIVE,
        // routes it to the invite dialog in buildAndDisplayFrom.
        if (!ContactsCache.getInstance().isFriend(usedMsisdn) && isMsisdnAllowed) {
            MenuItem inviteItem = new MenuItem();
            inviteItem.id = DialogInterface.BUTTON_NEGATIVE;
            inviteItem.icon = getContext().getResources().getDrawable(
                                    R.drawable.ic_new_friend);
            inviteItem.text = getContext().getString(
                                    R.string.contact_detail_sheet_invite_to_mysms);
            menuItems.add(inviteItem);
        }

        // The call row appears when calls are not placed remotely, or when they are and the
        // call-init preference is on. The label depends on which of the two applies.
        if (isMsisdnAllowed
                && (!CallsCache.PLACE_CALLS_REMOTELY
                        || App.getPreferences().isCallInitEnabled())) {
            MenuItem phoneCallItem = new MenuItem();
            phoneCallItem.id = DialogInterface.BUTTON_NEUTRAL;
            phoneCallItem.icon = getContext().getResources().getDrawable(R.drawable.call_init);
            phoneCallItem.text = getContext().getString(CallsCache.PLACE_CALLS_REMOTELY
                    ? R.string.contact_detail_sheet_remote_call
                            : R.string.contact_detail_sheet_call_on_mirror);
            menuItems.add(phoneCallItem);
        }
    }

    /**
     * Full-height, content-width window. ADJUST_PAN moves the window for the keyboard instead of
     * resizing it.
     */
    @Override
    protected void changeWindowAttrs() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Every close path (row click, leave icon, slide-down, touch outside) ends here. For group
     * sheets, closing may trigger a rename, and the close is deferred or refused.
     */
    @Override
    public void dismiss() {
        if (group == null) {
            super.dismiss();
        } else {
            String oldName = group.getName();
            String newName = titleEditor.getText().toString().trim();

            // Compares after trimming, so changing "Team" to " Team " counts as unchanged and
            // closes normally.
            if (oldName.equals(newName)) {
                super.dismiss();
            } else {
                int minNameLength = getContext().getResources().getInteger(
                                        R.integer.min_group_name_length);
                // A name that is too short shows an alert and leaves the sheet open. For example,
                // with a minimum of 3, "ab" is rejected and the user can keep editing.
                if (newName.length() < minNameLength) {
                    new MaterialDialog.Builder(getContext()).title(R.string.alert_general_title).content(
                            getContext().getResources().getString(
                                    R.string.info_group_name_length_text, minNameLength)).negativeText(
                            R.string.button_ok_text).show();
                } else {
                    // Bound to the main Looper so the rename callbacks touch dialogs and toasts on
                    // the main thread, whatever thread they arrive on.
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    final ProgressDialog progress = ProgressDialog.show(getContext(), null,
                            getContext().getString(R.string.progress_renaming_group), true);

                    GroupUtil.renameGroupDirectly(group.getId(), newName, new GroupsCache.GroupCallback() {

                        @Override
                        public void onGroupsLeft(int[] groupIds, boolean canceled) {
                            // Rename calls this callback only through onGroupRenamed or onError;
                            // this branch just logs.
                            App.debug("onGroupsLeft called after renameGroup, this should not happen here");
                        }

                        @Override
                        public void onGroupRenamed(int groupId) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progress.dismiss();
                                    // Calls BottomSheet's dismiss directly. Calling this override
                                    // would run the name comparison again and could start a second
                                    // rename.
                                    ContactDetailSheet.super.dismiss();
                                    Toast.makeText(getContext(), R.string.info_group_renamed_text,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // On failure the progress closes and an alert shows, but the sheet stays
                        // open with the edited name still in the editor.
                        @Override
                        public void onError(final int errorCode) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progress.dismiss();
                                    AlertUtil.showDialog(getContext(), errorCode,
                                            R.string.alert_general_title);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Applies only to group sheets, the only mode with an editable title. It switches the window
     * height to WRAP_CONTENT while the editor has focus; resetLayoutParams restores MATCH_PARENT.
     */
    protected void fixLayoutParamsForIme() {
        if (group != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Read by the listener in buildAndDisplayFrom to map a clicked id back to a member row.
     */
    List<MenuItem> getMenuItems() {
        return menuItems;
    }

    String getUsedMsisdn() {
        return usedMsisdn;
    }

    /**
     * Builds the view tree and fills it from the fields the Builder set. contact, group, mmsGroup,
     * usedMsisdn or conversation and menuItems must already be in place.
     */
    @Override
    public void init(Context context) {
        // Dialog.cancel() goes through dismiss(), so an outside touch also runs the group rename
        // check.
        this.setCanceledOnTouchOutside(true);
        dialogView = (DismissableClosableSlidingLayout) View.inflate(context,
                        R.layout.contact_sheet_layout, null);
        this.setContentView(dialogView);
        // Sliding the sheet down closed ends in dismiss(), the same path as any other close.
        dialogView.setSlideListener(new ClosableSlidingLayout.SlideListener() {
            @Override
            public void onClosed() {
                dismiss();
            }

            public void onOpened() {
            }
        });

        titleEditor = (ImeCloseEditText) dialogView.findViewById(R.id.titleContactEdit);
        titleEditor.setOnImeCloseListener(this);
        titleEditor.setOnImeDoneListener(this);
        titleDisplay = (TextView) dialogView.findViewById(R.id.titleContact);
        numberDisplay = (TextView) dialogView.findViewById(R.id.numberContact);
        numberTypeDisplay = (TextView) dialogView.findViewById(R.id.numberType);
        list = (GridView) dialogView.findViewById(R.id.bottom_sheet_gridview);
        groupLeaveIcon = dialogView.findViewById(R.id.groupLeaveIcon);
        bottomSheetHeader = dialogView.findViewById(R.id.contactBottomSheetHeader);
        sheetBody = dialogView.findViewById(R.id.sheetBody);
        headerBackgroundImage = (ImageView) dialogView.findViewById(R.id.backgroundImage);
        avatarImage = (ImageView) dialogView.findViewById(R.id.avatarImage);
        groupCount = (TextView) dialogView.findViewById(R.id.groupCount);
        bottomSheetBackground = dialogView.findViewById(R.id.bottomSheetBackground);
        sheetBody.setBackgroundColor(context.getResources().getColor(R.color.window_background_color));

        // Clicks on the leave icon reach onClick(View) in this class.
        groupLeaveIcon.setOnClickListener(this);

        // Without an explicit number, the conversation must be set. This fallback reads its
        // address, which for group chats is the group address.
        if (usedMsisdn == null) {
            usedMsisdn = conversation.getMsisdn();
        }

        dialogView.setmTarget(list);
        dialogView.setInnerView(bottomSheetBackground);

        list.setNumColumns(1);
        // Title and header need usedMsisdn, which is why the fallback above runs first. initViews
        // appends rows before the adapter below is created.
        initTitle();
        initViews();

        // Scales the stored limit by getNumColumns(). Here the list has one column.
        displayedItemsLimit = displayedItemsLimit * getNumColumns();

        // The adapter reads menuItems live, so its rows are whatever the list holds when the
        // GridView lays out.
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return menuItems.size();
            }

            @Override
            public MenuItem getItem(int position) {
                return menuItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Every row has view type 0, and Menu.NONE is also 0, so isEnabled returns true for
            // every position.
            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;

                // Inflates a row once and caches its three views in the tag, so recycled rows skip
                // the findViewById calls.
                if (convertView == null) {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.bottom_sheet_list_entry, null);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView) convertView.findViewById(
                                            R.id.bs_list_title);
                    viewHolder.image = (ImageView) convertView.findViewById(
                                            R.id.bs_list_image);
                    viewHolder.imageRight = (ImageView) convertView.findViewById(
                                            R.id.bs_list_image_right);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                final MenuItem item = getItem(position);

                boolean isHeader = false;
                // By default, the right-hand icon is visible on group sheets and hidden on others.
                // The branches below override this for header and member rows.
                if (group != null) {
                    viewHolder.imageRight.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageRight.setVisibility(View.GONE);
                }

                if (item.icon == null) {
                    viewHolder.image.setVisibility(View.GONE);
                } else {
                    viewHolder.image.setVisibility(View.VISIBLE);
                    // Icons are tinted only on single-number sheets; group and MMS member rows
                    // show their drawables unchanged.
                    if (group == null && mmsGroup == null) {
                        viewHolder.image.setImageDrawable(ThemeUtil.getTintDrawable(
                                getContext(), item.icon, R.color.primary_text_color, true));
                    } else {
                        viewHolder.image.setImageDrawable(item.icon);
                    }

                    // The add-member row has id -1 and is always at position 0 because processMenu
                    // adds it first. It gets no right icon and is marked as the header, which
                    // changes its text colour.
                    if (position == 0 && item.id == -1) {
                        // add user to group
                        viewHolder.imageRight.setVisibility(View.GONE);
                        isHeader = true;
                    } else if (item.id != DialogInterface.BUTTON_NEGATIVE
                            && item.id != DialogInterface.BUTTON_NEUTRAL) {
                        if (CallsCache.PLACE_CALLS_REMOTELY
                                && !App.getPreferences().isCallInitEnabled()) {
                            viewHolder.imageRight.setVisibility(View.GONE);
                        } else {
                            // show phone icon
                            viewHolder.imageRight.setVisibility(View.VISIBLE);
                            viewHolder.imageRight.setImageDrawable(ThemeUtil.getTintDrawable(
                                        getContext(), context.getResources().getDrawable(
                                                R.drawable.bottom_sheet_call),
                                            R.color.primary_text_color, true));

                            // Tapping the call icon places the call directly and closes the sheet.
                            // It does not go through the row click listener, so the Builder's
                            // listener never sees it.
                            viewHolder.imageRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(item.msisdn)) {
                                        CallsCache.getInstance().placeCall(item.msisdn);
                                    }
                                    dismiss();
                                }
                            });
                        }
                    }
                }

                viewHolder.title.setText(item.text);
                // The header row uses the branded colour and all other rows use the primary text
                // colour.
                viewHolder.title.setTextColor(
                        context.getResources().getColor(isHeader
                                        ? R.color.branded_text_color : R.color.primary_text));
                return convertView;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return getItemViewType(position) == android.view.Menu.NONE;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            class ViewHolder {

                private TextView title;
                private ImageView image;
                private ImageView imageRight;

            }
        };

        list.setAdapter(adapter);

        // Passes the row's id as which, then dismisses. The sheet closes even when no listener is
        // set, and for groups the close goes through the rename check.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(ContactDetailSheet.this,
                            ((MenuItem) adapter.getItem(position)).id);
                }
                dismiss();
            }

        });

        setListLayout(list);

        // This listener stays attached and fires on every layout. animationShown limits the
        // slide-in to the first pass.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (!animationShown) {
                    Animation slideIn = AnimationUtils.loadAnimation(getContext(),
                                                    R.anim.slide_in_bottom);

                    bottomSheetBackground.setAnimation(slideIn);
                    dialogView.setVisibility(View.VISIBLE);
                    animationShown = true;
                }
            }
        });

        // Gaining focus shrinks the group sheet's window. Losing focus does not restore it;
        // onImeClose and onImeDone do.
        titleEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    fixLayoutParamsForIme();
                }
            }
        });
    }

    /**
     * Only the leave icon is registered with this handler. Leaving runs asynchronously, while the
     * sheet closes at once without waiting; the callbacks post their toast or alert to the main
     * thread.
     */
    @Override
    public void onClick(View v) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        if (v.equals(groupLeaveIcon)) {
            if (group != null) {
                GroupUtil.leaveGroup(getContext(), conversation, new GroupsCache.GroupCallback() {

                    @Override
                    public void onGroupsLeft(int[] groupIds, boolean canceled) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getContext(), R.string.info_group_left_text,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onGroupRenamed(int groupId) {
                        App.debug("onGroupRenamed called after leaveGroup, this should not happen here");
                    }

                    @Override
                    public void onError(final int errorCode) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                AlertUtil.showDialog(getContext(),
                                        errorCode, R.string.alert_general_title);
                            }
                        });
                    }
                });
            }
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The keyboard is already gone here, so this only drops focus and restores the full-height
     * window.
     */
    @Override
    public void onImeClose() {
        titleEditor.clearFocus();
        resetLayoutParams();
    }

    /**
     * Same as onImeClose, but the keyboard is still open after the done action, so it is hidden
     * explicitly.
     */
    @Override
    public void onImeDone() {
        titleEditor.clearFocus();
        resetLayoutParams();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                                                            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEditor.getWindowToken(), 0);
    }

    protected void resetLayoutParams() {
        if (group != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * The setters below are called by the Builder before show(), except the limit, which the
     * Builder sets after showing.
     */
    void setButtonClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    void setContact(Contact contact) {
        this.contact = contact;
    }

    void setContactMsisdn(String usedMsisdn) {
        this.usedMsisdn = usedMsisdn;
    }

    void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    void setDisplayedItemsLimit(int displayedItemsLimit) {
        this.displayedItemsLimit = displayedItemsLimit;
    }

    void setGroup(Group group) {
        this.group = group;
    }

    void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    void setMmsGroup(String mmsGroup) {
        this.mmsGroup = mmsGroup;
    }

    /**
     * Static entry point for displaying a contact sheet.
     *
     * @param c The context
     * @param contactMsisdn The msisdn of the contact
     */
    public static void showContactSheet(Context c, String contactMsisdn) {
        Conversation conversation = ConversationsCache.getInstance().getConversation(contactMsisdn);

        if (conversation != null) {
            showContactSheet(c, conversation);
        } else {
            // The contact may be null for an unknown number. The sheet then uses its plain-number
            // mode with contactMsisdn as the title.
            final Contact contact = ContactsCache.getInstance().getContact(contactMsisdn);

            showContactSheet(c, contact, contactMsisdn);
        }
    }

    /**
     * Static entry point for displaying a contact sheet.
     *
     * @param c The context
     * @param contact The contact to be displayed
     * @param usedMsisdn The msisdn for action buttons
     */
    public static void showContactSheet(final Context c, final Contact contact,
            final String usedMsisdn) {
        // No conversation and no listener are set here. Row clicks only dismiss, and usedMsisdn
        // must be non-null because init cannot fall back to a conversation.
        new ContactDetailSheet.Builder(c).setContact(contact).setContactMsisdn(usedMsisdn).show();
    }

    public static class Builder extends BottomSheet.Builder {

        /**
         * The sheet is created up front and each setter forwards to it immediately, so the Builder
         * holds only what processMenu needs.
         */
        private final ContactDetailSheet dialog;

        /**
         * Rows for group or MMS members. This exact list object is handed to the sheet, which
         * appends its own rows to it.
         */
        private final ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        private Group group = null;
        private String mmsGroup = null;

        public Builder(Context context) {
            super(context);
            dialog = new ContactDetailSheet(context);
        }

        /**
         * Builds the member rows for group and MMS group sheets; single-contact sheets get no rows
         * here. For a group with members a, b and c, the ids are -1 (add member), then 0, 1 and 2.
         */
        private void processMenu() {
            // prepare contacts
            if (group != null && group.getUserCount() > 0 && group.getUsers() != null) {
                // add user to group
                MenuItem addGroupMemberAction = new MenuItem();
                addGroupMemberAction.text = context.getString(
                                R.string.contact_detail_sheet_add_group_member);
                // -1 equals DialogInterface.BUTTON_POSITIVE, which buildAndDisplayFrom treats as
                // "add group members".
                addGroupMemberAction.id = -1;
                addGroupMemberAction.icon = context.getResources().getDrawable(
                                R.drawable.bottom_sheet_add);
                menuItems.add(addGroupMemberAction);

                int id = 0;

                // Members are stored as numbers and normalised to strings. That string is used
                // both for the contact lookup and as the row's msisdn for messaging and calling.
                for (long normalizedMsisdn : group.getUsers()) {
                    String normalized = I18n.normalizeMsisdn(normalizedMsisdn);
                    Contact contact = ContactsCache.getInstance().getContact(normalized);

                    MenuItem item = new MenuItem();
                    item.id = id;
                    item.msisdn = normalized;
                    item.icon = context.getResources().getDrawable(R.drawable.bottom_sheet_message);

                    if (contact != null) {
                        item.text = contact.getName();
                        // A cached contact counts as a real contact only when its id is positive.
                        item.isContact = contact.getId() > 0;
                    } else {
                        item.text = I18n.normalizeMsisdn(normalizedMsisdn);
                        item.isContact = false;
                    }

                    menuItems.add(item);
                    id++;
                }
            } else if (mmsGroup != null) {
                int id = 0;

                // MMS members get rows the same way but with no add-member header, so their ids
                // start at 0 at position 0.
                for (String msisdn : ContactDisplayUtil.getMmsGroupMembersStrings(mmsGroup)) {
                    Contact contact = ContactsCache.getInstance().getContact(msisdn);

                    MenuItem item = new MenuItem();
                    item.id = id;
                    item.msisdn = msisdn;
                    item.icon = context.getResources().getDrawable(R.drawable.bottom_sheet_message);

                    if (contact != null) {
                        item.text = contact.getName();
                        item.isContact = contact.getId() > 0;
                    } else {
                        item.text = I18n.normalizeMsisdn(msisdn);
                        item.isContact = false;
                    }

                    menuItems.add(item);
                    id++;
                }
            }
        }

        /**
         * Register a callback to be invoked when a menu item is clicked
         */
        public Builder listener(DialogInterface.OnClickListener listener) {
            dialog.setButtonClickListener(listener);
            return this;
        }

        public Builder setContact(Contact contact) {
            dialog.setContact(contact);
            return this;
        }

        public Builder setContactMsisdn(String contactMsisdn) {
            dialog.setContactMsisdn(contactMsisdn);
            return this;
        }

        /**
         * Classifies the conversation by its address: server group chat, MMS group chat, or single
         * number. It sets exactly one of group, mmsGroup or contact on the sheet.
         */
        public Builder setConversation(final Conversation conversation) {
            dialog.setConversation(conversation);

            if (Contact.isGroupChat(conversation.getMsisdn())) {
                // The group may be absent from the cache. processMenu and the sheet then treat
                // group as null.
                group = GroupsCache.getInstance().getGroup(
                                Contact.getGroupId(conversation.getMsisdn()));
                dialog.setGroup(group);
            } else if (Contact.isMmsGroupChat(conversation.getMsisdn())) {
                mmsGroup = conversation.getMsisdn();
                dialog.setMmsGroup(mmsGroup);
            } else {
                // The lookup may return null for a number with no contact; the sheet then uses its
                // plain-number mode.
                final Contact contact = ContactsCache.getInstance().getContact(
                                                conversation.getMsisdn());
                dialog.setContact(contact);
            }
            return this;
        }

        /**
         * Rows are built and handed over before dialog.show(), so they exist when the sheet fills
         * its list. The limit is applied only after showing.
         */
        public BottomSheet show() {
            processMenu();
            dialog.setMenuItems(menuItems);
            dialog.show();
            dialog.setDisplayedItemsLimit(limit);

            return dialog;
        }
    }
}
