/*
 * Shows search results in the conversation list through a SearchListAdapter, whose rows mix
 * conversations with items that are not conversations. Selection reuses the parent flow but goes
 * through selectPosition(position, previous), which steps over one non-conversation row in the
 * direction of travel. Results, highlight patterns and refreshes arrive through setters that
 * forward to the adapter. Pull-to-refresh is disabled.
 */
package com.zenmevia.android.tablet.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.adapter.SearchListAdapter;
import com.zenmevia.android.tablet.adapter.SearchListMultiChoiceListener;
import com.zenmevia.android.tablet.cache.SearchCache;
import com.zenmevia.android.tablet.data.Conversation;

import java.util.List;
import java.util.regex.Pattern;

public class SearchListFragment extends ConversationListFragment
{
    public SearchListFragment()
    {
    }

    /**
     * Selects the first row when preselection applies; a leading non-conversation row is stepped
     * over downward.
     */
    public void checkListSelection()
    {
        if (shouldPreselectPosition())
        {
            selectPosition(0);
        }
    }

    @Override
    protected void ensureAdapter()
    {
        // The adapter casts in the setters below rely on this adapter being a SearchListAdapter.
        adapter = new SearchListAdapter(getActivity());
    }

    @Override
    protected int getFragmentLayoutId()
    {
        return R.layout.fragment_search_list;
    }

    @Override
    public AbsListView.MultiChoiceModeListener getMultiChoiceListener()
    {
        if (multiChoiceListener == null)
        {
            multiChoiceListener = new SearchListMultiChoiceListener(getActivity(), listView, this);
        }
        return multiChoiceListener;
    }

    /**
     * Rows can hold items that are not Conversation, and for those null is returned instead of
     * failing a cast.
     */
    @Override
    public Conversation getSelectedConversation()
    {
        Conversation conversation = null;
        if (adapter != null && lastPosition >= 0)
        {
            if (adapter.getCount() > lastPosition)
            {
                Object item = adapter.getItem(lastPosition);
                if (item instanceof Conversation)
                {
                    conversation = (Conversation)item;
                }
            }
        }
        return conversation;
    }

    /**
     * Passes previous as true when moving up, so a non-conversation row is stepped over upward
     * rather than back down.
     */
    @Override
    public void navigateThread(boolean previous)
    {
        if (previous && lastPosition > 0)
        {
            selectPosition(lastPosition - 1, true);
        }
        else if (!previous && lastPosition < adapter.getCount() - 1)
        {
            selectPosition(lastPosition + 1);
        }
    }

    @Override
    protected void onAfterListItemClick(final Conversation conversation)
    {
        // Partial conversations skip the routing update and read-marking.
        if (!(conversation instanceof SearchCache.PartialConversation))
        {
            super.onAfterListItemClick(conversation);
        }
    }

    @Override
    public void onRefresh()
    {
        // do nothing
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Search results are not refreshed by swiping, so the gesture is turned off.
        swipeToRefresh.setEnabled(false);
    }

    /**
     * A plain selection steps downward over a non-conversation row.
     */
    @Override
    protected void selectPosition(int position)
    {
        selectPosition(position, false);
    }

    public void setHighlightPatterns(List<Pattern> patterns)
    {
        ((SearchListAdapter)adapter).setHighlightPatterns(patterns);
    }

    public void setLocalFoundConversations(List<Conversation> localFoundConversations)
    {
        ((SearchListAdapter)adapter).setLocalConversations(localFoundConversations);
    }

    public void setRemoteFoundConversations(List<Conversation> remoteFoundConversations)
    {
        ((SearchListAdapter)adapter).setRemoteConversations(remoteFoundConversations);
    }

    public void update()
    {
        adapter.update();
    }

    /**
     * Selects the position, or, if it is not a conversation, tries one neighbour in the given
     * direction, clamped at 0. Example: row 3 is not a conversation and previous is true, so row 2
     * is tried. With id 17 it is selected; if row 2 is also not a conversation, or has id 0, only
     * a warning is logged.
     */
    protected void selectPosition(final int position, boolean previous)
    {
        synchronized (adapterSyncObj)
        {
            int idConversation = (int)adapter.getItemId(position);
            // Integer.MIN_VALUE marks an item that is not a conversation
            if (idConversation == Integer.MIN_VALUE)
            {
                int nextPos = previous ? position - 1 : position + 1;
                if (nextPos < 0)
                {
                    nextPos = 0;
                }

                idConversation = (int)adapter.getItemId(nextPos);

                if (idConversation != 0 && idConversation != Integer.MIN_VALUE)
                {
                    // The one-argument overload is reached with a position already known to have a
                    // usable id, so it goes straight to the selecting branch.
                    selectPosition(nextPos);
                }
                else
                {
                    Log.w(App.getLogTag(), String.format("SearchListFragment.selectPosition is not selecting anything, next position %d is not an conversation", nextPos));
                }
            }
            else if (idConversation == 0)
            {
                Log.w(App.getLogTag(), "SearchListFragment.selectPosition could not select an item, none available");
            }
            else
            {
                // Same steps as the parent selectPosition: activate, run the tap handling, then
                // scroll later if the row is not visible.
                setActivatedPosition(position);
                onListItemClick(listView, null, position, idConversation);
                listView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (position < listView.getFirstVisiblePosition() || position >= listView.getLastVisiblePosition())
                        {
                            listView.setSelection(position);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected int getDefaultListViewChoiceMode()
    {
        return ListView.CHOICE_MODE_SINGLE;
    }
}
