/*
 * Runs a text search and shows two result sets in a list fragment: local conversations and remote
 * conversations holding matched messages. handleIntent checks the search intent and the minimum
 * query length, then doSearch clears old results and starts two asynchronous lookups on
 * SearchCache; the activity itself is the callback for both. The remote results are also kept in a
 * SparseArray keyed by conversation id, so getPartialConversation and the messages-updated
 * receiver can reach them. A connectivity receiver and the lifecycle methods start and stop the
 * socket service depending on authentication, connectivity and the isActive flag. Subclasses can
 * hook in through initLayout and onResumedWithNoDataAvailable.
 */
package com.zenmevia.android.tablet.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.SearchCache;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.fragment.SearchListFragment;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.android.tablet.search.SearchSuggestionProvider;
import com.zenmevia.android.tablet.theming.ThemedTabletActivity;
import com.zenmevia.android.tablet.util.AlertUtil;
import com.zenmevia.android.tablet.util.SearchHelper;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BaseSearchActivity extends ThemedTabletActivity implements SearchCache.ConversationsLookupCallback, SearchCache.MessagesLookupCallback {

    /**
     * Cleared in onPause and set in onResume; the connectivity receiver starts the socket service
     * only while this is true.
     */
    protected boolean isActive = true;
    protected SearchListFragment listFragment;
    private ConnectivityReceiver connectivityReceiver;

    protected List<Pattern> highlightPatterns;
    protected String query;
    private UpdateReceiver updateReceiver;
    /**
     * Stays null until onMessagesFound runs, and doSearch resets it to null so a new search never
     * returns entries from the previous one.
     */
    private SparseArray<SearchCache.PartialConversation> remoteConversationData;

    /**
     * Hook for subclasses, called from onCreate once listFragment is set and before the intent is
     * handled; the base version does nothing.
     */
    protected void initLayout(SearchListFragment listFragment) {

    }

    /**
     * Order matters: both result lists and the remote map are cleared and the fragment is redrawn
     * empty before the lookups start, so old results are not shown while the new ones load.
     */
    private void doSearch(String query) {

        SearchSuggestionProvider.addRecentSearchEntry(this, query);

        // getHighlightPatterns reads the query field rather than this parameter; handleIntent sets
        // the field before calling here, so both hold the same text.
        listFragment.setHighlightPatterns(getHighlightPatterns());
        listFragment.setLocalFoundConversations(null);
        listFragment.setRemoteFoundConversations(null);
        remoteConversationData = null;
        listFragment.update();
        // The two lookups finish independently and in either order; each callback sets only its
        // own result list.
        SearchCache.getInstance().lookupConversationsAsync(query, this);
        SearchCache.getInstance().lookupMessagesAsync(query, this);
    }

    /**
     * Rebuilt from the current query on every call, and the result is also cached in the
     * highlightPatterns field.
     */
    protected List<Pattern> getHighlightPatterns() {
        highlightPatterns = SearchHelper.retrieveHighlightPatternList(query);
        return highlightPatterns;
    }

    /**
     * Returns null until remote results have arrived, and also when no remote result has this id.
     */
    public SearchCache.PartialConversation getPartialConversation(int conversationId) {
        if (remoteConversationData == null) {
            return null;
        } else {
            return remoteConversationData.get(conversationId);
        }
    }

    /**
     * A non-search intent closes the screen with no transition animation. A query shorter than the
     * search_query_threshold resource also closes it; for example, with a threshold of 3, "ab"
     * finishes and "abc" runs the search.
     */
    protected void handleIntent(Intent intent) {
        if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            query = intent.getStringExtra(SearchManager.QUERY);
            int minChars = getResources().getInteger(R.integer.search_query_threshold);
            if (query.length() < minChars) {
                finish();
            } else {
                getSupportActionBar().setTitle(getString(R.string.search_result_title, query));
                doSearch(query);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    public void onConversationsFound(List<Conversation> conversations) {
        listFragment.setLocalFoundConversations(conversations);
        listFragment.update();
        listFragment.checkListSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activation screen is needed, the login screen opens and onCreate returns early,
        // before any receiver is registered.
        if (App.showActivationScreen()) {
            startActivity(App.getLoginIntent());
            finish();
            return;
        }
        setContentView(R.layout.search_list_activity);
        initToolbar();
        getToolbar().setNavigationIcon(ThemeUtil.getTintDrawable(
                this, getResources().getDrawable(
                        R.drawable.abc_ic_ab_back_material), R.color.actionbar_title_color, true));
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // listFragment must be assigned before handleIntent, because doSearch writes to it
        // straight away.
        SearchListFragment listFragment =
                (SearchListFragment) getSupportFragmentManager().findFragmentById(R.id.search_list);
        this.listFragment = listFragment;

        initLayout(listFragment);

        handleIntent(getIntent());

        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter("com.zenmevia.android.tablet.MESSAGES_UPDATED");
        registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null checks are needed because onCreate can return before either receiver is registered.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * A null list still produces an empty, non-null map, so later lookups return null per id
     * instead of because the map is missing. The same list is then copied as plain Conversation
     * objects into the fragment.
     */
    public void onMessagesFound(List<SearchCache.PartialConversation> matchedMessages) {
        remoteConversationData = new SparseArray<SearchCache.PartialConversation>(matchedMessages == null ? 0 : matchedMessages.size());
        if (matchedMessages != null) {
            for (SearchCache.PartialConversation conversation : matchedMessages) {
                remoteConversationData.put(conversation.getId(), conversation);
            }
        }

        listFragment.setRemoteFoundConversations(matchedMessages == null ? null
                : new ArrayList<Conversation>(matchedMessages));
        listFragment.update();
        listFragment.checkListSelection();
    }

    /**
     * On a failed lookup an alert is shown, and the remote results become an empty list rather
     * than null; remoteConversationData is left as it was.
     */
    public void onMessagesLookupError(int messageResourceId) {
        AlertUtil.createDialog(this, messageResourceId, R.string.alert_general_title).show();
        listFragment.setRemoteFoundConversations(new ArrayList<Conversation>());
        listFragment.update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing isActive stops the connectivity receiver from restarting the socket service
        // while the screen is paused.
        isActive = false;
        SocketConnectionService.stop();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (App.showActivationScreen()) {
            startActivity(App.getLoginIntent());
            finish();
            return;
        }
        boolean finished = false;
        // Only when no query was ever set and no remote results exist does the subclass hook
        // decide what to do. A true return means the activity is finishing, so the socket service
        // is not started.
        if (query == null && remoteConversationData == null) {
            finished = onResumedWithNoDataAvailable();
        }
        isActive = true;
        if (!finished && App.getApiAuthHandler().hasCredentials()) {
            SocketConnectionService.start();
        }
    }

    /**
     * By default this opens the conversation list and finishes, returning true; subclasses may
     * override it to stay open.
     */
    protected boolean onResumedWithNoDataAvailable() {
        Log.d(App.getLogTag(), "BaseSearchActivity: no data available, finishing");
        startActivity(App.getIntentConversationList(BaseSearchActivity.this, null));
        finish();
        return true;
    }

    /**
     * Acts only when the user is authenticated. It starts the socket service when connected and
     * active, stops it on any loss of connectivity, and does nothing when connected while paused.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // A missing EXTRA_NO_CONNECTIVITY defaults to false, so the connection counts as
                // available.
                boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (App.getApiAuthHandler().isAuthenticated()) {
                    if (connected && isActive) {
                        SocketConnectionService.start();
                    } else if (!connected) {
                        SocketConnectionService.stop();
                    }
                }
            }
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenmevia.android.tablet.MESSAGES_UPDATED".equals(intent.getAction())) {
                int[] messageIds = intent.getIntArrayExtra("updated_message_ids");
                // A broadcast with no message ids, or an empty array, changes nothing.
                if (messageIds == null || messageIds.length <= 0) {
                    return;
                }

                int conversationId = intent.getIntExtra("conversation_id", -1);
                // The broadcast id is negated before lookup; for example, conversation_id 42 looks
                // up entry -42.
                SearchCache.PartialConversation conv = getPartialConversation(conversationId * -1);
                if (conv != null) {
                    // The size is read again on every pass because removals shrink the list. For
                    // example, with matched ids [5, 7, 9] and updated id 7, index 1 is removed and
                    // i drops to 0, so the next pass checks 9 at index 1.
                    for (int i = 0; i < conv.getMatchedMessages().size(); i++) {
                        Message message = conv.getMatchedMessages().get(i);
                        for (int messageId : messageIds) {
                            if (message.getMessageId() == messageId) {
                                conv.getMatchedMessages().remove(i);
                                // re-check the element that moved into this slot
                                i--;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
