/*
 * Lists the active calls from CallsCache with multi-select actions, hides itself when there are
 * none, and refreshes on each calls-updated broadcast while attached to a window. onFinishInflate
 * creates the adapter and choice listener that update dereferences, so it must run before the
 * other update calls.
 */
package com.zenmevia.android.tablet.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zenmevia.android.tablet.adapter.ActiveCallMultiChoiceListener;
import com.zenmevia.android.tablet.adapter.ActiveCallsAdapter;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.data.Call;

import java.util.List;

public class ActiveCallsView extends ListView {

    /**
     * Registered only between attach and detach, so updates stop once the view leaves the window.
     */
    private class CallUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenmevia.android.tablet.CALLS_UPDATED".equals(intent.getAction())) {
                update();
            }
        }
    }

    /**
     * Non-null only while registered; cleared after unregistering so a second detach does not
     * unregister again.
     */
    private CallUpdateReceiver receiver = null;
    private ActiveCallsAdapter adapter = null;
    private ActiveCallMultiChoiceListener choiceListener = null;

    public ActiveCallsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // initial update
        update();

        // receiver
        Context context = getContext();
        if (context != null) {
            // Registered after the first update, so the list is current even if no broadcast ever
            // arrives.
            receiver = new CallUpdateReceiver();
            context.registerReceiver(receiver, new IntentFilter("com.zenmevia.android.tablet.CALLS_UPDATED"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Context context = getContext();
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        adapter = new ActiveCallsAdapter(getContext());
        setAdapter(adapter);

        choiceListener = new ActiveCallMultiChoiceListener(getContext(), this);

        // In modal multi-choice mode a long press starts an action mode driven by choiceListener.
        setChoiceMode(CHOICE_MODE_MULTIPLE_MODAL);
        setMultiChoiceModeListener(choiceListener);

        update();
    }

    private void update() {
        List<Call> calls = CallsCache.getInstance().getActiveCalls();

        boolean hasCalls = !calls.isEmpty();
        // GONE rather than INVISIBLE, so an empty list takes no layout space.
        setVisibility(hasCalls ? View.VISIBLE : View.GONE);

        if (hasCalls) {
            adapter.setCalls(calls);
        } else {
            // With no rows left to act on, any open selection mode is closed.
            choiceListener.close();
        }
    }

}
