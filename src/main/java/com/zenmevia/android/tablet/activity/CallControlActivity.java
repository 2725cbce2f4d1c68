/*
 * Carries out a button action on an incoming call: it reads the call id and the clicked view id
 * from its intent and applies them through CallsCache the first time its window gains focus. Most
 * actions finish the activity at once. Choosing a message reply instead shows a list of canned
 * replies, and the activity finishes when that dialog is dismissed. Picking a reply sends it
 * through the current SMS connector on a new thread, while the last list entry opens the
 * conversation with the text input focused.
 */
package com.zenmevia.android.tablet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.data.Call;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.SmsConnector;
import com.zenmevia.android.tablet.theming.ThemedTabletActivity;
import com.zenmevia.android.tablet.util.MessageSender;
import com.zenmevia.android.tablet.util.RoutingHandler;

public class CallControlActivity extends ThemedTabletActivity {
    /**
     * Ensures the call action runs only once, even though window focus can be gained many times.
     */
    private boolean shown = false;

    /**
     * Returns whether the activity should finish. Non-positive ids, an unknown call, or a call
     * that is not RINGING all leave it at true with no action taken. Dismiss, mute and accept each
     * send their own control code; call-back first sends the dismiss code and then places a call
     * to the caller's address.
     */
    private boolean controlCall(int callId, int viewId) {
        boolean finish = true;
        if (viewId > 0 && callId > 0) {
            CallsCache cache = CallsCache.getInstance();
            Call call = cache.getCall(callId);
            if (call != null && call.getStatus() == Call.Status.RINGING) {
                String msisdn = call.getAddress();

                if (viewId == R.id.dismiss) {
                    cache.controlCall(callId, 0);
                } else if (viewId == R.id.mute) {
                    cache.controlCall(callId, 2);
                } else if (viewId == R.id.accept) {
                    cache.controlCall(callId, 1);
                } else if (viewId == R.id.callBack) {
                    cache.controlCall(callId, 0);
                    cache.placeCall(call.getAddress());
                } else if (viewId == R.id.respondMessage &&
                        msisdn != null) {
                    cache.controlCall(callId, 0);
                    showMessageChooser(msisdn);
                    // The activity stays open here because the chooser dialog's dismiss listener
                    // calls finish later.
                    finish = false;
                }
            }
        }
        return finish;
    }

    /**
     * Works from the application context, so it can be called from a background thread. An unknown
     * number opens the compose screen; a known one opens the message list by class name,
     * optionally with focus_input set. FLAG_ACTIVITY_NEW_TASK is required when an activity is
     * started from a non-activity context.
     */
    private static void openConversation(String msisdn, boolean focusInputView) {
        Context context = App.getContext();
        ConversationsCache cache = ConversationsCache.getInstance();
        Conversation conversation = cache.getConversation(msisdn);
        Intent intent;
        if (conversation == null) {
            intent = new Intent(context, WidgetComposeMessageActivity.class);
            intent.putExtra("msisdn", msisdn);
        } else {
            intent = new Intent();
            intent.setClassName(context,
                    "com.zenmevia.android.tablet.activity.WidgetMessageListActivity");
            intent.putExtra("msisdn", msisdn);
            if (focusInputView) {
                intent.putExtra("focus_input", true);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    /**
     * The routing handler chooses a connector for the single number; when none is found, nothing
     * is sent and no conversation opens.
     */
    private static void sendMessage(String msisdn, String message) {
        String[] msisdns = new String[] {
            msisdn
        };
        RoutingHandler routingHandler = new RoutingHandler(null);
        routingHandler.setMsisdns(msisdns);
        SmsConnector connector = routingHandler.getCurrentConnector();
        if (connector != null) {
            MessageSender.sendMessageAsync(connector.getId(), msisdns, message, null, null, false,
                    null);
            openConversation(msisdn, false);
        }
    }

    /**
     * The last entry of call_respond_messsages is treated as "compose your own" and every other
     * entry is sent as it is. For example, with four entries, index 3 opens the conversation and
     * indexes 0 to 2 send text. The chosen action runs on a new thread, not the UI thread.
     */
    private void showMessageChooser(final String msisdn) {
        final String[] values = getResources().getStringArray(R.array.call_respond_messsages);
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.items(values).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View sender, final int idx, CharSequence text) {
                new Thread() {
                    @Override
                    public void run() {
                        if (idx == values.length - 1) {
                            // compose your own message
                            openConversation(msisdn, true);
                        } else {
                            sendMessage(msisdn, values[idx]);
                        }
                    }
                }.start();
            }
        });
        // The activity finishes whenever the chooser is dismissed, whether or not a reply was
        // picked.
        dialog.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Missing extras default to 0, which makes controlCall do nothing and return true, so the
        // activity simply closes.
        if (hasFocus && !shown) {
            shown = true;

            Intent intent = getIntent();
            int viewId = intent.getIntExtra("clickedView", 0);
            boolean finish = controlCall(intent.getIntExtra("callId", 0), viewId);

            if (finish) {
                finish();
            }
        }
    }
}
