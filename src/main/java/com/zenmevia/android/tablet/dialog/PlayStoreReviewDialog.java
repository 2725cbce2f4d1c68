/*
 * Schedules and shows a prompt that leads to the app's store page for a review, keeping the due
 * time in Preferences, where 0 means nothing is scheduled. setDisplayTime sets a due time only
 * when none is stored. The static show(Context) shows the prompt once that time has passed, and
 * the instance show() resets the time to 0, so the prompt does not appear again until
 * setDisplayTime schedules a new time.
 */
package com.zenmevia.android.tablet.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.util.Preferences;

public class PlayStoreReviewDialog implements View.OnClickListener {
    
    /**
     * Wait time in milliseconds; the 24L keeps the product in long arithmetic. Example: 3 days
     * gives 3 * 86,400,000 = 259,200,000 ms. A value of 0 or less makes setDisplayTime store 0, so
     * nothing is scheduled.
     */
    private static final long REVIEW_DIALOG_INTERVAL = App.getContext().getResources().getInteger(R.integer.play_store_dialog_wait_days) * 24L * 60 * 60 * 1000;
    
    private Context context = null;
    private Dialog dialog = null;
    private Button marketReview = null;
    private Button close = null;
    
    public PlayStoreReviewDialog(Context ctx) {
        this.context = ctx;
    }
    
    private void openMarket() {
        String packageName = App.getContext().getPackageName();
        // Tries the store app's market scheme first, then the web address with the same intent,
        // and only logs an error if neither has a handler.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(marketIntent);
        }
        catch (ActivityNotFoundException anf1) {
            marketIntent.setData(Uri.parse("https://market.android.com/details?id=" + packageName));
            try {
                context.startActivity(marketIntent);
            }
            catch (ActivityNotFoundException anf2) {
                App.error("unable to open market", anf2);
            }
        }
    }
    
    public static void setDisplayTime() {
        Preferences prefs = App.getPreferences();
        if (prefs.getReviewDialogDisplayTime() == 0) {
            prefs.setReviewDialogDisplayTime(REVIEW_DIALOG_INTERVAL > 0 ? System.currentTimeMillis() + REVIEW_DIALOG_INTERVAL : 0);
        }
    }
    
    public static void show(Context ctx) {
        long displayTime = App.getPreferences().getReviewDialogDisplayTime();
        if (displayTime > 0 && System.currentTimeMillis() > displayTime) {
            PlayStoreReviewDialog dialog = new PlayStoreReviewDialog(ctx);
            dialog.show();
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(marketReview)) {
            openMarket();
        }
        // Both buttons close the dialog, but only the review button opens the store first.
        dialog.dismiss();
    }
    
    public void show() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.play_store_review_dialog, null, false);
        this.marketReview = (Button)v.findViewById(R.id.marketReview);
        this.close = (Button)v.findViewById(R.id.close);
        this.marketReview.setOnClickListener(this);
        this.close.setOnClickListener(this);
        App.getPreferences().setReviewDialogDisplayTime(0);
        this.dialog = new MaterialDialog.Builder(context)
            .title(R.string.play_store_review_dialog_title)
            .customView(v, false)
            .show();
    }
}
