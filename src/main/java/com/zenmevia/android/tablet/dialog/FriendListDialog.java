/*
 * Shows the friend list behind a progress bar and loads it only once the dialog is on screen.
 * onShow starts a thread that calls loadData on the list, and the list reports back through
 * onRefreshFinished, which swaps the progress bar for the refreshed list. Picking a friend closes
 * the dialog.
 */
package com.zenmevia.android.tablet.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.theming.ThemedDialog;
import com.zenmevia.android.tablet.view.FriendListView;

public class FriendListDialog extends ThemedDialog implements FriendListView.Callback, DialogInterface.OnShowListener {

    private FriendListView friendList = null;
    private ProgressBar progress = null;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.friend_list_dialog, null, false);
        this.friendList = (FriendListView)v.findViewById(R.id.friendList);
        this.friendList.setCallback(this);
        this.progress = (ProgressBar)v.findViewById(R.id.progress);
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.friend_list_title)
                .customView(v, false)
                .showListener(this)
                .build();
    }
    
    @Override
    public void onFriendSelected(String msisdn) {
        dismiss();
    }

    /**
     * This may be called off the UI thread, so the view changes are posted to the main looper.
     */
    @Override
    public void onRefreshFinished() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                friendList.refresh();
                friendList.setVisibility(View.VISIBLE);
            }
        });
    }
    
    @Override
    public void onShow(DialogInterface dialog) {
        // Each time the dialog is shown, loadData runs on a new thread rather than on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                friendList.loadData();
            }
        }.start();
    }
}
