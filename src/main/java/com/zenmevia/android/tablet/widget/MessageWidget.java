/*
 * Renders a home-screen widget that shows one message at a time. It has arrows to step through
 * messages, a button to mark the shown message read, a compose button and a tap on the text that
 * opens the message's conversation. Every refresh goes through showMessage, which reads per-widget
 * settings from MessageWidgetPreferences, picks a message from MessagesDb relative to the last
 * shown one, builds fresh RemoteViews and pushes them to AppWidgetManager. Button taps come back
 * to onReceive as "switchMessage" broadcasts carrying the button code and the shown message's id
 * and date, while app-wide update broadcasts and onUpdate refresh without navigating. The shown
 * and highest seen message ids are saved per widget so a plain refresh can stay on the same
 * message.
 */
package com.zenmevia.android.tablet.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.activity.WidgetComposeMessageActivity;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.db.MessagesDb;
import com.zenmevia.android.tablet.util.AttachmentUtil;
import com.zenmevia.android.tablet.util.MessageNumberParser;
import com.zenmevia.android.theme.util.MessageDateFormatter;

public class MessageWidget extends AppWidgetProvider {

  /**
   * Guards showMessage so that two refreshes through this instance do not interleave their reads
   * and writes of the stored ids.
   */
  private final Object lockObj = new Object();

