package com.zenmevia.android.tablet.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.adapter.ConversationMultiChoiceListener;
import com.zenmevia.android.tablet.adapter.ConversationsAdapter;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.dialog.ContactDetailSheet;

import java.util.List;

/**
 * Base class for all conversation lists.
 */
public abstract class BaseConversationListFragment extends ListFragment implements AdapterView.OnItemLongClickListener, ConversationMultiChoiceListener.Callback, ConversationsAdapter.AvatarClickedCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Adapter used to display the conversations list.
     */
    protected ConversationsAdapter adapter = null;

    /**
     * Flag to store if the list is in multi selection mode.
     */
    protected boolean choiceMultiple = false;

    /**
     * Swipe to refresh container of the list.
     */
    protected SwipeRefreshLayout swipeToRefresh = null;

    /**
     * The conversation list view.
     */
    protected ListView listView = null;

    /**
     * Object used to sync access to the adapter.
     */
    protected final Object adapterSyncObj = new Object();
    
    /**
     * Flag to store if the fragment is in paused state.
     */
    protected boolean paused = false;
    
    /**
     * Flag to signal if update is needed.
     */
    protected boolean needUpdate = false;
    
    /**
     * When set, the next onRefresh runs a forced conversation update instead of a normal one.
     * onRefresh clears it when it reads it.
     */
    protected boolean forceUpdate = false;
    
    /**
     * Progress spinner shown while conversations are loaded.
     */
    protected View progress = null;

    /**
     * Hint shown if no conversations exist.
     */
    protected View noConversationsHint = null;
    
    /**
     * Always builds a new adapter. It is called from onViewCreated, so each view creation replaces
     * the previous adapter.
     */
    protected void ensureAdapter() {
        adapter = new ConversationsAdapter(getActivity());
    }

    protected int getFragmentLayoutId() {
        return R.layout.fragment_conversation_list;
    }

    /**
     * Return the default choice mode for the conversation list.
     *
     * @return the default choice mode
     */
    protected abstract int getDefaultListViewChoiceMode();

    /**
     * Return the multi choice mode listener.
     *
     * @return the multi choice mode listener
     */
    public abstract AbsListView.MultiChoiceModeListener getMultiChoiceListener();

    public void finishOutstandingActionMode() {
        // no default behavior
    }

    /**
     * Only undoes multi-select if a long click entered it, and restores the subclass's default
     * choice mode.
     */
    @Override
    public void onActionModeDestroyed() {
        if (choiceMultiple) {
            adapter.setMultiSelect(false);
            choiceMultiple = false;

            listView.setChoiceMode(getDefaultListViewChoiceMode());
        }
    }
    
    @Override
    public void onAvatarClicked(Conversation conversation) {
        ContactDetailSheet.showContactSheet(getActivity(), conversation);
    }

    /**
     * The adapter is null until onViewCreated has run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // make sure we have an adapter when processing the configuration change
        if (adapter != null) {
            // update the adapter with the new configuration
            adapter.onConfigurationUpdated();
        }
    }

    /**
     * The layout must contain the swipe container and android.R.id.list. Both are used without
     * null checks here and in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentMainView = inflater.inflate(getFragmentLayoutId(), container, false);

        progress = fragmentMainView.findViewById(R.id.progress);
        noConversationsHint = fragmentMainView.findViewById(R.id.no_conversations);

        swipeToRefresh = (SwipeRefreshLayout) fragmentMainView.findViewById(R.id.swipe_refresh_container);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setColorSchemeColors(getResources().getColor(R.color.tertiary_text_color));
        listView = (ListView)fragmentMainView.findViewById(android.R.id.list);

        return fragmentMainView;
    }
    
    /**
     * Asks for confirmation before deleting. The leave-groups checkbox is shown only when the
     * selection includes groups.
     */
    @Override
    public void onDeleteConversations(final List<Integer> conversationIds, final List<Integer> groupIds, final ConversationMultiChoiceListener.FinishCallback finishCallback) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_conversation_dialog, null, false);

        final CheckBox checkBox = (CheckBox)contentView.findViewById(R.id.checkbox);
        checkBox.setVisibility(groupIds.isEmpty() ? View.GONE : View.VISIBLE);

        com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
        dialog.title(R.string.delete_conversations_dialog_title);
        dialog.customView(contentView, false);
        dialog.positiveText(android.R.string.yes);
        dialog.negativeText(android.R.string.no);
        dialog.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                    super.onPositive(dialog);

                    // Conversations are deleted whether or not the checkbox is ticked.
                    ConversationsCache.getInstance().deleteConversations(conversationIds);
                    // Groups are left only when the box is ticked. With no groups the box is
                    // hidden and the size check fails anyway.
                    if (checkBox.isChecked() && groupIds.size() > 0) {
                        // leaveGroups takes a primitive array, so the ids are unboxed one by one.
                        // A null element would throw here.
                        int[] groupIdsArray = new int[groupIds.size()];
                        for (int i = 0; i < groupIds.size(); i++) {
                            groupIdsArray[i] = groupIds.get(i);
                        }
                        GroupsCache.getInstance().leaveGroups(groupIdsArray, true, null);
                    }
                }
            });
        dialog.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismissal, confirmed or not, so the caller is notified on both
                    // paths.
                    finishCallback.onFinished();
                }
            });
        dialog.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A long click enters multi-select only once. While already in it, false is returned so
        // the list view handles the click itself.
        if (!choiceMultiple) {
            adapter.setMultiSelect(true);
            choiceMultiple = true;

            // Switching to modal multiple choice and checking the pressed item starts the action
            // mode through the listener set in onViewCreated.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setItemChecked(position, true);
            return true;
        }

        return false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRefresh() {
        // Cache updates run off the UI thread. The refresh indicator is reset through post because
        // views are changed only on the UI thread.
        // Read and cleared here, so a forced update applies to a single refresh only.
        final boolean force = forceUpdate;
        forceUpdate = false;
        Thread refreshThread = new Thread() {
                @Override
                public void run() {
                    if (force) {
                        ConversationsCache.getInstance().forceUpdateConversations();
                    } else {
                        ConversationsCache.getInstance().updateConversations();
                    }
                    // Friends and groups are updated after the conversations on every refresh.
                    ContactsCache.getInstance().updateFriends();
                    GroupsCache.getInstance().update(true);
                    swipeToRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeToRefresh.setRefreshing(false);
                            }
                        });
                }
            };
        refreshThread.start();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // The configuration may have changed while paused. A pending needUpdate triggers a full
        // adapter update; otherwise the rows are only redrawn.
        if (adapter != null) {
            adapter.onConfigurationUpdated();
            if (needUpdate) {
                adapter.update();
                needUpdate = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setChoiceMode(getDefaultListViewChoiceMode());
        listView.setOnItemLongClickListener(this);
        listView.setMultiChoiceModeListener(getMultiChoiceListener());

        // The adapter is created after the list view is configured and before setListAdapter needs
        // it.
        ensureAdapter();

        setListAdapter(adapter);
        
        // The adapter count is either above zero or zero, so the spinner is hidden in every case.
        // An empty adapter also shows the hint.
        if (adapter.getCount() > 0) {
            progress.setVisibility(View.GONE);
        }
        if (adapter.getCount() == 0) {
            progress.setVisibility(View.GONE);
            noConversationsHint.setVisibility(View.VISIBLE);
        }
        
        adapter.setCallback(this);
        
        // Keeps the hint in step with later data changes. A new observer is registered on each
        // newly created adapter.
        adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();

                    noConversationsHint.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
    }

    /**
     * Shows the indicator at once. force is stored before onRefresh so onRefresh reads
     * it.
     */
    public void refresh(boolean force) {
        swipeToRefresh.setRefreshing(true);
        forceUpdate = force;
        onRefresh();
    }
}
