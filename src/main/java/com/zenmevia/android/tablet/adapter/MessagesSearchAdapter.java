/*
 * Reuses the message adapter to show only the messages a search matched in one conversation, with
 * the matches highlighted. The partial conversation replaces cache lookups, no cache
 * initialization or paging takes place, and highlighting runs after the normal link, number and
 * emoji formatting.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.widget.ListView;

import com.zenmevia.android.tablet.cache.SearchCache;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.util.SearchHelper;

import java.util.List;
import java.util.regex.Pattern;

public class MessagesSearchAdapter extends MessagesAdapter {
    
    private SearchCache.PartialConversation conversation;
    private List<Pattern> highlightPatterns;
    
    public MessagesSearchAdapter(Context context, SearchCache.PartialConversation conversation, List<Pattern> highlightPatterns, ListView listView) {
        super(context, listView);
        
        this.conversation = conversation;
        this.highlightPatterns = highlightPatterns;
        
        // Math.abs turns the result id into a non-negative conversation id, which is also used for
        // attachment lookups.
        convId = Math.abs(conversation.getId());
        // Runs only after both fields are set, because the first update reads them through the
        // overrides below.
        doInit(true);
    }
    
    @Override
    protected void initConversation(int convId, boolean fetchUpdate) {
        // do nothing
    }
    
    @Override
    protected Conversation getConversation() {
        return conversation;
    }
    
    @Override
    protected List<Message> getMessages() {
        return conversation.getMatchedMessages();
    }
    
    @Override
    public boolean hasMoreItems() {
        return false;
    }
    
    @Override
    protected CharSequence formatMessageText(CharSequence msg) {
        // Highlighting wraps the already formatted text, so links and emoji stay in place.
        return SearchHelper.highlightText(super.formatMessageText(msg), highlightPatterns);
    }
}