  /**
   * Builds the broadcast for an arrow or the read button, where button is 0 for left, 1 for read
   * and 2 for right, as showMessage reads it. The request code appWidgetId * 10 + button keeps
   * each widget's buttons apart, e.g. widget 7's right arrow uses 72. A PendingIntent matching in
   * request code and intent is reused, and FLAG_UPDATE_CURRENT would then overwrite one button's
   * extras with another's. Codes 5 and 6 of each block of ten are taken by the message and compose
   * taps.
   */
  private PendingIntent getPendingIntent(Message currentMessage, Context context, int appWidgetId, int button) {
    Intent intent = new Intent(context, MessageWidget.class);
    intent.setAction("switchMessage");
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    intent.putExtra("button", button);
    intent.putExtra("lastId", currentMessage.getId());
    intent.putExtra("lastDate", currentMessage.getDateSent());
    return PendingIntent.getBroadcast(context, appWidgetId * 10 + button, intent,
                                      PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Sets the compose tap and, for theme 1, swaps to the dark header, content, icons and text
   * colours. Any other theme value leaves the layout's defaults, which holds because showMessage
   * builds new RemoteViews on every refresh.
   */
  private void setupWidget(Context context, RemoteViews views, int appWidgetId) {
    Intent i = new Intent(context, WidgetComposeMessageActivity.class);
    i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent clickWidget = PendingIntent.getActivity(context, appWidgetId * 10 + 6, i, PendingIntent.FLAG_CANCEL_CURRENT);
    views.setOnClickPendingIntent(R.id.compose, clickWidget);
    
    int theme = MessageWidgetPreferences.getTheme(appWidgetId);
    if(theme == 1) {
      views.setViewVisibility(R.id.headerLight, View.GONE);
      views.setViewVisibility(R.id.headerDark, View.VISIBLE);
      views.setViewVisibility(R.id.contentLight, View.GONE);
      views.setViewVisibility(R.id.contentDark, View.VISIBLE);
      
      views.setImageViewResource(R.id.logo, R.drawable.widget_logo_dark);
      views.setImageViewResource(R.id.compose, R.drawable.widget_new_message_dark);
      views.setImageViewResource(R.id.iconLeft, R.drawable.widget_arr_left_dark);
      views.setImageViewResource(R.id.iconRead, R.drawable.widget_read_dark);
      views.setImageViewResource(R.id.iconRight, R.drawable.widget_arr_right_dark);
      views.setImageViewResource(R.id.attachment, R.drawable.attachment_dark);
      
      Resources res = context.getResources();
      views.setTextColor(R.id.unread, res.getColor(R.color.widget_dark_header_unread_color));
      views.setTextColor(R.id.name, res.getColor(R.color.widget_dark_name_color));
      views.setTextColor(R.id.message, res.getColor(R.color.widget_dark_text_color));
      views.setTextColor(R.id.noMessages, res.getColor(R.color.widget_dark_name_color));
    }
  }

  /**
   * Chooses and shows a message for one widget. lastId and lastDate describe the message shown
   * when a button was tapped, and button is -1 for a plain refresh or 0, 1, 2 for left, read and
   * right. MessagesDb.getMessageForWidget makes the choice from that position, filtered to the
   * configured conversation and to unread messages when unreadOnly is set.
   */
  private void showMessage(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long lastId, long lastDate, int button) {
    synchronized (lockObj) {
      int unreadCount = ConversationsCache.getInstance().getUnreadMessageCount();

      boolean unreadOnly = MessageWidgetPreferences.getUnreadOnly(appWidgetId);
      String conversation = MessageWidgetPreferences.getContent(appWidgetId);
      // max_id and current_id are -1 when never stored, which keeps the comparisons below false
      // until a message has been shown once.
      long maxId = MessageWidgetPreferences.getMaxId(appWidgetId);
      long currentId = MessageWidgetPreferences.getCurrentId(appWidgetId);
      // Stays -1 when no conversation is configured or the configured address has no cached
      // conversation.
      long conversationId = -1;
      if(conversation != null) {
        Conversation c = ConversationsCache.getInstance().getConversation(conversation);
        if(c != null) {
          conversationId = c.getId();
        }
      }

      if(button == -1) {
        // no navigation
        lastId = 0;
        lastDate = 0;
      }

      // previous picks the search direction; true is the direction also used below to decide
      // whether the right arrow has a target. The right arrow and a plain refresh search that way
      // and the left arrow the other way. The read button goes the left arrow's way unless
      // unreadOnly is set, in which case it moves the right arrow's way past the message it just
      // marked.
      boolean previous = false;
      if(unreadOnly && button == 1) {
        previous = true;
      }
      else if(button == 2 || button == -1) {
        previous = true;
      }

      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.message_widget);

      setupWidget(context, views, appWidgetId);

      views.setTextViewText(R.id.unread, (unreadCount < 1 ? "" : String.valueOf(unreadCount)));

      // Any navigation button marks the message being left as read, so stepping through the list
      // reads messages as they are passed.
      Message tmp = null;
      if(button == 0 || button == 1 || button == 2) {
        if(lastId > 0) {
          tmp = MessagesDb.getMessage(lastId);
          if(tmp != null) {
            // mark read
            ConversationsCache.getInstance().setMessageRead(tmp.getConversationId(), lastId, true);
            // The cache writes the read state to the database later, so this copy is marked too.
            tmp.setRead(true);
          }
        }
      }

      Message currentMessage = MessagesDb.getMessageForWidget(lastId, lastDate, conversationId, unreadOnly, previous);
      // When nothing lies in the chosen direction the widget stays on the message it came from,
      // reusing the copy already marked read.
      if(currentMessage == null && lastId > 0) {
        currentMessage = tmp != null ? tmp : MessagesDb.getMessage(lastId);
      }
      // The saved position only matters on a plain refresh in all-messages mode, where lastId is
      // 0. For example, with maxId 50 and currentId 42, a refresh that finds message 50 stays on
      // 42, while one that finds 51 moves to the new message.
      if(!unreadOnly && lastId == 0) {
        // lower the stored maximum to the newest available message
        if(currentMessage != null && currentMessage.getId() < maxId) {
          maxId = currentMessage.getId();
          MessageWidgetPreferences.setMaxId(appWidgetId, maxId);
        }
        // stay on the saved message unless a newer one is available
        if((currentMessage == null || currentMessage.getId() <= maxId) && currentId > 0) {
          Message tmpMessage = MessagesDb.getMessage(currentId);
          if(tmpMessage != null) {
            currentMessage = tmpMessage;
          }
        }
      }

      if(!unreadOnly && lastId == 0 && (currentMessage == null || currentMessage.getId() <= maxId) && currentId > 0) {
        Message tmpMessage = MessagesDb.getMessage(currentId);
        if(tmpMessage != null) {
          currentMessage = tmpMessage;
        }
      }

      // A message whose conversation is not in the cache is treated like no message and gets the
      // empty state.
      Conversation msgConversation = (currentMessage == null ? null : ConversationsCache.getInstance().getConversation(
                                        currentMessage.getConversationId()));

      if(currentMessage != null && msgConversation != null) {
        views.setViewVisibility(R.id.messageHeader, View.VISIBLE);
        views.setViewVisibility(R.id.message, View.VISIBLE);
        views.setViewVisibility(R.id.noMessages, View.GONE);

        views.setTextViewText(R.id.date, MessageDateFormatter.getInstance(context).format(currentMessage.getDateSent()));

        views.setOnClickPendingIntent(R.id.left, getPendingIntent(currentMessage, context, appWidgetId, 0));
        views.setOnClickPendingIntent(R.id.read, getPendingIntent(currentMessage, context, appWidgetId, 1));
        views.setOnClickPendingIntent(R.id.right, getPendingIntent(currentMessage, context, appWidgetId, 2));

        // Name order: a cached contact's name, then the fixed echo name, then the group name for
        // group addresses, then the raw address. The echo address skips the contact lookup, and a
        // contact found for a group address overrides the group name.
        boolean isEchoContact = Contact.ECHO_CONTACT_ADDRESS.equals(msgConversation.getMsisdn());
        boolean isGroupChat = Contact.isGroupChat(msgConversation.getMsisdn());
        Contact contact = (isEchoContact ? null : ContactsCache.getInstance().getContact(msgConversation.getMsisdn()));
        String conversationName = (isGroupChat ? GroupsCache.getInstance().getGroupName(
                                      Contact.getGroupId(msgConversation.getMsisdn())) : null);
        if(contact != null) {
          conversationName = contact.getName();
        }
        else if(isEchoContact) {
          conversationName = Contact.ECHO_CONTACT_NAME;
        }
        else if(conversationName == null) {
          conversationName = msgConversation.getMsisdn();
        }
        views.setTextViewText(R.id.name, conversationName);

        // The attachment icon shows only when removing attachment links changed the text; a null
        // result becomes empty text without the icon.
        String msg = AttachmentUtil.removeAttachmentLinks(currentMessage.getMessage());

        boolean attachment = false;
        if(msg == null) {
          msg = "";
        }
        else {
          attachment = !msg.equals(currentMessage.getMessage());
        }
        CharSequence text = MessageNumberParser.replaceNumbers(msg, false, false);

        views.setViewVisibility(R.id.attachment, attachment ? View.VISIBLE : View.GONE);
        views.setTextViewText(R.id.message, text);
        // The read button and its icon hide once the message is read; INVISIBLE rather than GONE
        // keeps their space in the row.
        views.setViewVisibility(R.id.read, (currentMessage.isRead() ? View.INVISIBLE : View.VISIBLE));
        views.setViewVisibility(R.id.iconRead, (currentMessage.isRead() ? View.INVISIBLE : View.VISIBLE));

        // The neighbours only decide arrow visibility: the search with true enables the right
        // arrow, matching the direction a right tap searches, and the other enables the left
        // arrow.
        Message nextMessage = MessagesDb.getMessageForWidget(currentMessage.getId(), currentMessage.getDateSent(),
                                                             conversationId, unreadOnly, true);
        Message prevMessage = MessagesDb.getMessageForWidget(currentMessage.getId(), currentMessage.getDateSent(),
                                                             conversationId, unreadOnly, false);
        views.setViewVisibility(R.id.left, (prevMessage == null ? View.INVISIBLE : View.VISIBLE));
        views.setViewVisibility(R.id.right, (nextMessage == null ? View.INVISIBLE : View.VISIBLE));

        // Tapping the text opens the message list for this conversation, using request code
        // appWidgetId * 10 + 5 to stay apart from the button intents.
        Intent i = new Intent();
        i.setClassName(context, "com.zenmevia.android.tablet.activity.WidgetMessageListActivity");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("msisdn", msgConversation.getMsisdn());
        PendingIntent clickMessage = PendingIntent.getActivity(context, appWidgetId * 10 + 5, i,
                                     PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.message, clickMessage);
        
        // The saved current id is what a later plain refresh returns to, and max id is raised here
        // whenever a higher message is shown, so a refresh can tell a newer message apart by
        // comparing with it.
        if(currentId != currentMessage.getId()) {
          MessageWidgetPreferences.setCurrentId(appWidgetId, currentMessage.getId());
        }
        if(currentMessage.getId() > maxId) {
          MessageWidgetPreferences.setMaxId(appWidgetId, currentMessage.getId());
        }
      }
      else {
        // Empty state: no arrows or read button, and the content area gets an empty-intent
        // broadcast as its tap action.
        views.setViewVisibility(R.id.read, View.INVISIBLE);
        views.setViewVisibility(R.id.iconRead, View.INVISIBLE);
        views.setViewVisibility(R.id.messageHeader, View.GONE);
        views.setViewVisibility(R.id.message, View.GONE);
        views.setViewVisibility(R.id.noMessages, View.VISIBLE);
        views.setViewVisibility(R.id.left, View.INVISIBLE);
        views.setViewVisibility(R.id.right, View.INVISIBLE);

        PendingIntent blank = PendingIntent.getBroadcast(context, appWidgetId, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.content, blank);
      }

      // Push update for this widget to the home screen
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Handles the widget's own navigation broadcasts and the app's update broadcasts, then passes
    // the intent on; super.onReceive dispatches the standard widget actions, such as the update
    // request that reaches onUpdate.
    final String action = intent.getAction();

    AppWidgetManager gm = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = gm.getAppWidgetIds(new ComponentName(context, MessageWidget.class));

    if("switchMessage".equals(action)) {
      // A missing widget id falls back to INVALID_APPWIDGET_ID and is passed on as is. Missing
      // lastId and lastDate become 0, and a missing button becomes -1, a plain refresh.
      final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

      showMessage(context, gm, appWidgetId, intent.getLongExtra("lastId", 0), intent.getLongExtra("lastDate", 0),
                  intent.getIntExtra("button", -1));
    }
    else if("com.zenmevia.android.tablet.CONVERSATIONS_UPDATED".equals(action)
             || "com.zenmevia.android.tablet.MESSAGE_DB_UPDATED".equals(action)) {
      // A change to conversations or stored messages refreshes every widget of this provider
      // without navigating.
      for(int appWidgetId : appWidgetIds) {
        showMessage(context, gm, appWidgetId, 0, 0, -1);
      }
    }
    else if("com.zenmevia.android.tablet.MESSAGE_WIDGET_UPDATED".equals(action)) {
      // Sent by the configuration screen's OK button, so the widget redraws with its new theme or
      // conversation.
      int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        showMessage(context, gm, appWidgetId, 0, 0, -1);
      }
    }

    super.onReceive(context, intent);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    for(int appWidgetId : appWidgetIds) {
      showMessage(context, appWidgetManager, appWidgetId, 0, 0, 2);
    }
  }
}
