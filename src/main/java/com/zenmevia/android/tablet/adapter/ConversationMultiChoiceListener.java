/*
 * Runs the contextual action mode for selecting conversations in a ListView. onCreateActionMode
 * inflates and tints the menu and keeps the mode and the contact-details item. Each check change
 * shows that item only for a single selection and gives it a people or person icon. Delete gathers
 * the checked Conversation IDs, and the group IDs of those group chats that GroupsCache still has,
 * and passes them to the Callback, which ends the mode through FinishCallback once it is done.
 * onDestroyActionMode clears the stored mode and tells the Callback.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.cache.SearchCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.dialog.ContactDetailSheet;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
  
  private Context context;
  protected ListView conversationList = null;

  private MenuItem showContactDetailsItem;
  
  /**
   * Passed with a delete request so the Callback decides when the mode ends; the listener does not
   * finish the mode itself in that case.
   */
  public interface FinishCallback {
    void onFinished();
  }
  
  public interface Callback {
    public void onDeleteConversations(List<Integer> conversationIds,
                                      List<Integer> groupIds,
                                      FinishCallback finishCallback);
    
    public void onActionModeDestroyed();
  }
  
  private Callback callback;
  
  private ActionMode mode;

  public ConversationMultiChoiceListener(Context context, ListView conversationList, Callback callback) {
    this.context = context;
    this.conversationList = conversationList;
    this.callback = callback;
  }
  
  /**
   * Does nothing when no mode is active, because onDestroyActionMode clears the field.
   */
  public void finish() {
    if(mode != null)
      mode.finish();
  }
  
  /**
   * True as soon as any truly checked row is a SearchCache.PartialConversation.
   */
  protected boolean hasPartialConversationsChecked() {
    SparseBooleanArray checkedPositions = conversationList.getCheckedItemPositions();
    for (int i = 0; i < checkedPositions.size(); ++i) {
      if (checkedPositions.valueAt(i)) {
        Object item = conversationList.getAdapter().getItem(checkedPositions.keyAt(i));
        if (item instanceof SearchCache.PartialConversation) {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
    if (item.getItemId() == R.id.deleteConversation) {
      boolean anyTextConversations = false;
      Conversation firstTextConversation = null;
      List<Integer> textConversations = new ArrayList<Integer>();
      List<Integer> groups = new ArrayList<Integer>();

      SparseBooleanArray checkedPositions = conversationList.getCheckedItemPositions();
      for (int i = 0; i < checkedPositions.size(); ++i) {
        if (checkedPositions.valueAt(i)) {
          Object object = conversationList.getAdapter().getItem(checkedPositions.keyAt(i));

          if (object instanceof Conversation) {
            Conversation conversation = (Conversation) object;

            if (firstTextConversation == null) {
              firstTextConversation = conversation;
            }
            
            // Every checked Conversation's ID is added, but a group ID is added only when the
            // group chat's group is still in GroupsCache.
            boolean isGroupChat = Contact.isGroupChat(conversation.getMsisdn());
            if (isGroupChat) {
              if (GroupsCache.getInstance().getGroup(Contact.getGroupId(conversation.getMsisdn())) != null) {
                groups.add(Contact.getGroupId(conversation.getMsisdn()));
              }
            }

            textConversations.add(conversation.getId());

            anyTextConversations = true;
          }
        }
      }
      
      // Set only when no Conversation is checked; then the mode ends at once, and otherwise the
      // FinishCallback given to the Callback ends it.
      boolean finish = false;
      
      if (anyTextConversations) {
        callback.onDeleteConversations(textConversations, groups, new FinishCallback() {
          @Override
          public void onFinished() {
            // Uses the mode passed to this click, captured as final, not the field.
            mode.finish();
          }
        });
      } else {
        finish = true;
      }

      if (finish) {
        mode.finish();
      }
    } else if (item.getItemId() == R.id.showContactDetails) {
      // The item is visible only when exactly one row is checked, so the first checked
      // Conversation is that row.
      Conversation conversation = getSingleSelectedConversation();
      if (conversation != null) {
        ContactDetailSheet.showContactSheet(context, conversation);
      } else {
        App.debug("ConversationMultiChoiceListener: could not show detail sheet as conversation could not be found");
      }
    }
    // Returns true for every item, so other item IDs count as handled and leave the mode open.
    return true;
  }
  
  /**
   * Scans the checked positions and returns the first truly checked row that is a Conversation, or
   * null if none is.
   */
  private Conversation getSingleSelectedConversation() {
    SparseBooleanArray checkedPositions = conversationList.getCheckedItemPositions();
    for (int i = 0; i < checkedPositions.size(); ++i) {
      if (checkedPositions.valueAt(i)) {
        Object listObject = conversationList.getAdapter().getItem(checkedPositions.keyAt(i));
        if (listObject instanceof Conversation) {
          return (Conversation) listObject;
        }
      }
    }
    return null;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    this.mode = mode;
    MenuInflater inflater = mode.getMenuInflater();
    inflater.inflate(R.menu.fragment_conversation_list_context, menu);
    
    ThemeUtil.tintMenuIcons(context, menu, R.color.actionbar_title_color);
    showContactDetailsItem = menu.findItem(R.id.showContactDetails);
    
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Cleared so that a later finish() does not act on a mode that has already ended.
    this.mode = null;
    callback.onActionModeDestroyed();
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }

  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position,
      long id, boolean checked) {
    // Ignores changes that arrive before onCreateActionMode has found the item.
    if (showContactDetailsItem == null) return;
    
    // Uses the total checked count, which includes rows that are not Conversations.
    showContactDetailsItem.setVisible(conversationList.getCheckedItemCount() == 1);

    // If the single checked row is not a Conversation, the icon keeps its previous value.
    if (conversationList.getCheckedItemCount() == 1) {
      Conversation conversation = getSingleSelectedConversation();
      if (conversation != null) {
        String msisdn = conversation.getMsisdn();
        boolean groupChat = Contact.isGroupChat(msisdn);
        boolean mmsGroupChat = Contact.isMmsGroupChat(msisdn);
        int drawableId = groupChat || mmsGroupChat ? R.drawable.ic_people : R.drawable.ic_person;
        showContactDetailsItem.setIcon(ThemeUtil.getTintDrawable(context, context.getResources().getDrawable(drawableId), R.color.actionbar_title_color, true));
      }
    }
  }
}
