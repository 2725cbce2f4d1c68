/*
 * Shows a feedback menu whose rows open the share dialog, open help, or contact support, and the
 * support row appears only while a subscription is active. onCreateDialog binds the three row
 * views and picks itemColorId before setupButton tints each icon with it, so that order matters.
 * onClick matches the clicked view against the stored rows and dismisses the dialog after any
 * click.
 */
package com.zenmevia.android.tablet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.theming.ThemedDialog;
import com.zenmevia.android.tablet.util.SubscriptionUtil;
import com.zenmevia.android.tablet.util.SupportUtil;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.util.ThemeUtil;

public class FeedbackDialog extends ThemedDialog implements View.OnClickListener {
    
    private View like = null;
    private View problem = null;
    private View emailDeveloper = null;
    /**
     * Color resource used to tint the row icons; it is set in onCreateDialog before any
     * setupButton call.
     */
    private int itemColorId;

    /**
     * Each row layout must contain an icon view and a name view; the icon is tinted with
     * itemColorId, and clicks on the row go to onClick.
     */
    private void setupButton(Context context, View button, int iconId, int labelId) {
        ImageView icon = (ImageView)button.findViewById(R.id.icon);
        icon.setImageDrawable(ThemeUtil.getTintDrawable(context, context.getResources().getDrawable(iconId), itemColorId, true));
        TextView text = (TextView)button.findViewById(R.id.name);
        text.setText(labelId);
        button.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(like)) {
            ShareDialog dialog = new ShareDialog();
            dialog.show(getActivity());
        }
        else if (v.equals(problem)) {
            SupportUtil.openHelp(getActivity());
        }
        else if (v.equals(emailDeveloper)) {
            SupportUtil.contactSupport(getActivity());
        }
        dismiss();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.feedback_dialog, null, false);
        like = v.findViewById(R.id.like);
        problem = v.findViewById(R.id.problem);
        emailDeveloper = v.findViewById(R.id.email_developer);
        
        // Active theme value "1" selects category_text_color for the icons, and any other value
        // selects primary_text_color.
        itemColorId = "1".equals(ThemePreferences.getActiveTheme(getActivity())) ? R.color.category_text_color : R.color.primary_text_color;
        setupButton(getActivity(), like, R.drawable.feedback_like, R.string.feedback_dialog_like_text);
        setupButton(getActivity(), problem, R.drawable.feedback_problem, R.string.feedback_dialog_problem_text);

        // Without an active subscription the support row is hidden and never wired, so it cannot
        // reach onClick.
        if (!SubscriptionUtil.getInstance().isSubscriptionActive()) {
            emailDeveloper.setVisibility(View.GONE);
        }
        else {
            setupButton(getActivity(), emailDeveloper, R.drawable.feedback_mail, R.string.preference_mailto_developer_title);
        }
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.feedback_dialog_title)
                .customView(v, false)
                .build();
    }
}
