/*
 * Extends the conversation multi-choice listener for the search list by managing the delete
 * action. When the action mode is created it keeps a reference to the delete menu item, and after
 * each check change it hides that item whenever the base class reports that only part of some
 * conversation is checked.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.zenmevia.android.lib.tablet.R;

public class SearchListMultiChoiceListener extends ConversationMultiChoiceListener
{
  private MenuItem deleteConversation = null;

  public SearchListMultiChoiceListener(Context context,
      ListView listView, Callback callback)
  {
    super(context, listView, callback);
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    super.onCreateActionMode(mode, menu);

    // Must run before any check change, since onItemCheckedStateChanged uses this reference.
    deleteConversation = menu.findItem(R.id.deleteConversation);

    return true;
  }

  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
      boolean checked)
  {
    super.onItemCheckedStateChanged(mode, position, id, checked);

    deleteConversation.setVisible(!hasPartialConversationsChecked());
  }
}
