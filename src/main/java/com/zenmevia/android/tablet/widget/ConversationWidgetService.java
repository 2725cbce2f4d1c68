/*
 * Supplies the rows of the widget's conversation list. Each factory is built from one widget's
 * intent and fixes its theme when constructed. onDataSetChanged copies the conversations from
 * ConversationsCache into a local list, which getCount, getItemId and getViewAt then read under
 * the list's own monitor. Each row shows a resolved name, the snippet without attachment links, an
 * unread badge and a date. It also carries a fill-in intent with the msisdn that completes the
 * provider's click template.
 */
package com.zenmevia.android.tablet.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.util.AttachmentUtil;
import com.zenmevia.android.tablet.util.DateUtil;
import com.zenmevia.android.tablet.util.MessageNumberParser;

import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class ConversationWidgetService extends RemoteViewsService
{
  @Override
  public RemoteViewsService.RemoteViewsFactory onGetViewFactory(final Intent intent)
  {
    return new ConversationRemoteViewsFactory(getApplicationContext(), intent);
  }

  class ConversationRemoteViewsFactory implements RemoteViewsFactory
  {
    /**
     * A snapshot of the cache, replaced on each reload; every access locks it so that a reload
     * cannot interleave with reads.
     */
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    
    private Context context = null;
    
    private boolean useDarkTheme = false;
    
    public ConversationRemoteViewsFactory(final Context context, final Intent intent)
    {
      this.context = context;
      
      final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      // theme 1 is the dark theme
      if(ConversationWidgetPreferences.getTheme(appWidgetId) == 1)
      {
        useDarkTheme = true;
      }
    }

    @Override
    public int getCount()
    {
      synchronized (this.conversations)
      {
        return conversations.size();
      }
    }
    
    @Override
    public long getItemId(final int position)
    {
      // An out-of-range position or a failing lookup yields 0 instead of throwing.
      long result = 0;
      try
      {
        synchronized (this.conversations)
        {
          final Conversation conversation = conversations.get(position);
          result = conversation.getId();
        }
      }
      catch(Exception e)
      {
      }
      return result;
    }

    @Override
    public RemoteViews getViewAt(final int position)
    {
      final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.conversation_widget_item);
      // The theme is applied before the range check, so even an empty row matches the widget.
      if(useDarkTheme)
      {
        final Resources res = this.context.getResources();
        rv.setTextColor(R.id.name, res.getColor(R.color.widget_dark_name_color));
        rv.setTextColor(R.id.message, res.getColor(R.color.widget_dark_text_color));
        rv.setImageViewResource(R.id.attachment, R.drawable.attachment_dark);
        
        rv.setViewVisibility(R.id.dividerLight, View.GONE);
        rv.setViewVisibility(R.id.dividerDark, View.VISIBLE);
      }
      
      Conversation conversation = null;
      synchronized (this.conversations)
      {
        // The list can shrink between getCount and this call; a themed empty row is returned then.
        if(position >= conversations.size())
        {
          return rv;
        }
        
        conversation = conversations.get(position);
      }

      final boolean echoConversation = Contact.ECHO_CONTACT_ADDRESS.equals(conversation.getMsisdn());
      final boolean groupConversation = Contact.isGroupChat(conversation.getMsisdn());
      final Contact contact = echoConversation ? null : ContactsCache.getInstance().getContact(conversation.getMsisdn());
      
      // A group gets its group name first, and a known contact's name then overrides it. The echo
      // address gets its fixed name, and any other case without a name falls back to the msisdn. A
      // group whose name is null therefore shows its msisdn.
      CharSequence name = null;
      if(groupConversation)
      {
        name = GroupsCache.getInstance().getGroupName(Contact.getGroupId(conversation.getMsisdn()));
      }
      if(contact != null)
      {
        name = contact.getName();
      }
      else if(echoConversation)
      {
        name = Contact.ECHO_CONTACT_NAME;
      }
      else if(name == null)
      {
        name = conversation.getMsisdn();
      }
      
      if(conversation.getMessagesUnread() > 0 && name != null)
      {
        SpannableStringBuilder boldName = new SpannableStringBuilder(name);
        boldName.setSpan(new StyleSpan(Typeface.BOLD), 0, boldName.length(), 0);
        name = boldName;
      }
      rv.setTextViewText(R.id.name, name);
      
      String snippet = AttachmentUtil.removeAttachmentLinks(conversation.getSnippet());
      // An attachment is detected by link removal having changed the snippet; a null snippet means
      // no attachment and empty text.
      final boolean hasAttachment = snippet == null ? false : !snippet.equals(conversation.getSnippet());
      if(snippet == null)
      {
        snippet = "";
      }
      final CharSequence text = MessageNumberParser.replaceNumbers(snippet, false, false);
      if(conversation.getMessagesUnread() > 0 && text != null)
      {
        SpannableStringBuilder boldText = new SpannableStringBuilder(text);
        boldText.setSpan(new StyleSpan(Typeface.BOLD), 0, boldText.length(), 0);
        rv.setTextViewText(R.id.message, boldText);
      }
      else
      {
        rv.setTextViewText(R.id.message, text);
      }
      
      // The badge view depends on the theme and is hidden when nothing is unread.
      final int unreadTextView = useDarkTheme ? R.id.unreadDark : R.id.unreadLight;
      rv.setViewVisibility(R.id.attachment, hasAttachment ? View.VISIBLE : View.GONE);
      rv.setViewVisibility(unreadTextView, conversation.getMessagesUnread() > 0 ? View.VISIBLE : View.GONE);
      rv.setTextViewText(unreadTextView, String.valueOf(conversation.getMessagesUnread()));
      rv.setTextViewText(R.id.date, formatDateToday(conversation.getDateLastMessage(), this.context.getString(R.string.conversation_list_date_format)));
      
      final Intent fillIntent = new Intent();
      fillIntent.putExtra("msisdn", conversation.getMsisdn());
      // Merged with the provider's template so that tapping a row opens the message list with this
      // msisdn.
      rv.setOnClickFillInIntent(R.id.conversation_widget_item, fillIntent);
      
      return rv;
    }

    @Override
    public void onCreate()
    {
    }

    @Override
    public void onDataSetChanged()
    {
      synchronized (this.conversations)
      {
        this.conversations.clear();
        this.conversations.addAll(ConversationsCache.getInstance().getConversations());
      }
    }
    
    @Override
    public void onDestroy()
    {
    }

    @Override
    public RemoteViews getLoadingView()
    {
      // Returning null makes the host use its default loading view.
      return null;
    }

    @Override
    public int getViewTypeCount()
    {
      return 1;
    }

    @Override
    public boolean hasStableIds()
    {
      // Ids come from conversation ids, which lets the host keep rows across reloads.
      return true;
    }
  }
  
  /**
   * A time on the same day as now uses the locale's time format, and any other day uses the given
   * date pattern.
   */
  private static CharSequence formatDateToday(final long dateLastMessage, final String datePattern)
  {
    CharSequence lastMessageDate;
    if(DateUtil.isSameDay(dateLastMessage, System.currentTimeMillis()))
    {
      lastMessageDate = DateFormat.getTimeFormat(App.getContext()).format(dateLastMessage);
    }
    else
    {
      lastMessageDate = DateFormat.format(datePattern, dateLastMessage);
    }
    return lastMessageDate;
  }
}
