/*
 * Runs the tablet two-pane conversation screen: a conversation list on one side, a message pane or
 * a "create new message" placeholder on the other, and a toolbar holding a call-log badge and a
 * search button that swaps the toolbar for an inline search field. The base activity hands over
 * the list fragment through initLayout, which wires every view; the list then drives the pane
 * through onItemSelected, onNothingSelected and onSelectionUpdated. messagesFragment is the shared
 * state: it is null whenever no conversation is open, and most methods check it first. The view
 * fields are assigned only in initLayout, so the methods that use them without a null check expect
 * it to have run.
 */
package com.zenmevia.android.tablet.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.attachments.AttachmentType;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.dialog.ContactDetailSheet;
import com.zenmevia.android.tablet.dialog.FriendListDialog;
import com.zenmevia.android.tablet.dialog.ScheduleMessageDialog;
import com.zenmevia.android.tablet.fragment.BaseConversationListFragment;
import com.zenmevia.android.tablet.fragment.ConversationListFragment;
import com.zenmevia.android.tablet.fragment.MessageListFragment;
import com.zenmevia.android.tablet.util.AlertUtil;
import com.zenmevia.android.tablet.util.AttachmentUtil;
import com.zenmevia.android.tablet.util.MenuHelper;
import com.zenmevia.android.tablet.util.SubscriptionUtil;
import com.zenmevia.android.tablet.view.CallBadgeView;
import com.zenmevia.android.tablet.view.EmojiContainerLayout;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.util.ThemeUtil;

