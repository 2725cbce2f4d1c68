/*
 * Shows the call log in a pull-to-refresh list hosted by a fragment, with CallsAdapter reading
 * from CallsCache. A receiver for call, contact and call-settings broadcasts refreshes the
 * adapter, the empty and progress views, and the pull mode. It can also close the screen when the
 * call log is turned off. Pulling the list fetches more items, and tapping a call opens the
 * existing conversation or a new message to that number. Multi-select and the delete menu item are
 * offered only when call initiation is enabled. Calls are marked read on creation and destruction,
 * and the socket service follows resume and pause.
 */
package com.zenmevia.android.tablet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.adapter.CallMultiChoiceListener;
import com.zenmevia.android.tablet.adapter.CallsAdapter;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.data.Call;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.fragment.CallListFragment;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.android.tablet.theming.ThemedTabletActivity;
import com.zenmevia.android.tablet.view.ActiveCallsView;
import com.zenmevia.android.tablet.view.InitCallView;
import com.zenmevia.android.theme.util.ThemeUtil;

public class CallListActivity extends ThemedTabletActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private CallsAdapter adapter = null;
    private UpdateReceiver updateReceiver = null;
    private CallMultiChoiceListener choiceListener = null;
    private View background = null;
    private View progress = null;
    private View empty = null;
    private PullToRefreshListView pullList = null;
    private ListView callList = null;
    private InitCallView initView = null;
    private ActiveCallsView activeCallsView = null;
    private CallListFragment callListFragment;

    /**
     * Set false in onPause and true in onResume.
     */
    protected boolean isActive = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the list to lay itself out again after a configuration change.
        pullList.requestLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.call_list_activity);

        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Calls are marked read when the screen opens and again in onDestroy.
        markAsSeen();

        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenmevia.android.tablet.CONTACTS_UPDATED");
        filter.addAction("com.zenmevia.android.tablet.CALLS_UPDATED");
        filter.addAction("com.zenmevia.android.tablet.CALL_SETTINGS_UPDATED");

        // If the lookup throws, both fields stay null. applyTheming's NullPointerException catch
        // then covers the null background.
        try {
            background = findViewById(R.id.background);
            initView = (InitCallView) findViewById(R.id.initCall);
        } catch (NoSuchFieldError e) {
            // these ids may be missing from the resource class
        }
        activeCallsView = (ActiveCallsView) findViewById(R.id.activeCalls);

        progress = findViewById(R.id.progress);

        empty = findViewById(R.id.empty);
        empty.setVisibility(CallsCache.getInstance().isEmpty() ? View.VISIBLE : View.GONE);

        callListFragment = (CallListFragment) getFragmentManager().findFragmentById(R.id.callList);
        pullList = callListFragment.getPullView();
        // The list starts out pulling from the start; later updates switch it to PULL_FROM_END or
        // DISABLED depending on whether the adapter has more items.
        pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullList.setOnRefreshListener(this);

        callList = pullList.getRefreshableView();
        callList.setOnItemClickListener(this);

        // Unregistered and cleared in onDestroy.
        registerReceiver(updateReceiver, filter);
        adapter = new CallsAdapter(this, callList);
        callList.setAdapter(adapter);

        // With no items yet, a progress view shows and the list stays invisible until a
        // CALLS_UPDATED broadcast carries load_finished.
        if (adapter.getCount() > 0) {
            progress.setVisibility(View.GONE);
            callList.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            callList.setVisibility(View.INVISIBLE);
        }

        choiceListener = new CallMultiChoiceListener(this, callList);
        // The same preference also hides the delete menu item in onCreateOptionsMenu.
        if (App.getPreferences().isCallInitEnabled()) {
            callList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            callList.setMultiChoiceModeListener(choiceListener);
        }

        applyTheming();
    }

    private void applyTheming() {
        try {
            TextView separator = (TextView) findViewById(R.id.separator);
            separator.setBackgroundDrawable(ThemeUtil.getTintDrawable(
                    this, getResources().getDrawable(R.drawable.call_list_date_separator_bg),
                    R.color.actionbar_title_color, true));

            // Brightens the secondary text colour by scaling its HSV value by 1.2, for example
            // from 0.5 to 0.6, and applies it with alpha 100 of 255. Color.HSVToColor pins values
            // above 1.
            float[] hsv = new float[3];
            Color.colorToHSV(getResources().getColor(R.color.secondary_text_color), hsv);
            hsv[2] = (float) (hsv[2] * 1.2);
            background.setBackgroundColor(Color.HSVToColor(100, hsv));

            findViewById(R.id.rootView).setBackgroundColor(getResources().getColor(R.color.window_background_color));
            findViewById(R.id.sheet).setBackgroundColor(getResources().getColor(R.color.window_background_color));
        } catch (NullPointerException e) {
            // Fall back to untinted Background
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.call_list_activity, menu);
        // Deleting the log is offered only when call initiation is enabled.
        if (!App.getPreferences().isCallInitEnabled()) {
            menu.findItem(R.id.delete).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the multi-choice listener, unregisters the receiver, and marks calls read one
        // last time.
        if (choiceListener != null) {
            choiceListener.close();
        }

        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }

        markAsSeen();
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
        // The adapter index is one less than the list position, so position 1 maps to item 0.
        // Calls with an empty address do nothing.
        String msisdn = ((Call) adapter.getItem(pos - 1)).getAddress();
        if (!TextUtils.isEmpty(msisdn)) {
            ConversationsCache cache = ConversationsCache.getInstance();
            Conversation conversation = cache.getConversation(msisdn);
            Intent intent = null;
            if (conversation != null) {
                intent = App.getIntentConversationList(this, msisdn);
            } else {
                intent = App.getIntentComposeMessage(this, msisdn);
            }
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the conversation list with no number, rather than finishing this screen.
        if (item.getItemId() == android.R.id.home) {
            startActivity(App.getIntentConversationList(this, null));
            return true;
        } else if (item.getItemId() == R.id.delete) {
            deleteCallLog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The socket service is stopped on pause; onResume restarts it only when credentials
        // exist.
        SocketConnectionService.stop();

        isActive = false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // When there is nothing more to load, a pull does nothing.
        if (adapter != null && adapter.hasMoreItems()) {
            adapter.fetchMoreItems();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isActive = true;

        if (App.getApiAuthHandler().hasCredentials()) {
            SocketConnectionService.start();
        }
    }

    /**
     * Asks for yes or no confirmation, and the log is deleted from CallsCache only on the positive
     * button.
     */
    private void deleteCallLog() {
        com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
        dialog.content(R.string.alert_really_delete_call_log_text);
        dialog.positiveText(android.R.string.yes);
        dialog.negativeText(android.R.string.no);
        dialog.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(com.afollestad.materialdialogs.MaterialDialog d) {
                super.onPositive(d);
                CallsCache.getInstance().deleteCallLog();
            }
        });
        dialog.show();
    }

    private void markAsSeen() {
        CallsCache.getInstance().setCallsRead(true);
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.zenmevia.android.tablet.CALLS_UPDATED".equals(intent.getAction())
                    || "com.zenmevia.android.tablet.CONTACTS_UPDATED".equals(intent.getAction())) {
                final boolean newCall;
                final boolean load_finished;
                final boolean callsUpdated;
                boolean smoothScrolling = false;
                // new_call and load_finished default to false when absent. Contact updates take
                // the other branch with both false and callsUpdated false.
                if ("com.zenmevia.android.tablet.CALLS_UPDATED".equals(intent.getAction())) {
                    newCall = intent.getBooleanExtra("new_call", false);
                    load_finished = intent.getBooleanExtra("load_finished", false);
                    callsUpdated = true;

                    if (adapter != null) {
                        // While a pull refresh is showing, the adapter update and pull-mode reset
                        // wait until the indicator has scrolled back. smoothScrolling then skips
                        // the immediate update below.
                        smoothScrolling = pullList.isRefreshing();
                        if (smoothScrolling) {
                            pullList.onRefreshComplete(new PullToRefreshBase.OnSmoothScrollFinishedListener() {
                                @Override
                                public void onSmoothScrollFinished() {
                                    adapter.update(true, newCall);
                                    pullList.setMode(adapter.hasMoreItems() ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
                                }
                            });
                        }
                    }
                } else {
                    newCall = false;
                    load_finished = false;
                    callsUpdated = false;
                }

                if (adapter != null) {
                    // Without a pending refresh, the adapter, the empty view and the pull mode are
                    // updated straight away.
                    if (!smoothScrolling) {
                        adapter.update(callsUpdated, newCall);
                        empty.setVisibility(CallsCache.getInstance().isEmpty() ? View.VISIBLE : View.GONE);
                        pullList.setMode(adapter.hasMoreItems() ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
                    }
                    // load_finished reveals the list and hides progress, whichever update path was
                    // taken.
                    if (load_finished) {
                        progress.setVisibility(View.GONE);
                        callList.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("com.zenmevia.android.tablet.CALL_SETTINGS_UPDATED".equals(intent.getAction())) {
                // A settings change closes the screen only when the call log has been turned off.
                if (!App.getPreferences().isCallLogEnabled()) {
                    finish();
                }
            }
        }
    }
}
