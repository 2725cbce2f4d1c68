/*
 * Lists the available themes, each row previewing that theme's own colours, and applies the theme
 * the user taps. Tapping a row stores the list's scroll position and activates the theme. When the
 * theme-updated broadcast arrives, the receiver restarts the activity through resetActivity with
 * that position as extras, and onCreate reads the extras back to scroll to the same row. The edit
 * icon is shown only on the active theme's row and opens CustomizeThemeActivity for it.
 */
package com.zenmevia.android.theme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevia.android.theme.MysmsTheme;
import com.zenmevia.android.theme.R;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.util.ThemeParser;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.util.ArrayList;

public class SelectThemeActivity extends ThemedActivity implements AdapterView.OnItemClickListener
{
    /**
     * Read in onItemClick for the scroll position and bound to the adapter in onCreate.
     */
    private ListView listView;
    private SelectThemeAdapter adapter;
    /**
     * Index of the first visible row at the last click; null until a row is clicked and again
     * after each broadcast is handled.
     */
    private Integer selectedPosition;
    /**
     * Pixel offset of the first visible row's top edge, paired with selectedPosition for
     * setSelectionFromTop.
     */
    private Integer selectedPositionY;

    private UpdateReceiver updateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The layout must be set before initToolbar, which looks the toolbar up with findViewById.
        setContentView(R.layout.select_theme_activity);

        initToolbar();

        // getSupportActionBar is only set once initToolbar has found a toolbar and installed it as
        // the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateReceiver = new UpdateReceiver();
        // Registered alongside the receiver ThemedActivity registers for the same action; this one
        // restarts right away, while that one only sets a flag for onRestart.
        registerReceiver(updateReceiver, new IntentFilter("com.zenmevia.android.lib.INTENT_THEME_UPDATED"));

        adapter = new SelectThemeAdapter();

        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Present only after a restart by resetActivity with a non-null position. For example,
        // position 7 and y -40 scroll row 7 so its top sits 40 px above the list's top edge.
        if(getIntent().hasExtra("selected_position"))
        {
            listView.setSelectionFromTop(getIntent().getIntExtra("selected_position", 0), getIntent().getIntExtra("selected_position_y", 0));
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The receiver is unregistered here because it is registered on every onCreate; leaving it
        // would leak it past the activity.
        if(updateReceiver != null)
        {
            unregisterReceiver(updateReceiver);
        }
    }

    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        // The row is looked up by position, because getItemId gives 0 for every row.
        final MysmsTheme theme = (MysmsTheme)adapter.getItem(position);

        // reset custom theme if default theme was selected
        if (theme.getId().equals("0"))
        {
            ThemePreferences.resetThemePreferences(this, null);
        }

        // The first visible child's top can be negative when that row is partly scrolled off, and
        // setSelectionFromTop restores that offset exactly.
        View v2 = listView.getChildAt(0);
        selectedPosition = listView.getFirstVisiblePosition();
        selectedPositionY = v2.getTop();
        
        // The position is saved first, so a theme-updated broadcast that comes after activation
        // finds it already set.
        theme.activateTheme(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate closes this screen instead of navigating to a
            // parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onThemeEditClick(MysmsTheme theme)
    {
        Intent intent = new Intent(SelectThemeActivity.this, CustomizeThemeActivity.class);
        // CustomizeThemeActivity reads the theme to edit from this id extra.
        intent.putExtra("selected_theme_id", theme.getId());
        startActivity(intent);
    }

    private class UpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // If no row was clicked, selectedPosition is null and resetActivity adds no scroll
            // extras.
            resetActivity(selectedPosition, selectedPositionY);
            // Both are cleared so a later broadcast does not reuse a stale scroll position.
            selectedPosition = null;
            selectedPositionY = null;
        }
    }

    private class SelectThemeAdapter extends BaseAdapter
    {
        /**
         * Filled once in the constructor, so the list reflects the themes parsed at creation time.
         */
        private ArrayList<MysmsTheme> themes;

        public SelectThemeAdapter()
        {
            this.themes = ThemeParser.loadThemesFromXml(SelectThemeActivity.this);
        }

        public int getCount()
        {
            return themes.size();
        }

        public Object getItem(int position)
        {
            return themes.get(position);
        }

        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Rows are inflated only when there is no recycled view to reuse.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(SelectThemeActivity.this);
                convertView = inflater.inflate(R.layout.theme_list_item_view, parent, false);
            }

            MysmsTheme theme = themes.get(position);

            TextView name = (TextView)convertView.findViewById(R.id.name);
            ImageView circleTop = (ImageView)convertView.findViewById(R.id.circle_top);
            ImageView circleBottom = (ImageView)convertView.findViewById(R.id.circle_bottom);
            View background = convertView.findViewById(R.id.background);
            ImageView edit = (ImageView)convertView.findViewById(R.id.edit);

            // The listener is set again on every bind, so a recycled row's edit icon acts on its
            // current position and not the one it showed before.
            edit.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    MysmsTheme theme = (MysmsTheme)adapter.getItem(position);
                    onThemeEditClick(theme);
                }
            });

            // Visibility is recomputed on every bind because a recycled row keeps the state it had
            // for its previous theme.
            edit.setVisibility(theme.getId().equals(ThemePreferences.getActiveTheme(SelectThemeActivity.this)) ? View.VISIBLE: View.GONE);

            name.setText(theme.getName());
            name.setTextColor(theme.getActionBarTitleColor(SelectThemeActivity.this));
            // The edit icon is tinted with the same colour as the title text so it stays readable
            // on the row background.
            edit.setImageDrawable(ThemeUtil.getTintDrawable(getResources().getDrawable(R.drawable.ic_edit), theme.getActionBarTitleColor(SelectThemeActivity.this)));
            background.setBackgroundColor(theme.getActionBarBackgroundColor(SelectThemeActivity.this));
            circleTop.setImageDrawable(ThemeUtil.getTintDrawable(getResources().getDrawable(R.drawable.theme_circle_top),theme.getWindowBackgroundColor(SelectThemeActivity.this)));
            circleBottom.setImageDrawable(ThemeUtil.getTintDrawable(getResources().getDrawable(R.drawable.theme_circle_bottom),theme.getSecondaryColor(SelectThemeActivity.this)));

            return convertView;
        }
    }
}
