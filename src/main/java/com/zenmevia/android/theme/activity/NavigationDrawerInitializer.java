package com.zenmevia.android.theme.activity;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevia.android.theme.R;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Builds the drawer header (avatar, username, phone number and the friends button) on the drawer
 * list. The menu rows come from the adapter that the activity sets afterwards.
 */
public class NavigationDrawerInitializer
{
    /**
     * The header added to each drawer list, so updateListView can refill it in place.
     */
    private static final WeakHashMap<ListView, WeakReference<View>> headers = new WeakHashMap<ListView, WeakReference<View>>();

    private Activity activity;
    private DrawerData drawerData;
    private Callback callback;

    public NavigationDrawerInitializer(Activity activity, DrawerData drawerData, Callback callback)
    {
        this.activity = activity;
        this.drawerData = drawerData;
        this.callback = callback;
    }

    /**
     * Must run before setAdapter. The header carries no item data and is not selectable, so list
     * clicks never report it; its own controls call the callback.
     */
    public void initDrawerListView(ListView listView)
    {
        if (listView == null)
        {
            return;
        }

        WeakReference<View> ref = headers.get(listView);
        View header = ref == null ? null : ref.get();
        if (header == null)
        {
            header = createHeader();
            listView.addHeaderView(header, null, false);
            headers.put(listView, new WeakReference<View>(header));
        }

        fillHeader(header);
    }

    /**
     * Refills the header in place. The list is null while the drawer has never been opened; the
     * header is then built with the new data on the first open.
     */
    public void updateListView(ListView listView)
    {
        if (listView == null)
        {
            return;
        }

        WeakReference<View> ref = headers.get(listView);
        View header = ref == null ? null : ref.get();
        if (header != null)
        {
            fillHeader(header);
        }
    }

    private int dp(int value)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics()));
    }

    private View createHeader()
    {
        int titleColor = activity.getResources().getColor(R.color.actionbar_title_color);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(dp(16), dp(16), dp(16), dp(8));
        header.setBackgroundColor(activity.getResources().getColor(R.color.actionbar_background_color));
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        header.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageView avatar = new ImageView(activity);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                callback.onEditAccountInformation();
            }
        });
        row.addView(avatar, new LinearLayout.LayoutParams(dp(64), dp(64)));

        row.addView(new View(activity), new LinearLayout.LayoutParams(0, 0, 1f));

        ImageView friends = new ImageView(activity);
        friends.setScaleType(ImageView.ScaleType.CENTER);
        friends.setImageDrawable(ThemeUtil.getTintDrawable(activity, activity.getResources().getDrawable(R.drawable.ic_people), R.color.actionbar_title_color, true));
        friends.setBackgroundDrawable(ThemeUtil.createPressedDrawable(activity));
        friends.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                callback.onShowFriendsList();
            }
        });
        row.addView(friends, new LinearLayout.LayoutParams(dp(48), dp(48)));

        TextView username = new TextView(activity);
        username.setTextColor(titleColor);
        username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        username.setSingleLine(true);
        username.setPadding(0, dp(12), 0, 0);
        header.addView(username);

        TextView phoneNumber = new TextView(activity);
        phoneNumber.setTextColor(ThemeUtil.getAlphaColor(titleColor));
        phoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        phoneNumber.setSingleLine(true);
        header.addView(phoneNumber);

        HeaderViews views = new HeaderViews();
        views.avatar = avatar;
        views.username = username;
        views.phoneNumber = phoneNumber;
        header.setTag(views);

        return header;
    }

    /**
     * A null avatar leaves the image empty. A missing phone number hides its line.
     */
    private void fillHeader(View header)
    {
        HeaderViews views = (HeaderViews) header.getTag();

        views.avatar.setImageDrawable(drawerData.getAvatar());
        views.username.setText(drawerData.getUsername());
        views.phoneNumber.setText(drawerData.getPhoneNumber());
        views.phoneNumber.setVisibility(drawerData.getPhoneNumber() == null ? View.GONE : View.VISIBLE);
    }

    private static class HeaderViews
    {
        ImageView avatar;
        TextView username;
        TextView phoneNumber;
    }

    public interface Callback
    {
        void onEditAccountInformation();
        void onShowFriendsList();
    }
}
