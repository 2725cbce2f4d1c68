package com.zenmevia.android.tablet.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.data.Message;

import java.util.List;

/**
 * Action mode for the message list of a search result. Its messages are forged from search hits
 * and have no local id, so they are matched by server message id, in the conversation whose id
 * the search list holds negated.
 */
public class MessageSearchMultiChoiceListener extends MessageMultiChoiceListener {

  public MessageSearchMultiChoiceListener(Activity context, int conversationId, boolean enabled, ListView messageList) {
    super(context, conversationId, enabled, messageList);
  }

  @Override
  protected void deleteMessages(List<Message> messages) {
    ConversationsCache.getInstance().deleteMessagesByMessageIds(Math.abs(conversationId), messages);
  }

  @Override
  protected void setMessagesLocked(List<Message> messages, boolean locked) {
    ConversationsCache.getInstance().setMessagesLockedByMessageIds(Math.abs(conversationId), messages, locked);
  }
}
