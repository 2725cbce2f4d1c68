/*
 * Turns a numeric error code into a MaterialDialog builder and optionally shows it. Both create
 * methods pass a new builder to setErrorDataOnDialog, which sets the title and an OK button and
 * then chooses the message and any callbacks by error code. The show methods skip a null builder
 * and catch BadTokenException when the context's window is gone.
 */
package com.zenmevia.android.tablet.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;

public class AlertUtil {
	
    /**
     * Creates the dialog.
     *
     * @param errorCode the error code
     * @return the alert dialog
     */
	public static MaterialDialog.Builder createDialog(final Context context, int errorCode, int titleId) {
	    // Returns null for error code 307, so callers must check before using the result.
	    return setErrorDataOnDialog(new MaterialDialog.Builder(context), context, errorCode, titleId);
	}

    /**
     * Creates the unthemed dialog.
     *
     * @param errorCode the error code
     * @return the alert dialog
     */
    public static MaterialDialog.Builder createUnthemedDialog(final Context context, int errorCode, int titleId) {
        return setErrorDataOnDialog(new MaterialDialog.Builder(context), context, errorCode, titleId);
    }

    /**
     * The title and OK button are set first, so each case only changes what differs. Case 99
     * overrides the positive text and adds a cancel button.
     */
    private static MaterialDialog.Builder setErrorDataOnDialog(MaterialDialog.Builder builder, final Context context, int errorCode, int titleId) {
        builder.title(titleId);
        builder.positiveText(android.R.string.ok);

        switch(errorCode) {
        case 307:
            // Code 307 means no dialog at all: the builder configured above is dropped and null
            // goes back to the caller.
            return null;
        
        case 99:
            builder.content(R.string.alert_service_unavailable_text);
            builder.positiveText(R.string.button_settings_text);
            builder.negativeText(android.R.string.cancel);
            // The positive button opens the system settings. If no activity can handle that
            // intent, the failure is logged rather than thrown.
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog materialDialog) {
                    super.onPositive(materialDialog);
                    try {
                        Intent intent = App.getIntentSystemSettings();
                        context.startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        App.error("failed to open settings", e);
                    }
                }
            });
            break;
            
        case 101:
            builder.content(R.string.alert_credentials_wrong_text);
            // A dismiss listener runs however the dialog closes (OK, back or an outside tap), so
            // any close of the wrong-credentials alert signs out and opens the login screen.
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AccountUtil.signOut();

                    Intent intent = App.getLoginIntent();
                    // CLEAR_TOP with SINGLE_TOP reuses a login activity already on the back stack
                    // and closes the activities above it instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            });
            break;
        case 107:
            builder.content(R.string.alert_msisdn_not_exists_text);
            break;
        case 500:
        // Codes 500 and 501 share the invalid-number message.
        case 501:
            builder.content(R.string.alert_msisdn_invalid_text);
            break;
        case 102:
            builder.content(R.string.alert_password_format_wrong_text);
            break;
        case 109:
            builder.content(R.string.alert_login_blocked_text);
            break;
        case 202:
            builder.content(R.string.alert_not_enough_credit_text);
            break;
        case 203:
            builder.content(R.string.alert_recipients_over_limit_text);
            break;
        case 1000:
            builder.content(R.string.alert_no_group_member_text);
            break;
        default:
            // Unlisted codes format the number into the general text. For example, code 404 fills
            // 404 into the placeholder of alert_general_text.
            builder.content(context.getString(R.string.alert_general_text, errorCode));
            break;
        }
        
        return builder;
	}
	
    /**
     * Show dialog.
     *
     * @param errorCode the error code
     */
	public static void showDialog(final Context context, int errorCode, int titleId) {
	    // BadTokenException is thrown when the context's activity window is no longer valid. It is
	    // only logged, and no dialog appears.
	    final MaterialDialog.Builder builder = createDialog(context, errorCode, titleId);
	    if (builder != null) {
	        try {
	            builder.show();
	        }
	        catch (WindowManager.BadTokenException e) {
	            App.warn("Activity no longer running. Not showing dialog");
	        }
	    }
	}

    /**
     * Show unthemed dialog.
     *
     * @param errorCode the error code
     */
    public static void showUnthemedDialog(final Context context, int errorCode, int titleId) {
        // Mirrors showDialog, but builds through createUnthemedDialog.
        final MaterialDialog.Builder builder = createUnthemedDialog(context, errorCode, titleId);
        if (builder != null) {
            try {
                builder.show();
            }
            catch (WindowManager.BadTokenException e) {
                App.warn("Activity no longer running. Not showing dialog");
            }
        }
    }
}
