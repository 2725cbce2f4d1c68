/*
 * Maps integer message status codes to localized status text, returning null for codes it does not
 * know. Codes 5, 6, -13 and -11 count as failures. getStatusToDisplay returns text only when
 * forced, or when the status belongs to the always-displayed set; otherwise it returns null.
 */
package com.zenmevia.android.theme.util;

import android.content.Context;

import com.zenmevia.android.theme.R;

public class MessageStatusDisplay
{
    /**
     * No scheduled date is passed, so status 4 here always maps to the "sending" text, because 0
     * is never in the future.
     */
    public static String getStatusToDisplay(Context context, int status, boolean force)
    {
        return getStatusToDisplay(context, status, 0, force);
    }

    private static String statusToString(Context context, int status, long scheduledSendDate)
    {
        switch(status)
        {
            case 0:
            case 1:
                return context.getString(R.string.message_status_sent);
            case 5:
            case 6:
            case -13:
            case -11:
                return context.getString(R.string.message_status_failed_to_send);
            case -12:
                return context.getString(R.string.message_status_sending);
            case -10:
                return context.getString(R.string.message_status_uploading);
            // A future scheduled date yields the scheduled label followed by the formatted date
            // and time; a past or zero date yields "sending".
            case 4:
                if(scheduledSendDate > System.currentTimeMillis())
                {
                    MessageDateFormatter dateFormatter = MessageDateFormatter.getInstance(context);
                    return String.format("%s %s %s", context.getString(R.string.message_status_scheduled), dateFormatter.formatScheduling(scheduledSendDate), dateFormatter.formatTime(scheduledSendDate));
                }
                else
                    return context.getString(R.string.message_status_sending);
            case 2:
                return context.getString(R.string.message_status_cod_delivered);
            case 3:
                return context.getString(R.string.message_status_cod_delivery_unsuccessful);
        }
        // Reached for any code without a case, so callers may receive null even when force is
        // true.
        return null;
    }

    public static String getStatusToDisplay(Context context, int status, long scheduledSendDate, boolean force)
    {
        if(force)
            return statusToString(context, status, scheduledSendDate);
        else if(isInStateToDisplayAlways(status))
        {
            return statusToString(context, status, scheduledSendDate);
        }
        else
            return null;
    }

    public static boolean isInFailureState(int status)
    {
        return status == 5
                || status == 6
                || status == -13
                || status == -11;
    }

    /**
     * Codes 0 and 2 are left out, so they produce text only when forced. Code 1 is included even
     * though it yields the same text as 0.
     */
    public static boolean isInStateToDisplayAlways(int status)
    {
        return isInFailureState(status)
                || status == 3
                || status == 4
                || status == -12
                || status == -10
                || status == 1;
    }
}
