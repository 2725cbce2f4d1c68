/*
 * Shows conversation search results in two sections, local conversations and remote message
 * matches, on top of the inherited conversation list. loadData appends into the inherited data
 * list a header marker for each section that has results, followed by its conversations, and a
 * header plus a loading marker for a section whose list is still null. getItemViewType turns these
 * marker objects into types 0 to 3, and getView draws each type, passing only real conversations
 * to the base class with names highlighted by the current patterns. The setters only store values,
 * so rows change only when loadData runs again.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.util.SearchHelper;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class SearchListAdapter extends ConversationsAdapter
{
  private Context context = null;

  /**
   * Empty until setHighlightPatterns is called; applied to every conversation name through
   * formatConversationName.
   */
  private List<Pattern> patterns = Collections.emptyList();

  /**
   * A null list means that section is still loading; an empty list means no results and adds
   * neither header nor rows.
   */
  private List<Conversation> localConversations = Collections.emptyList();
  private List<Conversation> remoteConversations = Collections.emptyList();

  /**
   * Marker classes whose only role is their type, which getItemViewType checks to pick a row kind.
   */
  private class ConversationsSeparator
  {
    ConversationsSeparator()
    {
    }
  }

  private class MessagesSeparator
  {
    MessagesSeparator()
    {
    }
  }

  private class LoadingSeparator
  {
    LoadingSeparator()
    {
    }
  }

  public SearchListAdapter(Context context)
  {
    super(context);
    this.context = context;
  }

  /**
   * A recycled view is reused only if its id shows it is a separator; its TextView is kept in the
   * tag so later reuse skips findViewById.
   */
  private View retrieveSeparator(View convertView, ViewGroup parent, int resId)
  {
    View view = convertView;
    TextView textView = null;
    if (view == null || view.getId() != R.id.search_separator)
    {
      LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(R.layout.search_list_separator, parent, false);
      textView = (TextView)view.findViewById(R.id.text);
      view.setTag(textView);
    }
    else
    {
      textView = (TextView)view.getTag();
    }
    if (textView != null)
    {
      textView.setText(resId);
    }
    return view;
  }

  @Override
  protected CharSequence formatConversationName(CharSequence name,
      boolean groupChat)
  {
    return SearchHelper.highlightText(super.formatConversationName(name, groupChat), patterns);
  }

  @Override
  public long getItemId(int position)
  {
    // Positions past the end report 0, and header or loading markers report Integer.MIN_VALUE;
    // only real conversations reach the base id.
    if (getCount() <= position)
    {
      return 0;
    }
    if (!(data.get(position) instanceof Conversation))
    {
      return Integer.MIN_VALUE;
    }
    return super.getItemId(position);
  }

  @Override
  public int getItemViewType(int position)
  {
    // Any item that is not one of the three markers, including every Conversation, is type 0.
    if (getItem(position) instanceof ConversationsSeparator)
    {
      return 1;
    }
    else if (getItem(position) instanceof MessagesSeparator)
    {
      return 2;
    }
    else if (getItem(position) instanceof LoadingSeparator)
    {
      return 3;
    }
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    switch (getItemViewType(position))
    {
      case 0:
        View view = convertView;
        // The recycled view may be a separator or loading row, so it is dropped unless its id
        // marks a conversation item, leaving the base class to inflate a fresh one.
        if (view == null || view.getId() != R.id.conversation_item)
        {
          view = null;
        }
        return super.getView(position, view, parent);
      case 1:
        return retrieveSeparator(convertView, parent,
            R.string.search_result_header_conversations);
      case 2:
        return retrieveSeparator(convertView, parent,
            R.string.search_result_header_messages);
      case 3:
        View loadingView = null;
        // Reused only when the recycled view is already a loading indicator; it has no text to
        // set.
        if (convertView == null
            || convertView.getId() != R.id.search_loading_indicator)
        {
          LayoutInflater inflater = LayoutInflater.from(context);
          loadingView = inflater.inflate(R.layout.search_list_loading_indicator, parent, false);
        }
        else
        {
          loadingView = convertView;
        }
        return loadingView;
      default:
        throw new IllegalStateException(String.format("illegal view type for item at position %d: %d", position, getItemViewType(position)));
    }
  }

  @Override
  protected void loadData()
  {
    // For example, local results [a, b] with remote still null yield [conversations header, a, b,
    // messages header, loading], while local null and remote empty yield [conversations header,
    // loading].
    if (localConversations != null)
    {
      if (localConversations.size() > 0)
      {
        data.add(new ConversationsSeparator());
      }
      data.addAll(localConversations);
    }
    else
    {
      data.add(new ConversationsSeparator());
      data.add(new LoadingSeparator());
    }

    if (remoteConversations != null)
    {
      if (remoteConversations.size() > 0)
      {
        data.add(new MessagesSeparator());
      }
      data.addAll(remoteConversations);
    }
    else
    {
      data.add(new MessagesSeparator());
      data.add(new LoadingSeparator());
    }
  }

  public void setHighlightPatterns(List<Pattern> patterns)
  {
    this.patterns = patterns;
  }

  public void setLocalConversations(List<Conversation> conversations)
  {
    this.localConversations = conversations;
  }

  public void setRemoteConversations(List<Conversation> conversations)
  {
    this.remoteConversations = conversations;
  }

  @Override
  public boolean isEnabled(int position)
  {
    // Headers and loading rows cannot be clicked or checked; only conversation rows are enabled.
    return getItem(position) instanceof Conversation;
  }
}