public class ConversationListActivity extends BaseConversationListActivity 
  implements ConversationListFragment.Callbacks, GroupsCache.GroupCallback, EmojiContainerLayout.OnImeShownListener, ScheduleMessageDialog.SchedulingCallbacks
{  
  /**
   * Set only in initLayout; until then the key, IME and intent handlers skip their list-related
   * work.
   */
  private ConversationListFragment listFragment = null;
  /**
   * Null while no conversation is open. It is found or created in initLayout, created lazily in
   * onItemSelected, and removed in onNothingSelected.
   */
  private MessageListFragment messagesFragment = null;
  private EmojiContainerLayout emojiContainer = null;
  /**
   * -1 means no pending selection. onResume resets it before calling onItemSelected, so a stored
   * id is applied only once.
   */
  private int pendingSelection = -1;
  private boolean navVolumeKeys = false;
  /**
   * Limits listFragment.checkItemPosition to one call per keyboard appearance. onImeShown sets it
   * and onImeHidden clears it.
   */
  private boolean positionFixed = false;
  /**
   * Updated through onAttachmentStateChanged. It gates the attach popup and is passed on when the
   * menu is prepared.
   */
  private boolean addAttachmentsAllowed = true;
  
  private View messageList;
  private View createNewMessage;
  private View toolbarButtons;
  private ImageView startSearchButton;
  private View startSearchContainer;
  private SearchView startSearchWidget;
  private SearchView.SearchAutoComplete queryTextView;

  private CallBadgeView callLog;
  
  /**
   * Bubble settings cached from the theme preferences; onResume compares them with the live values
   * through bubblesChanged.
   */
  private boolean useBubble = false;
  private boolean useBubbleOutlines = false;
  
  /**
   * Cleared when a submitted query is too short, so onResume leaves the search field open. A valid
   * submission sets it again.
   */
  private boolean searchIconifyAllowed = true;
  
  /**
   * True when either bubble preference differs from its cached value.
   */
  private boolean bubblesChanged() {
    return ThemePreferences.getBoolean(this, "message_list_bubble", false) != useBubble 
        || ThemePreferences.getBoolean(this, "message_list_bubble_outline", false) != useBubbleOutlines;

  }
  
  /**
   * Opens the attach menu by simulating a tap on the message pane's attach view. It does nothing
   * when there is no pane, attachments are disallowed, or the view is not in the layout.
   */
  private void openAddAttachmentPopup() {
    if (messagesFragment != null && addAttachmentsAllowed) {
      View attach = findViewById(R.id.attach);
      if (attach != null) {
        attach.performClick();
      }
    }
  }
  
  /**
   * Showing the search field hides the toolbar and asks for the soft keyboard. Hiding it reverses
   * each step and empties the query.
   */
  private void toggleSearchWidget(boolean enable) {
    if (enable) {
      startSearchContainer.setVisibility(View.VISIBLE);
      startSearchWidget.requestFocus();
      getToolbar().setVisibility(View.GONE);
      
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(queryTextView, InputMethodManager.SHOW_IMPLICIT);
    } else {
      startSearchContainer.setVisibility(View.GONE);
      
      // Passing false empties the field without submitting the empty query.
      startSearchWidget.setQuery("", false);
      
      getToolbar().setVisibility(View.VISIBLE);
      
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      // HIDE_IMPLICIT_ONLY leaves the keyboard up if it was opened explicitly.
      imm.hideSoftInputFromWindow(queryTextView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
  }
  
  private void updateBubbleValues() {
    useBubble = ThemePreferences.getBoolean(this, "message_list_bubble", false);
    useBubbleOutlines = ThemePreferences.getBoolean(this, "message_list_bubble_outline", false);
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // When volume-key navigation is on, both the press and the release are consumed, so the volume
    // never changes. Navigation runs only on release, so one press moves one thread; volume up
    // passes true.
    if (listFragment != null && navVolumeKeys && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        listFragment.navigateThread(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP);
      }
      
      return true;
    }
    
    return super.dispatchKeyEvent(event);
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // A touch outside the open search container closes the search field. The touch is still
    // dispatched normally afterwards.
    if (startSearchContainer != null && startSearchContainer.getVisibility() == View.VISIBLE) {
      Rect outRect = new Rect();
      startSearchContainer.getHitRect(outRect);
  
      if (!outRect.contains((int) ev.getX(), (int) ev.getY())) {
        toggleSearchWidget(false);
      }
    }
    
    return super.dispatchTouchEvent(ev);
  }
  
  @Override
  protected void handleIntent(Intent intent)
  {    
    // Selects the conversation named by a non-empty "msisdn" extra before the base class handles
    // the intent.
    if(intent != null && intent.hasExtra("msisdn") && !TextUtils.isEmpty(intent.getStringExtra("msisdn")) ) {
      final String msisdn = intent.getStringExtra("msisdn");
      if(listFragment != null) {
        listFragment.setSelectedMsisdn(msisdn);
      }
    }
    super.handleIntent(intent);
  }
  
  @Override
  protected void initLayout(BaseConversationListFragment blf)
  {
    // Only a ConversationListFragment can drive this layout; any other fragment type fails fast
    // here.
    if (!(blf instanceof ConversationListFragment)) {
      throw new IllegalArgumentException("Incompatible ConversationListFragment detected!");
    }
    
    listFragment = (ConversationListFragment)blf;

    emojiContainer = (EmojiContainerLayout)findViewById(R.id.emojiContainer);
    emojiContainer.setOnImeShownListener(this);
    
    // After recreation the fragment manager may already hold the message fragment, so it is
    // reused. commitAllowingStateLoss lets the add go through even after state has been saved.
    if (getSupportFragmentManager().findFragmentById(R.id.message_list) instanceof MessageListFragment) {
      messagesFragment = (MessageListFragment)getSupportFragmentManager().findFragmentById(R.id.message_list);
      messagesFragment.setEmojiContainer(emojiContainer);
    } else {
      messagesFragment = new MessageListFragment();
      messagesFragment.setEmojiContainer(emojiContainer);

      getSupportFragmentManager().beginTransaction().add(R.id.message_list, messagesFragment).commitAllowingStateLoss();
    }
    
    messageList = findViewById(R.id.message_list);
    
    createNewMessage = findViewById(R.id.create_new_message);
    createNewMessage.setOnClickListener(this);
    ImageView createNewMessageImg = (ImageView) findViewById(R.id.create_new_message_image);
    Drawable drawable = createNewMessageImg.getDrawable();
    ThemeUtil.getTintDrawable(this, drawable, R.color.secondary_text, true);
    
    // The toolbar is passed as parent so the layout params are built for it, but with attachToRoot
    // false, because the view is added explicitly on the next line.
    toolbarButtons = getLayoutInflater().inflate(R.layout.toolbar_buttons, getToolbar(), false);
    getToolbar().addView(toolbarButtons);
    
    callLog = (CallBadgeView) toolbarButtons.findViewById(R.id.callLog);
    callLog.setBackgroundDrawable(ThemeUtil.createPressedDrawable(this));
    callLog.setOnClickListener(this);
    // Must run after callLog is assigned, because updateCallSettings sets its visibility.
    updateCallSettings();
    
    startSearchButton = (ImageView) toolbarButtons.findViewById(R.id.startSearch);
    Drawable icon = startSearchButton.getDrawable();
    startSearchButton.setImageDrawable(ThemeUtil.getTintDrawable(this, icon, R.color.actionbar_title_color, true));
    startSearchButton.setBackgroundDrawable(ThemeUtil.createPressedDrawable(this));
    startSearchButton.setOnClickListener(this);
    
    View searchToolbar = findViewById(R.id.searchToolbar);
    searchToolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_background_color));
    
    startSearchContainer = findViewById(R.id.searchLeftContainer);
    
    View startSearchClose = findViewById(R.id.searchClose);
    startSearchClose.setOnClickListener(this);
    
    SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
    startSearchWidget = (SearchView) findViewById(R.id.searchWidget);
    // Keeps the search field expanded instead of collapsing it to an icon.
    startSearchWidget.setIconifiedByDefault(false);
    ThemeUtil.themeSearchView(this, startSearchWidget);
    // Takes the searchable info from SearchActivity, so submitted queries are routed to it.
    startSearchWidget.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
    startSearchWidget.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override
      public boolean onClose()
      {
        toggleSearchWidget(false);
        // Returning false keeps SearchView's own close handling.
        return false;
      }
    });
    startSearchWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextChange(String newText)
      {
        return false;
      }

      @Override
      public boolean onQueryTextSubmit(String query)
      {
        // Checks the query length against the resource threshold. For example, with a threshold of
        // 3, "ab" shows the too-short dialog and clears searchIconifyAllowed.
        if (startSearchWidget.getQuery().length() < getResources().getInteger(R.integer.search_query_threshold))  {
          searchIconifyAllowed = false;
          com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(ConversationListActivity.this);
          dialog.title(R.string.alert_general_title);
          dialog.content(getString(R.string.search_query_too_short, 
              getResources().getInteger(R.integer.search_query_threshold)));
          dialog.positiveText(android.R.string.ok);
          dialog.show();
          return false;
        }
        
        searchIconifyAllowed = true;
        return false;
      }
    });
    startSearchWidget.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View arg0, boolean hasFocus)
      {
        // Losing focus, for example when the user taps elsewhere, closes the search field.
        if (!hasFocus) {
          toggleSearchWidget(false);
        }
      }
    });
    // The inner text view is looked up by the appcompat id so its text colour can be set; a
    // missing view is skipped.
    queryTextView = (SearchView.SearchAutoComplete) startSearchWidget.findViewById(R.id.search_src_text);
    if (queryTextView != null)  {
      queryTextView.setTextColor(getResources().getColor(R.color.actionbar_title_color));
    }
    // Keeps the toolbar buttons as wide as the list column. arg1 and arg3 are the new left and
    // right edges. Example: a 400px list, a 16px inset and a 56px leading icon give buttons 328px
    // wide, while the search container gets the full 400px.
    findViewById(R.id.conversation_list).addOnLayoutChangeListener(new View.OnLayoutChangeListener()
    {
      @Override
      public void onLayoutChange(View arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8)
      {
        ViewGroup.LayoutParams params = toolbarButtons.getLayoutParams();
        View toolbarLeftImg = getToolbar().getChildAt(0);
        int leftWidth = 0;
        if (toolbarLeftImg != null) {
          leftWidth = toolbarLeftImg.getWidth();
        }
        params.width = (arg3-arg1)-getToolbar().getContentInsetLeft()-leftWidth;
        startSearchContainer.getLayoutParams().width = arg3-arg1;
        
        int minWidth = getResources().getDimensionPixelSize(R.dimen.toolbar_height)*2;
        
        // If the remaining width is below twice the toolbar height, the buttons wrap their content
        // and the search container falls back to its minimum width.
        if (arg3-arg1-getToolbar().getContentInsetLeft()-leftWidth < minWidth) {
          params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
          startSearchContainer.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.toolbarMinSearchWidgetWidth);
        }
        toolbarButtons.setLayoutParams(params);
      }
    });
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only successful results for the image, photo and file request codes are forwarded to the
    // open message pane. Every result still reaches the base class.
    if (resultCode == RESULT_OK && (requestCode == AttachmentType.IMAGE.id || requestCode == AttachmentType.TAKE_PHOTO.id || requestCode == AttachmentType.MISC_FILE.id)) {
      if (messagesFragment != null) {
        AttachmentType type = AttachmentType.from(requestCode);
        Uri contentUri = AttachmentUtil.getAttachmentUriFromIntent(type, data);
        messagesFragment.handleAttachmentResult(type, contentUri);
      }
    }
    
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onAttachmentStateChanged(boolean isAllowed)
  {
    addAttachmentsAllowed = isAllowed;
    // Invalidating the menu makes onPrepareOptionsMenu re-evaluate the attachment items with the
    // new flag.
    supportInvalidateOptionsMenu();
  }
  
  @Override
  public void onClick(View v)
  {
    // The search button is matched by instance and the close button by id. Any other view falls
    // through to the base click handling.
    if (v.equals(startSearchButton)) {
      toggleSearchWidget(true);
      return;
    }
    
    if (v.getId() == R.id.searchClose) {
      toggleSearchWidget(false);
      return;
    }
    
    super.onClick(v);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Caching the bubble values at creation means bubblesChanged reports only changes made after
    // this point.
    updateBubbleValues();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {    
    super.onCreateOptionsMenu(menu);
    MenuHelper.initConversationListMenuTablet(this, menu, listFragment);

    return true;
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    // The emoji popup is hidden when the activity is destroyed.
    if(emojiContainer != null) {
      emojiContainer.hideEmojiPopup();
    }
  }
  
  @Override
  public void onDrawerStartOpening()
  {
    super.onDrawerStartOpening();
    
    // Without a message pane the method returns early, so the search field is not closed either.
    if (messagesFragment == null) {
      return;
    }
    
    toggleSearchWidget(false);
    
    messagesFragment.finishOutstandingActionMode();
    messagesFragment.closeOpenedKeyboards();
  }
  
  @Override
  public void onError(int messageResource)
  {
    AlertUtil.showDialog(this, messageResource, R.string.alert_general_title);
  }
  
  @Override
  public void onGroupRenamed(int convId)
  {
    Toast.makeText(this, R.string.info_group_renamed_text, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onGroupsLeft(int[] convId, boolean notify)
  {
    Toast.makeText(this, R.string.info_group_left_text, Toast.LENGTH_SHORT).show();
    // runOnUiThread runs the check directly when already on the main thread and posts it
    // otherwise.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if(messagesFragment != null) {
          messagesFragment.checkAllowedState();
        }
      }
    });
  }
  
  @Override
  public void onImeHidden()
  {
    positionFixed = false;
  }

  @Override
  public void onImeShown()
  {
    // Runs once per keyboard appearance; positionFixed stays set until onImeHidden.
    if (listFragment != null && !positionFixed) {
      listFragment.checkItemPosition();
      positionFixed = true;
    }
  }
  
  @Override
  public void onItemSelected(int convId)
  {
    // Selections that arrive before the base activity is initialized are ignored.
    if (!isInitialized()) {
      return;
    }
    
    // Creates the pane only for positive ids. This uses commit(), which, unlike the add in
    // initLayout, does not tolerate state loss.
    if(messagesFragment == null && convId > 0) {
      messagesFragment = new MessageListFragment();
      messagesFragment.setEmojiContainer(emojiContainer);

      getSupportFragmentManager().beginTransaction().add(R.id.message_list, messagesFragment).commit();
      
    }
    
    // wasPreviouslyInInitState is inherited; the visibility swap is skipped when it is set.
    if (!wasPreviouslyInInitState) {
      messageList.setVisibility(View.VISIBLE);
      createNewMessage.setVisibility(View.GONE);
    }
    
    if(messagesFragment != null) {
      messagesFragment.setConversationId(convId, focusInput);

      if (showEmojis) {
        emojiContainer.showEmojiPopup();
      }
      // These one-shot flags are reset right after use, so only the next selection opens the emoji
      // popup or focuses the input.
      focusInput = false;
      showEmojis = false;
      
      if (openAttachMenu) {
        openAddAttachmentPopup();
        openAttachMenu = false;
      }
      
      // The contact sheet is shown for the conversation currently selected in the list.
      if (openContactDetails) {
        if (listFragment != null) {
          ContactDetailSheet.showContactSheet(this, listFragment.getSelectedConversation());
        }
        openContactDetails = false;
      }
      
      supportInvalidateOptionsMenu();
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if(listFragment != null) {
      // Ctrl+DPAD up or down moves between threads on key release; up passes true. Other keys go
      // to the base class.
      if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) && event.isCtrlPressed()) {
        listFragment.navigateThread(keyCode == KeyEvent.KEYCODE_DPAD_UP);
        return true;
      }
    }
    
    return super.onKeyUp(keyCode, event);
  }
  
  @Override
  public void onNothingSelected()
  {
    if (messagesFragment != null) {
      try{
        // If commit throws, messagesFragment keeps its old value and the menu is not invalidated,
        // but the views below are still swapped.
        getSupportFragmentManager().beginTransaction().remove(messagesFragment).commit();
        messagesFragment = null;
        supportInvalidateOptionsMenu();
      } catch(Exception e) {
        // a failed removal is not critical, the views are hidden anyway
      }
    }
    
    messageList.setVisibility(View.GONE);
    createNewMessage.setVisibility(View.VISIBLE);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Every action here needs a selected conversation. Without one, only the base class sees the
    // item.
    Conversation conv = listFragment.getSelectedConversation();
    
    if (conv != null) {
      if(item.getItemId() == R.id.menu_attach_image) {
        AttachmentUtil.addNewAttachment(this, AttachmentType.IMAGE);
      }
      else if (item.getItemId() == R.id.menu_take_photo) {
        AttachmentUtil.addNewAttachment(this, AttachmentType.TAKE_PHOTO);
      }
      else if (item.getItemId() == R.id.menu_attach_file) {
        AttachmentUtil.addNewAttachment(this, AttachmentType.MISC_FILE);
      } else if (item.getItemId() == R.id.showContactDetails) {
        ContactDetailSheet.showContactSheet(this, conv);
      } else if (item.getItemId() == R.id.scheduleMessage) {
        // The dialog starts from the draft's scheduled time in milliseconds, or from null when no
        // time is set.
        new ScheduleMessageDialog().show(this, messagesFragment.getDraftScheduledDate() == null ? null :
          messagesFragment.getDraftScheduledDate().getTimeInMillis(), this);
      }
    }
    
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Menu items depend on whether a message pane exists and whether attachments are allowed.
    MenuHelper.prepareConversationListMenuTablet(menu, listFragment, messagesFragment != null, addAttachmentsAllowed);
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    
    // The setting is read again on every resume, so changes made in the settings take effect when
    // the user returns.
    navVolumeKeys = App.getPreferences().navigateThreadsViaVolumeKeys();
    if (pendingSelection != -1) {
      int p = pendingSelection;
      pendingSelection = -1;
      onItemSelected(p);
    }
    
    // The search field is closed on resume unless the last submission was rejected as too short.
    if (startSearchWidget != null && searchIconifyAllowed) {
      toggleSearchWidget(false);
    }
    
    // Reloading the same conversation id re-renders it with the new bubble style. false means the
    // input is not focused.
    if (bubblesChanged()) {
      updateBubbleValues();
      if (messagesFragment != null && listFragment != null) {
        if (listFragment.getSelectedConversation() != null) {
          messagesFragment.setConversationId(listFragment.getSelectedConversation().getId(), false);
        }
      }
    }
    
    if (emojiContainer != null) {
      // Gives focus to the emoji container on each resume.
      emojiContainer.requestFocus();
    }
  }
  
  @Override
  public void onScheduledDateSet(long timestamp) {
    // Expects a message pane to exist; the dialog is opened from the menu only while a
    // conversation is selected.
    messagesFragment.setDraftScheduledDate(timestamp);
  }
  
  @Override
  public void onScheduledPremiumClick() {
    SubscriptionUtil.getInstance().launchSubscription(5);
  }
  
  @Override
  public void onSelectionUpdated()
  {
    if(messagesFragment != null) {
      messagesFragment.updateMessages();
    }

    // After a selection update the placeholder is always hidden, with or without a pane.
    createNewMessage.setVisibility(View.GONE);
  }
  
  @Override
  public void onShowFriendsList()
  {
    // The drawer is closed before the friend list dialog opens.
    closeDrawer();
    new FriendListDialog().show(this);
  }
  
  @Override
  protected void updateCallSettings() {
    // The call-log badge is shown or hidden according to the call-log preference.
    callLog.setVisibility(App.getPreferences().isCallLogEnabled() ? View.VISIBLE : View.GONE);
  }
  
  @Override
  protected void updateMasterDeviceState(boolean isPausedViaMaster)
  {
    super.updateMasterDeviceState(isPausedViaMaster);
    
    // The placeholder is shown only when not paused and no conversation is open, meaning there is
    // no pane or its id is 0. Example: with a pane on conversation 42, it stays hidden.
    if (!isPausedViaMaster && (messagesFragment == null || messagesFragment.getCorrectConversationId() == 0)) {
      createNewMessage.setVisibility(View.VISIBLE);
    }
    else {
      createNewMessage.setVisibility(View.GONE);
    }

    // While paused, both the search button and the message pane are hidden.
    startSearchButton.setVisibility(isPausedViaMaster ? View.GONE : View.VISIBLE);
    messageList.setVisibility(isPausedViaMaster ? View.GONE : View.VISIBLE);
  }
}
