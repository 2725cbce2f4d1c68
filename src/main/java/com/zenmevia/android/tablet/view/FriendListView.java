/*
 * Shows friends and contacts from a FriendListAdapter created at inflation. A tap on a friend
 * opens either a new message or the existing conversation, then tells the Callback. A tap on a
 * non-friend outside a group shows an invite dialog. loadData and refresh pass on to the adapter
 * and do nothing before inflation.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.adapter.FriendListAdapter;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.dialog.InviteFriendDialog;

public class FriendListView extends ListView {

  public interface Callback {

    void onFriendSelected(String msisdn);

    void onRefreshFinished();
  }

  private FriendListAdapter adapter = null;

  private Callback callback = null;

  public FriendListView(Context context, AttributeSet attrs) {

    super(context, attrs);
  }

  /**
   * The callback fires right after adapter.loadData returns, and also when there is no adapter.
   */
  public void loadData() {

    if (adapter != null) {
      adapter.loadData();
    }
    if (callback != null) {
      callback.onRefreshFinished();
    }
  }

  @Override
  protected void onFinishInflate() {

    super.onFinishInflate();
    adapter = new FriendListAdapter(getContext());
    setAdapter(adapter);
  }

  @Override
  public boolean performItemClick(View view, int position, long id) {

    FriendListAdapter.FriendListItem item = adapter.getItem(position);
    final String msisdn = item.getMsisdn();

    // For a non-friend inside a group, nothing happens beyond the base handling below.
    if (item.isFriend()) {

      // open chat for friend
      Intent intent;
      // With no cached conversation, a new message to that number is composed; otherwise the
      // conversation list opens for it.
      if (ConversationsCache.getInstance().getConversation(msisdn) == null) {
        intent = App.getIntentComposeMessage(getContext(), msisdn);
      }
      else {
        intent = App.getIntentConversationList(getContext(), msisdn);
      }
      getContext().startActivity(intent);

      if (callback != null) {
        callback.onFriendSelected(msisdn);
      }
    }
    else {
      // do not allow to invite friends from a group
      if (item.getGroup() == null) {
        // ask user to invite the friend
        new InviteFriendDialog(getContext(), msisdn).show();
      }
    }

    // The base handling runs for every tap, after the branch above.
    return super.performItemClick(view, position, id);
  }

  public void refresh() {

    if (adapter != null) {
      adapter.refresh();
    }
  }

  public void setCallback(Callback callback) {

    this.callback = callback;
  }
}
