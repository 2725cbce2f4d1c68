/*
 * Offers three share actions: rating the app in the store, posting a prefilled tweet and sending
 * an email, each a button bound to a prepared VIEW intent. onCreateDialog builds the intents
 * first, then asks getIcon for an installed handler's icon. Each result decides that button's
 * icon, a fallback intent, or whether the button is hidden. onClick maps the tapped view to its
 * intent, starts it and then dismisses.
 */
package com.zenmevia.android.tablet.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.theming.ThemedDialog;

import java.net.URLEncoder;
import java.util.List;

public class ShareDialog extends ThemedDialog implements View.OnClickListener {

    private View play = null;
    private View twitter = null;
    private View mail = null;
    
    private Intent playIntent = null;
    private Intent twitterIntent = null;
    private Intent mailIntent = null;

    /**
     * Works in two modes. With no intent, it returns the icon of the first listed package that is
     * installed and enabled. With an intent, it walks the resolved activities and returns the icon
     * of the first enabled one whose package is listed; a null entry in packages matches any
     * activity. Any exception while looking up packages yields null.
     */
    private Drawable getIcon(Intent intent, String[] packages, boolean first) {
        PackageManager manager = getActivity().getPackageManager();
        try {
            if (intent == null && packages != null) {
                for (String pkg : packages) {
                    PackageInfo packageInfo = manager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        if (packageInfo.applicationInfo.enabled) {
                            return packageInfo.applicationInfo.loadIcon(manager);
                        }
                    }
                }
                
                return null;
            }
            
            if (intent != null) {
                List<ResolveInfo> info = manager.queryIntentActivities(intent, 65536);
                for (ResolveInfo i : info) {
                    if (packages == null && i.activityInfo.isEnabled()) {
                        return i.loadIcon(manager);
                    }
                    
                    for (String pkg : packages) {
                        if (pkg == null || (pkg.equals(i.activityInfo.packageName) && i.activityInfo.isEnabled())) {
                            return i.loadIcon(manager);
                        }
                    }
                }
                
                // When nothing matched and first is true, the loop body returns on its first
                // element. That gives the first resolved activity's icon regardless of package or
                // enabled state, or null if nothing resolved.
                if (first) {
                    for (ResolveInfo i : info) {
                        return i.loadIcon(manager);
                    }
                }
                
                return null;
            }
        }
        catch (Exception e) {
            // ignore
        }
        
        return null;
    }

    /**
     * icon_id is used only when icon is null; name_id always sets the label, and the view routes
     * its clicks to onClick.
     */
    private void setupButton(View view, Drawable icon, int icon_id, int name_id) {
        ImageView image_view = (ImageView) view.findViewById(R.id.icon);
        if (icon != null) {
            image_view.setImageDrawable(icon);
        }
        else {
            image_view.setImageResource(icon_id);
        }
        TextView name_view = (TextView) view.findViewById(R.id.name);
        name_view.setText(name_id);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Compares against the views stored by onCreateDialog. Any other view leaves intent null
        // and only dismisses.
        if (v.equals(play)) {
            intent = playIntent;
        }
        else if (v.equals(twitter)) {
            intent = twitterIntent;
        }
        else if (v.equals(mail)) {
            intent = mailIntent;
        }
        
        if (intent != null) {
            // A missing handler is swallowed so the dialog still closes.
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // ignore
            }
        }
        
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.share_dialog, null, false);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        
        play = v.findViewById(R.id.play);
        twitter = v.findViewById(R.id.twitter);
        mail = v.findViewById(R.id.mail);

        String twitterMessage = null;
        try {
            // The message is URL-encoded as UTF-8 into the web intent's text parameter. If that
            // fails, twitterMessage stays null and the button is hidden further down.
            twitterMessage = String.format("https://twitter.com/intent/tweet?text=%s", URLEncoder.encode(getActivity().getResources().getString(R.string.share_dialog_twitter_message), "utf-8"));
        }
        catch (Exception e) {
            // ignore
        }
        
        // The store link is built with the market scheme and this app's package id. It is replaced
        // by the web URL when the store app's icon cannot be found.
        playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getActivity().getPackageName()));
        twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterMessage));
        // A mailto URI with no address opens a composer; body and subject go in as extras.
        mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
        mailIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.share_dialog_email_body));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.share_dialog_email_subject));
        
        Drawable playIcon = getIcon(null, new String[] { "com.android.vending" }, false);
        Drawable twitterIcon = getIcon(twitterIntent, new String[] { "com.twitter.android" }, false);
        // Passing true lets any mail handler's icon be used when no listed package resolves. A
        // null result hides the mail button and its separator.
        Drawable mailIcon = getIcon(mailIntent, getActivity().getResources().getStringArray(R.array.share_email_packages), true);
        
        if (playIcon != null) {
            setupButton(play, playIcon, 0, R.string.share_dialog_play_text);
        }
        else {
            setupButton(play, null, 0, R.string.share_dialog_play_text);
            playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+getActivity().getPackageName()));
        }
        
        if (twitterIcon != null) {
            // The intent is pinned to the Twitter app only when its icon was found among the
            // intent's handlers; otherwise any handler of the web URL may open it.
            twitterIntent.setPackage("com.twitter.android");
        }
        
        if (twitterMessage != null) {
            // Uses the bundled twitter_icon when the app's own icon was not found.
            setupButton(twitter, twitterIcon, R.drawable.twitter_icon, R.string.share_dialog_twitter_text);
        }
        else {
            twitter.setVisibility(View.GONE);
            v.findViewById(R.id.twitterSeparator).setVisibility(View.GONE);
        }
        
        if (mailIcon != null) {
            setupButton(mail, mailIcon, 0, R.string.share_dialog_email_text);
        }
        else {
            mail.setVisibility(View.GONE);
            v.findViewById(R.id.mailSeparator).setVisibility(View.GONE);
        }
        
        builder.title(R.string.share_dialog_title);
        builder.customView(v, false);
        return builder.build();
    }
}
