/*
 * Offers to send a sponsored invitation SMS to one phone number, naming the cached contact when
 * there is one and the raw number otherwise. The constructor only looks up the contact; show()
 * must be called before any click, because it creates the send button and the dialog that onClick
 * and onPostExecute use. A send shows a progress dialog, sends on an AsyncTask, and then closes
 * the dialog or shows an alert based on the error code.
 */
package com.zenmevia.android.tablet.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.net.api.endpoints.SmsEndpoint;
import com.zenmevia.android.tablet.util.AlertUtil;
import com.zenmevia.android.theme.util.ThemeUtil;

public class InviteFriendDialog implements View.OnClickListener {
    
    private Context context = null;
    private Dialog dialog = null;
    private Button send = null;
    private ProgressDialog progress = null;
    private Contact contact = null;
    private String msisdn = null;
    
    public InviteFriendDialog(Context ctx, final String msisdn) {
        this.context = ctx;
        this.msisdn = msisdn;
        // Looked up only once, here; when it is null, the header and title fall back to msisdn.
        this.contact = ContactsCache.getInstance().getContact(msisdn);
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(send)) {
            // Cancelable, but cancelling only hides the progress: the send still runs, and
            // onPostExecute still handles its result.
            progress = ProgressDialog.show(context, null, context.getString(R.string.progress_sms_sending_text), true, true);
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    // Runs off the UI thread and keeps only the error code of the response,
                    // sending to the number in its API-normalized form.
                    return SmsEndpoint.sendSponsored(I18n.normalizeMsisdnApi(msisdn), context.getString(R.string.friends_invite_sms_text)).getErrorCode();
                }
                @Override
                protected void onPostExecute(Integer result) {
                    progress.cancel();
                    if (result == 0) {
                        Toast.makeText(context, context.getString(R.string.info_sms_send_text), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                    // error code 204 closes the dialog without an alert
                    else if (result == 204) {
                        dialog.dismiss();
                    }
                    else {
                        // Any other code shows an alert and leaves the dialog open with the send
                        // button still wired, so the user can send again.
                        AlertUtil.showDialog(context, result, R.string.alert_general_title);
                    }
                }
            }.execute();
        }
    }
    
    public void show() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.invite_friend_dialog, null, false);
        TextView header = (TextView)v.findViewById(R.id.header);
        send = (Button)v.findViewById(R.id.send);
        header.setText(context.getString(R.string.friends_invite_sms_header, contact != null ? contact.getName() : msisdn));
        send.setOnClickListener(this);
        ImageView icon = (ImageView)v.findViewById(R.id.icon);
        icon.setImageDrawable(ThemeUtil.getTintDrawable(context, context.getResources().getDrawable(R.drawable.ic_new_friend), R.color.primary_text_color, true));
        dialog = new MaterialDialog.Builder(context)
            .title(context.getString(R.string.friends_invite_sms_title, contact != null ? contact.getName() : msisdn))
            .customView(v, false)
            .show();
    }
}
