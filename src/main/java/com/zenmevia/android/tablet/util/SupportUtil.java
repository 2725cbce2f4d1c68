/*
 * Gives the user ways to reach support: a mail to the support address prefilled with a diagnostic
 * text, and browser views of the help and translation pages. getSupportInfoText assembles that
 * text from Preferences, SubscriptionUtil, the package version, Build fields and the current
 * network, and sendMail attaches it. contactSupport, openHelp and openTranslate each do nothing
 * when their string resource is empty.
 */
package com.zenmevia.android.tablet.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;

public class SupportUtil {

    /**
     * No-op when the support address resource is empty.
     */
    public static void contactSupport(Context activity) {
        String supportAddress = activity.getString(R.string.support_email_address);
        if (!TextUtils.isEmpty(supportAddress)) {
            sendMail(activity, supportAddress);
        }
    }

    /**
     * Builds a newline-separated report. Example for a subscriber on mobile data: the notice,
     * "Premium Status: True", the stored msisdn, "<app name> <version>", "Android <release>",
     * "<model> (Build <id>)", the operator name, "MOBILE/<subtype>". Lines whose source is missing
     * are left out, except the operator line.
     */
    public static String getSupportInfoText(Context context) {
        Preferences prefs = App.getPreferences();

        StringBuilder infoText = new StringBuilder();
        infoText.append(context.getString(R.string.support_user_info_notice));
        infoText.append("\n");

        if (SubscriptionUtil.getInstance().isSubscriptionActive()) {
            // Written only when active; an inactive status adds no line at all rather than a
            // "False" line.
            infoText.append("Premium Status: True\n");
        }

        if (prefs.getMsisdn() != null) {
            infoText.append(prefs.getMsisdn());
            infoText.append("\n");
        }

        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // If the lookup throws, version stays empty and the app-name line ends in a bare
            // space.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays empty
        }

        infoText.append(context.getString(R.string.support_email_app_name));
        infoText.append(" ");
        infoText.append(version);
        infoText.append("\n");

        String sdk = Build.VERSION.RELEASE;

        infoText.append("Android ");
        // An empty release string is reported as "1.0".
        infoText.append(sdk.length() == 0 ? "1.0" : sdk);

        String device = Build.MODEL;
        String build = Build.ID;

        // The build id is shown only alongside a non-empty model name.
        if (device.length() > 0) {
            infoText.append("\n");
            infoText.append(device);
            if (build.length() > 0) {
                infoText.append(" (Build ");
                infoText.append(build);
                infoText.append(")");
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        infoText.append("\n");
        // Appended unconditionally, so an empty operator name leaves a blank line.
        infoText.append(telephonyManager.getNetworkOperatorName());
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, no network line is added.
        if (networkInfo != null) {
            String networkType = networkInfo.getTypeName();
            String networkSubtypeName = networkInfo.getSubtypeName();
            if (networkType != null && networkType.length() > 0) {
                infoText.append("\n");
                infoText.append(networkType);
                // The subtype is added only for mobile connections, and only when it is non-empty.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkSubtypeName != null && networkSubtypeName.length() > 0) {
                    infoText.append("/");
                    infoText.append(networkSubtypeName);
                }
            }
        }

        return infoText.toString();
    }

    public static void openHelp(Context activity) {
        String supportUrl = activity.getString(R.string.support_url);
        if (!TextUtils.isEmpty(supportUrl)) {
            Intent supportIntent = new Intent(Intent.ACTION_VIEW);
            supportIntent.setData(Uri.parse(supportUrl));
            activity.startActivity(supportIntent);
        }
    }

    public static void openTranslate(Context activity) {
        String translateUrl = activity.getString(R.string.translate_url);
        if (!TextUtils.isEmpty(translateUrl)) {
            Intent translateIntent = new Intent(Intent.ACTION_VIEW);
            translateIntent.setData(Uri.parse(translateUrl));
            activity.startActivity(translateIntent);
        }
    }

    public static void sendMail(Context context, String emailAddress) {

        // ACTION_VIEW with a mailto URI is handled by mail apps; subject and body travel as
        // extras.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setData(Uri.parse("mailto:" + emailAddress));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getSupportInfoText(context));

        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException exception) {
            // When nothing handles the intent directly, the same intent is offered through a
            // chooser titled with the developer-mail string.
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.preference_mailto_developer_title)));
        }

    }

}
