package com.zenmevia.android.theme.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmevia.android.theme.R;

public class PopupUtil
{
    /**
     * A toast with the channel, the date and, for outgoing messages, the status. It has its own
     * view so the caller's setGravity places it next to the message. The caller shows it.
     */
    public static Toast createMessageDetailPopup(Context context, int origin, int statusId, boolean incoming, long date)
    {
        StringBuilder text = new StringBuilder();

        String channel = getChannelName(context, origin);
        if (channel != null)
        {
            text.append(channel).append('\n');
        }

        MessageDateFormatter dateFormatter = MessageDateFormatter.getInstance(context);
        text.append(dateFormatter.formatScheduling(date)).append(' ').append(dateFormatter.formatTime(date));

        if (!incoming)
        {
            String status = MessageStatusDisplay.getStatusToDisplay(context, statusId, date, true);
            if (status != null)
            {
                text.append('\n').append(status);
            }
        }

        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE0323232);
        background.setCornerRadius(4 * density);

        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
        view.setBackgroundDrawable(background);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        return toast;
    }

    /**
     * Channel ids are the message origins: 0 the phone's SIM, 1 the SMS gateway, 2 friends, 3 MMS
     * through the phone. Other connectors have no local name, so null.
     */
    private static String getChannelName(Context context, int origin)
    {
        switch (origin)
        {
            case 0:
                return context.getString(R.string.channel_sim_name);
            case 1:
                return context.getString(R.string.channel_mysms_name);
            case 2:
                return context.getString(R.string.channel_friends_name);
            case 3:
                return context.getString(R.string.channel_mms_name);
        }
        return null;
    }

    /**
     * Shows the menu as a popup anchored at the view. With showIcons the item icons are shown too,
     * which a popup menu otherwise leaves out (API 29 and later).
     */
    public static void showAttachmentPopupMenu(Context context, int menuResId, View anchor, PopupMenu.OnMenuItemClickListener listener, boolean showIcons)
    {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(menuResId);
        popupMenu.setOnMenuItemClickListener(listener);

        if (showIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            popupMenu.setForceShowIcon(true);
        }

        popupMenu.show();
    }
}
