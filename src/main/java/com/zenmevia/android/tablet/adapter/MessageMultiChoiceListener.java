package com.zenmevia.android.tablet.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Contextual action mode for the message list: copy, forward, delete, lock or unlock the checked
 * messages, or put the text of one sent message back into the compose field.
 */
public class MessageMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

  public interface Callback {
    public void onActionModeCreated();

    public void onActionModeDestroyed();

    /**
     * body is the text of the message to send again.
     */
    public void onResendMessage(String body);
  }

  private Activity context;
  protected int conversationId;
  /**
   * False when the conversation's address may not be messaged; resend is then hidden.
   */
  private boolean enabled;
  protected ListView messageList;

  private Callback callback;
  private Menu menu;
  private ActionMode mode;

  public MessageMultiChoiceListener(Activity context, int conversationId, boolean enabled, ListView messageList) {
    this.context = context;
    this.conversationId = conversationId;
    this.enabled = enabled;
    this.messageList = messageList;
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  /**
   * Does nothing until onCreateActionMode has stored a mode.
   */
  public void close() {
    if (mode != null)
      mode.finish();
  }

  /**
   * The checked rows that are messages, in list order. Separators and rows unchecked again are
   * skipped.
   */
  protected List<Message> getCheckedMessages() {
    List<Message> messages = new ArrayList<Message>();
    SparseBooleanArray checkedPositions = messageList.getCheckedItemPositions();
    if (checkedPositions == null) {
      return messages;
    }
    for (int i = 0; i < checkedPositions.size(); ++i) {
      if (checkedPositions.valueAt(i)) {
        Object object = messageList.getAdapter().getItem(checkedPositions.keyAt(i));
        if (object instanceof Message) {
          messages.add((Message) object);
        }
      }
    }
    return messages;
  }

  /**
   * The message texts joined line by line.
   */
  private static String getText(List<Message> messages) {
    StringBuilder text = new StringBuilder();
    for (Message message : messages) {
      if (message.getMessage() != null) {
        if (text.length() > 0) {
          text.append('\n');
        }
        text.append(message.getMessage());
      }
    }
    return text.toString();
  }

  /**
   * Messages of the conversation list are matched by local id.
   */
  protected void deleteMessages(List<Message> messages) {
    ConversationsCache.getInstance().deleteMessages(conversationId, getIds(messages));
  }

  protected void setMessagesLocked(List<Message> messages, boolean locked) {
    ConversationsCache.getInstance().setMessagesLocked(conversationId, getIds(messages), locked);
  }

  private static List<Long> getIds(List<Message> messages) {
    List<Long> ids = new ArrayList<Long>();
    for (Message message : messages) {
      ids.add(message.getId());
    }
    return ids;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    List<Message> messages = getCheckedMessages();

    // With no message checked, nothing is done and the mode stays open.
    if (messages.isEmpty()) return false;

    int itemId = item.getItemId();
    if (itemId == R.id.copyMessage) {
      ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(ClipData.newPlainText(null, getText(messages)));
    } else if (itemId == R.id.forwardMessage) {
      // The compose screen starts without a recipient and with the texts in its editor.
      Intent intent = App.getIntentComposeMessage(context, null);
      intent.putExtra("msg_body", getText(messages));
      context.startActivity(intent);
    } else if (itemId == R.id.deleteMessage) {
      deleteMessages(messages);
    } else if (itemId == R.id.lockMessage) {
      setMessagesLocked(messages, true);
    } else if (itemId == R.id.unlockMessage) {
      setMessagesLocked(messages, false);
    } else if (itemId == R.id.resendMessage) {
      if (callback != null) {
        callback.onResendMessage(messages.get(0).getMessage());
      }
    } else {
      return false;
    }
    mode.finish();
    return true;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    MenuInflater inflater = mode.getMenuInflater();
    inflater.inflate(R.menu.fragment_message_list_context, menu);

    ThemeUtil.tintMenuIcons(context, menu, R.color.actionbar_title_color);
    this.menu = menu;
    this.mode = mode;

    if (callback != null) {
      callback.onActionModeCreated();
    }
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Clearing the mode makes a later close() do nothing.
    this.mode = null;
    this.menu = null;

    if (callback != null) {
      callback.onActionModeDestroyed();
    }
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Returning false leaves the menu as it is. Visibility is updated in onItemCheckedStateChanged
    // instead.
    return false;
  }

  /**
   * Lock shows while an unlocked message is checked, unlock while a locked one is. Resend shows
   * for exactly one sent message, and only where the conversation may be messaged.
   */
  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    // The menu exists only after onCreateActionMode.
    if (menu == null) {
      return;
    }

    List<Message> messages = getCheckedMessages();
    boolean anyLocked = false;
    boolean anyUnlocked = false;
    for (Message message : messages) {
      if (message.isLocked()) {
        anyLocked = true;
      } else {
        anyUnlocked = true;
      }
    }

    MenuItem lock = menu.findItem(R.id.lockMessage);
    MenuItem unlock = menu.findItem(R.id.unlockMessage);
    MenuItem resend = menu.findItem(R.id.resendMessage);
    if (lock != null)
      lock.setVisible(anyUnlocked);
    if (unlock != null)
      unlock.setVisible(anyLocked);
    if (resend != null)
      resend.setVisible(enabled && messages.size() == 1 && !messages.get(0).isIncoming());
  }
}
