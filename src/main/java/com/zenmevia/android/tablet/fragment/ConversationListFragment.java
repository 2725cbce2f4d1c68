/*
 * Shows the conversation list as a single-choice list, keeps one conversation selected and reports
 * selection changes to the hosting activity through Callbacks. A selection, from a tap or from
 * selectPosition, goes through onListItemClick, which records lastPosition and lastId, posts
 * onItemSelected and marks the conversation read. While attached, a broadcast receiver refreshes
 * the adapter on conversation, message, contact and group updates. After a conversations update it
 * finds the selected conversation again by id, because its row may have moved. Selection and
 * refresh run under adapterSyncObj, and a hosting activity must implement Callbacks or onAttach
 * throws.
 */
package com.zenmevia.android.tablet.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenmevia.android.tablet.adapter.ConversationMultiChoiceListener;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.i18n.I18n;

public class ConversationListFragment extends BaseConversationListFragment
{
    /**
     * No-op callbacks used while no activity is attached, so mCallbacks can be called without a
     * null check, including from runnables posted before onDetach.
     */
    private static Callbacks sDummyCallbacks = new Callbacks()
    {
        @Override
        public void onItemSelected(int id)
        {
        }

        @Override
        public void onSelectionUpdated()
        {
        }

        @Override
        public void onNothingSelected()
        {
        }
    };

    protected Callbacks mCallbacks = sDummyCallbacks;
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private UpdateReceiver updateReceiver = null;

    /**
     * onItemSelected gets the new conversation id after a selection change. onNothingSelected is
     * sent when an update leaves the list empty. onSelectionUpdated is sent when the selected
     * conversation's last message date grows.
     */
    public interface Callbacks
    {
        void onItemSelected(int id);
        void onNothingSelected();
        void onSelectionUpdated();
    }

    /**
     * Adapter row of the selected conversation, kept next to lastId; after an update it can point
     * past the end until the receiver clamps it.
     */
    protected int lastPosition = 0;
    /**
     * Stays 0 until the first selection; the code treats only values above 0 as a selected
     * conversation.
     */
    protected int lastId = 0;
    /**
     * Last message date of the selected conversation as last seen by the receiver. It is reset to
     * 0 on each new selection, so the next conversations update fires onSelectionUpdated for any
     * positive date.
     */
    protected long dateLastMessage = 0;
    /**
     * Normalized number waiting to be selected once a matching row exists; null when nothing is
     * pending.
     */
    private String selectedMsisdn = null;
    protected AbsListView.MultiChoiceModeListener multiChoiceListener;

    public ConversationListFragment()
    {
    }

