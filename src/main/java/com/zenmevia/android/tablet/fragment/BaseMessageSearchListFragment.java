/*
 * Message list that shows either a conversation's full messages or search hits within it, chosen
 * by conversationId: a positive id gets a MessagesAdapter with subscription settings, and any
 * other id gets a MessagesSearchAdapter fed by the partial conversation and highlight patterns.
 * setPartialConversation stores its arguments and reinitialises from them once the list view
 * exists. If it is called earlier, onViewCreated picks the stored values up instead of running the
 * parent's setup.
 */
package com.zenmevia.android.tablet.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenmevia.android.tablet.adapter.MessageSearchMultiChoiceListener;
import com.zenmevia.android.tablet.adapter.MessagesAdapter;
import com.zenmevia.android.tablet.adapter.MessagesSearchAdapter;
import com.zenmevia.android.tablet.cache.SearchCache;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.util.SubscriptionUtil;

import java.util.List;
import java.util.regex.Pattern;

public class BaseMessageSearchListFragment extends BaseMessageListFragment {

    protected SearchCache.PartialConversation conversation;
    protected List<Pattern> highlightPatterns;
    
    @Override
    protected void createAdapter() {
        if (conversationId > 0) {
            MessagesAdapter.PremiumSettings settings = new MessagesAdapter.PremiumSettings(SubscriptionUtil.getInstance().isSubscriptionActive(), 
                    BaseMessageListFragment.SUBSCRIPTION_RESTRICTION_DAYS, this);
            adapter = new MessagesAdapter(getActivity(), conversationId, messageListView, true, settings);
        } else {
            adapter = new MessagesSearchAdapter(getActivity(), conversation, highlightPatterns, messageListView);
        }
    }

    @Override
    protected void createChoiceListener(boolean isGroup) {
        choiceListener = new MessageSearchMultiChoiceListener(getActivity(), conversationId, isGroup, messageListView);
    }

    @Override
    public int getCorrectConversationId() {
        // Strips the sign, so an id stored as -42 is reported as 42.
        return Math.abs(conversationId);
    }

    @Override
    protected void initFromConversation(Conversation conversation, boolean initial) {
        super.initFromConversation(conversation, initial);

        // Pull-to-refresh is enabled only while a partial conversation is set; this.conversation
        // is the field, not the parameter.
        swipeToRefresh.setEnabled(this.conversation != null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (conversation != null) {
            setPartialConversation(conversation, highlightPatterns);
        } else {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    public void setPartialConversation(SearchCache.PartialConversation partialConversation, List<Pattern> patterns) {
        conversation = partialConversation;
        highlightPatterns = patterns;

        // Until the view exists there is no list to fill, so the arguments are only stored here.
        if (messageListView == null) {
            // view is not created yet, wait for onViewCreated
            return;
        }

        initFromConversation(conversation, false);
    }

    @Override
    public void updateMessages() {
        // Non-positive ids show search results, so the parent's message reload is skipped for
        // them.
        if (conversationId > 0) {
            super.updateMessages();
        }
    }
}
