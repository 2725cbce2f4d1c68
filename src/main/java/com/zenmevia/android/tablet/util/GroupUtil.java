/*
 * Entry points for group chat actions on a conversation whose address encodes a group id, which
 * Contact.getGroupId extracts. Leaving goes through a yes/no dialog whose checkbox decides whether
 * the local conversation is deleted as well. Renaming validates the name before passing the work
 * and the result callback to GroupsCache.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.dialog.AddGroupUsersDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupUtil {
  public static void addGroupMembers(Context context, Conversation conv) {
    new AddGroupUsersDialog(context, Contact.getGroupId(conv.getMsisdn()));
  }

  public static void leaveGroup(Context context, final Conversation conv, final GroupsCache.GroupCallback callback) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.leave_group_dialog, null, false);
    final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);

    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    builder.title(R.string.leave_group_dialog_title);
    builder.customView(view, false);
    builder.positiveText(android.R.string.yes);
    builder.negativeText(android.R.string.no);
    builder.callback(new MaterialDialog.ButtonCallback() {
      @Override
      public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);

        // When checked, the conversation is removed from ConversationsCache before the leave
        // request. The same checkbox state is passed to leaveGroups. Answering no does nothing.
        if (checkBox.isChecked()) {
          List<Integer> conversationIds = new ArrayList<>();
          conversationIds.add(conv.getId());
          ConversationsCache.getInstance().deleteConversations(conversationIds);
        }

        GroupsCache.getInstance().leaveGroups(new int[]{Contact.getGroupId(conv.getMsisdn())}, checkBox.isChecked(), callback);
      }
    });
    builder.show();
  }

  public static void renameGroupDirectly(int groupId, String text, final GroupsCache.GroupCallback callback) {
    String name = text.trim();

    // Length is checked after trimming, so " a " becomes "a" and throws. A null text fails
    // earlier, in trim, with a NullPointerException.
    if (name.length() < 2) {
      throw new RuntimeException("group name too short");
    }

    GroupsCache.getInstance().renameGroup(groupId, name, callback);
  }
}