    /**
     * Scrolls to lastPosition only when that row is outside the visible range, running the scroll
     * on a later pass of the UI thread. Example: with rows 4 to 12 visible, lastPosition 2 scrolls
     * and lastPosition 7 does nothing.
     */
    public void checkItemPosition()
    {
        if (lastPosition >= 0 && (lastPosition < listView.getFirstVisiblePosition() || lastPosition > listView.getLastVisiblePosition()))
        {
            listView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listView.setSelection(lastPosition);
                }
            });
        }
    }

    @Override
    public void finishOutstandingActionMode()
    {
        ConversationMultiChoiceListener multiChoiceListener = (ConversationMultiChoiceListener)this.multiChoiceListener;
        if (multiChoiceListener != null)
        {
            multiChoiceListener.finish();
        }
    }

    /**
     * Returns the group id when the selected conversation's number denotes a group chat;
     * otherwise, and when nothing is selected, returns 0.
     */
    public int getGroupId()
    {
        Conversation conversation = getSelectedConversation();
        if (conversation != null && Contact.isGroupChat(conversation.getMsisdn()))
        {
            return Contact.getGroupId(conversation.getMsisdn());
        }
        return 0;
    }

    /**
     * Created on the first request and reused afterwards, so finishOutstandingActionMode finds a
     * listener only once this has run.
     */
    @Override
    public AbsListView.MultiChoiceModeListener getMultiChoiceListener()
    {
        if (multiChoiceListener == null)
        {
            multiChoiceListener = new ConversationMultiChoiceListener(getActivity(), listView, this);
        }
        return multiChoiceListener;
    }

    /**
     * Returns null when there is no adapter or lastPosition is past the end, for example
     * lastPosition 3 with 3 rows.
     */
    public Conversation getSelectedConversation()
    {
        Conversation conversation = null;
        if (adapter != null && lastPosition >= 0)
        {
            if (adapter.getCount() > lastPosition)
            {
                conversation = (Conversation)adapter.getItem(lastPosition);
            }
        }
        return conversation;
    }

    /**
     * Moves the selection one row and stops at either end: with 5 rows, next from row 4 and
     * previous from row 0 do nothing.
     */
    public void navigateThread(boolean previous)
    {
        if (previous && lastPosition > 0)
        {
            int position = lastPosition - 1;
            selectPosition(position);
        }
        else if (!previous && lastPosition < adapter.getCount() - 1)
        {
            int position = lastPosition + 1;
            selectPosition(position);
        }
    }

    @Override
    public void onActionModeDestroyed()
    {
        // Checks the selected row again after a multi-choice action mode ends, so the single
        // selection shows again. Posting makes it run after the base handling below.
        if (choiceMultiple && lastPosition >= 0)
        {
            listView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listView.setItemChecked(lastPosition, true);
                }
            });
        }
        super.onActionModeDestroyed();
    }

    /**
     * Updates contact routing for the tapped number, and writes to the cache to mark the
     * conversation read only when it has unread messages.
     */
    protected void onAfterListItemClick(final Conversation conversation)
    {
        if (conversation != null)
        {
            ContactsCache.getInstance().updateRouting(conversation.getMsisdn());

            if (conversation.getMessagesUnread() > 0)
            {
                ConversationsCache.getInstance().setConversationRead(conversation.getId());
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks))
        {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        // Listens for the four update actions while attached; onDetach unregisters the receiver.
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenmevia.android.tablet.CONVERSATIONS_UPDATED");
        filter.addAction("com.zenmevia.android.tablet.MESSAGES_UPDATED");
        filter.addAction("com.zenmevia.android.tablet.CONTACTS_UPDATED");
        filter.addAction("com.zenmevia.android.tablet.GROUPS_UPDATED");
        getActivity().registerReceiver(updateReceiver, filter);

        mCallbacks = (Callbacks)activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Switching back to the no-op callbacks means runnables posted earlier no longer reach the
        // detached activity.
        mCallbacks = sDummyCallbacks;
        if (updateReceiver != null)
        {
            try
            {
                getActivity().unregisterReceiver(updateReceiver);
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, final long id)
    {
        super.onListItemClick(listView, view, position, id);
        synchronized (adapterSyncObj)
        {
            // The item lookup and the new position are recorded under the adapter lock, so the
            // receiver cannot refresh the adapter in between.
            final Conversation conversation = (Conversation)adapter.getItem(position);

            adapter.setConversationId((int)id);

            lastPosition = position;

            // Only a change of id notifies the activity; tapping the already selected conversation
            // just refreshes its position and read state.
            if (id != lastId)
            {
                lastId = (int)id;
                dateLastMessage = 0;
                // The callback is posted. If another item is selected before it runs, lastId no
                // longer matches, so only the newer selection is reported.
                listView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // inform activity only if the item is still the selected one
                        if (lastId == id)
                        {
                            mCallbacks.onItemSelected((int)id);
                        }
                    }
                });
            }

            onAfterListItemClick(conversation);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Marks the selected conversation read on return if messages arrived while away.
        if (lastId > 0)
        {
            Conversation conversation = ConversationsCache.getInstance().getConversation(lastId);
            if (conversation != null && conversation.getMessagesUnread() > 0)
            {
                // mark conversation as read when resuming
                ConversationsCache.getInstance().setConversationRead(lastId);
            }
        }

        // A pending number is selected first. Otherwise row 0 is selected only when the list has
        // rows and nothing is activated yet.
        if (adapter != null && shouldPreselectPosition())
        {
            if (selectedMsisdn != null)
            {
                setSelectedMsisdn(selectedMsisdn);
            }
            else
            {
                if (adapter.getCount() > 0 && mActivatedPosition == ListView.INVALID_POSITION)
                {
                    selectPosition(0);
                }
            }
        }
    }

    /**
     * Activates the row, runs the same handling as a tap, then scrolls to it on a later UI pass if
     * it lies outside the visible rows. The position must be a valid adapter index.
     */
    protected void selectPosition(final int position)
    {
        synchronized (adapterSyncObj)
        {
            int idConversation = (int)adapter.getItemId(position);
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

    /**
     * INVALID_POSITION unchecks the row activated before; any other value checks the given row,
     * which in single-choice mode replaces the old check.
     */
    public void setActivatedPosition(int position)
    {
        if (position == ListView.INVALID_POSITION)
        {
            listView.setItemChecked(mActivatedPosition, false);
        }
        else
        {
           listView.setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * Stores the number normalized and selects the first row whose normalized number matches, then
     * clears it. If no row matches, or needUpdate is set, the number stays stored and onResume or
     * the next conversations update tries again.
     */
    public void setSelectedMsisdn(String selectedMsisdn)
    {
        this.selectedMsisdn = I18n.normalizeMsisdn(selectedMsisdn);

        if (!needUpdate)
        {
            for (int i = 0; i < adapter.getCount(); i++)
            {
                Object item = adapter.getItem(i);
                if (item instanceof Conversation && this.selectedMsisdn.equals(I18n.normalizeMsisdn(((Conversation)item).getMsisdn())))
                {
                    selectPosition(i);
                    this.selectedMsisdn = null;
                    break;
                }
            }
        }
    }

    @Override
    protected int getDefaultListViewChoiceMode()
    {
        return ListView.CHOICE_MODE_SINGLE;
    }

    protected boolean shouldPreselectPosition()
    {
        return true;
    }

    private class UpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            synchronized (adapterSyncObj)
            {
                // While paused, only the flag is set and the adapter is left untouched.
                if (paused)
                {
                    needUpdate = true;
                }
                else if (adapter != null)
                {
                    // A missing conversation_id gives -1, which never matches lastId, since lastId
                    // is only acted on above 0.
                    int conversationId = intent.getIntExtra("conversation_id", -1);

                    // Counts as new messages only for a MESSAGES_UPDATED broadcast whose
                    // new_message extra is true.
                    boolean newMessages = "com.zenmevia.android.tablet.MESSAGES_UPDATED".equals(intent.getAction()) && intent.getBooleanExtra("new_message", false);

                    // An update for the open conversation marks it read at once.
                    if (lastId > 0 && conversationId == lastId)
                    {
                        ConversationsCache.getInstance().setConversationRead(conversationId);
                    }

                    adapter.update();

                    if (intent.getBooleanExtra("load_finished", false))
                    {
                        progress.setVisibility(View.GONE);
                    }

                    // New messages reset lastPosition and scroll to the top while lastId is kept.
                    if (newMessages)
                    {
                        lastPosition = 0;
                        listView.setSelection(0);
                    }
                    else if ("com.zenmevia.android.tablet.CONVERSATIONS_UPDATED".equals(intent.getAction()))
                    {
                        if (selectedMsisdn != null)
                        {
                            setSelectedMsisdn(selectedMsisdn);
                        }

                        // Clamps lastPosition into a shrunken list: with 3 rows, 5 becomes 2; with
                        // no rows it stops at 0.
                        while (lastPosition > 0 && lastPosition >= adapter.getCount())
                        {
                           lastPosition--;
                        }

                        // When the row at lastPosition now holds another conversation, the
                        // selected one is searched by id. Example: id 42 moves to row 5 while rows
                        // 3 to 10 are visible; 6 is above 3 and below 10, so only lastPosition
                        // becomes 5. Outside that range the row is reselected and scrolled to, and
                        // if the id is gone, row 0 is selected.
                        if (lastPosition >= 0 && lastId > 0 && adapter.getCount() > lastPosition && adapter.getItemId(lastPosition) != lastId)
                        {
                            int positionSelected = -1;
                            for (int i = 0; i < adapter.getCount(); i++)
                            {
                                if (adapter.getItemId(i) == lastId)
                                {
                                    positionSelected = i;
                                    break;
                                }
                            }
                            if (positionSelected >= 0)
                            {
                               if (positionSelected + 1 > listView.getFirstVisiblePosition() && positionSelected + 1 < listView.getLastVisiblePosition())
                               {
                                   // last conversation is still visible
                                   lastPosition = positionSelected;
                               }
                               else
                               {
                                   selectPosition(positionSelected);
                               }
                            }
                            else if (adapter.getCount() > 0 && shouldPreselectPosition())
                            {
                                selectPosition(0);
                            }
                        }
                    }

                    // select first position if nothing selected
                    if (mActivatedPosition == ListView.INVALID_POSITION && adapter.getCount() > 0 && shouldPreselectPosition())
                    {
                        selectPosition(0);
                    }

                    // An empty list after the update tells the activity that nothing is selected.
                    if (adapter.getCount() == 0)
                    {
                       mCallbacks.onNothingSelected();
                    }

                    // Fires onSelectionUpdated when the selected conversation's last message date
                    // is newer than the stored one, then stores it. A stored 1000 and a new 1500
                    // fires the callback; equal dates do not.
                    if (lastId > 0 && "com.zenmevia.android.tablet.CONVERSATIONS_UPDATED".equals(intent.getAction()))
                    {
                        for (int i = 0; i < adapter.getCount(); i++)
                        {
                            if (adapter.getItemId(i) == lastId)
                            {
                                Conversation conversation = (Conversation)adapter.getItem(i);
                                if (conversation != null)
                                {
                                    long dateLastMessage = conversation.getDateLastMessage();
                                    if (dateLastMessage > ConversationListFragment.this.dateLastMessage)
                                    {
                                        listView.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                mCallbacks.onSelectionUpdated();
                                            }
                                        });
                                    }
                                    ConversationListFragment.this.dateLastMessage = dateLastMessage;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
