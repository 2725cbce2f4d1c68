/*
 * A home-screen widget that shows the unread count and a list of conversations. It rebuilds each
 * instance's RemoteViews on system updates and on two app broadcasts: one refreshes every
 * instance, and the other refreshes one instance after it is configured. Each rebuild applies that
 * instance's theme, binds the list to ConversationWidgetService with the instance id, and sets the
 * click intents. It then asks the manager to reload the list data and push the views. Rebuilds
 * made through one provider object are serialized on lockObj.
 */
package com.zenmevia.android.tablet.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.activity.WidgetComposeMessageActivity;
import com.zenmevia.android.tablet.cache.ConversationsCache;

@SuppressLint("NewApi")
public class ConversationWidget extends AppWidgetProvider
{
  private final Object lockObj = new Object();
  
  @Override
  @SuppressLint("NewApi")
  public void onReceive(final Context context, final Intent intent)
  {
    final String action = intent.getAction();
    
    final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    ComponentName component = new ComponentName(context, ConversationWidget.class);
    int[] appWidgetIds = manager.getAppWidgetIds(component);
    
    // Refreshes every instance of this widget, for example after the conversations change.
    if("com.zenmevia.android.tablet.CONVERSATIONS_UPDATED".equals(action))
    {
      for(final int widgetId : appWidgetIds)
      {
        updateConversations(context, manager, widgetId);
      }
    }
    else if("com.zenmevia.android.tablet.CONVERSATION_WIDGET_UPDATED".equals(action))
    {
      // A broadcast without a valid widget id is ignored.
      int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
      {
        updateConversations(context, manager, widgetId);
      }
    }
    // Lets the base class dispatch the standard widget actions, such as updates to onUpdate.
    super.onReceive(context, intent);
  }
  
  @Override
  public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
  {
    for(final int widgetId : appWidgetIds)
    {
      updateConversations(context, appWidgetManager, widgetId);
    }
  }
  
  private void setupWidget(final Context context, final RemoteViews views, final int widgetId)
  {
    final Intent compose = new Intent(context, WidgetComposeMessageActivity.class);
    compose.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Request codes 10 * id and 10 * id + 1 keep each instance's compose and list PendingIntents
    // apart, so FLAG_CANCEL_CURRENT on one does not replace another's. For example, widget 7 uses
    // 70 and 71.
    final PendingIntent composePendingIntent = PendingIntent.getActivity(context, 10 * widgetId, compose, PendingIntent.FLAG_CANCEL_CURRENT);
    views.setOnClickPendingIntent(R.id.compose, composePendingIntent);
    
    // Only the dark theme changes views; any other value keeps the layout's light defaults.
    final int theme = ConversationWidgetPreferences.getTheme(widgetId);
    // theme 1 is the dark theme
    if(theme == 1)
    {
      views.setViewVisibility(R.id.headerLight, View.GONE);
      views.setViewVisibility(R.id.headerDark, View.VISIBLE);
      views.setViewVisibility(R.id.contentLight, View.GONE);
      views.setViewVisibility(R.id.contentDark, View.VISIBLE);
      views.setImageViewResource(R.id.logo, R.drawable.widget_logo_dark);
      views.setImageViewResource(R.id.compose, R.drawable.widget_new_message_dark);
      Resources res = context.getResources();
      views.setTextColor(R.id.unread, res.getColor(R.color.widget_dark_header_unread_color));
    }
  }
  
  @SuppressLint("NewApi")
  private void updateConversations(final Context context, final AppWidgetManager appWidgetManager, final int widgetId)
  {
    synchronized (lockObj)
    {
      final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.conversation_widget);
      setupWidget(context, views, widgetId);
      final int unreadMessageCount = ConversationsCache.getInstance().getUnreadMessageCount();
      // A count below 1 shows an empty label instead of 0.
      views.setTextViewText(R.id.unread, unreadMessageCount < 1 ? "" : String.valueOf(unreadMessageCount));
      
      final Intent conversationListService = new Intent(context, ConversationWidgetService.class);
      conversationListService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      // Intents that differ only in extras compare as equal. Using the intent's own URI as its
      // data keeps each widget id distinct, so each instance gets its own factory and theme.
      conversationListService.setData(Uri.parse(conversationListService.toUri(Intent.URI_INTENT_SCHEME)));
      views.setRemoteAdapter(R.id.conversations, conversationListService);
      
      final Intent messageList = new Intent();
      messageList.setClassName(context, "com.zenmevia.android.tablet.activity.WidgetMessageListActivity");
      messageList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      final PendingIntent messageListPendingIntent = PendingIntent.getActivity(context, 10 * widgetId + 1, messageList, PendingIntent.FLAG_CANCEL_CURRENT);
      // This template is merged with the fill-in intent of the tapped row, which carries the
      // msisdn.
      views.setPendingIntentTemplate(R.id.conversations, messageListPendingIntent);
      
      // Makes the list factory reload its data through onDataSetChanged before the new views are
      // applied.
      appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.conversations);
      appWidgetManager.updateAppWidget(widgetId, views);
    }
  }
}
