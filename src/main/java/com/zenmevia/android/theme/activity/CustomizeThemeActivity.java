/*
 * Builds a two-group expandable list, general and messages, from the static tables: color rows
 * carry the stored color or null, and checkbox rows carry the stored boolean. onCreate may first
 * activate a chosen theme, then lays out a toolbar above the list in code and restores a scroll
 * position passed in the extras. Clicking a color row opens a picker; each picked color is stored,
 * broadcast and followed by resetActivity with the current scroll position. All checkboxes share
 * this activity as listener and find their row through checkItems by preference key.
 */
package com.zenmevia.android.theme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.zenmevia.android.theme.MysmsTheme;
import com.zenmevia.android.theme.R;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.adapter.CustomizeThemeExpandableListAdapter;
import com.zenmevia.android.theme.dialog.ColorPickerDialog;
import com.zenmevia.android.theme.util.ThemeParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Editor of the active theme: one row per themable color and one checkbox per theme switch. A
 * change is stored in ThemePreferences and announced with the theme-updated broadcast; a color
 * change restarts this screen so it shows the new color at once.
 */
public class CustomizeThemeActivity extends ThemedActivity implements CompoundButton.OnCheckedChangeListener, ExpandableListView.OnChildClickListener
{
    /**
     * Title and color resource of each color row, per group.
     */
    private static final int[][] GENERAL_COLORS = {
            { R.string.customize_theme_actionbar_background_color, R.color.actionbar_background_color },
            { R.string.customize_theme_actionbar_title_color, R.color.actionbar_title_color },
            { R.string.customize_theme_window_background_color, R.color.window_background_color },
            { R.string.customize_theme_secondary_color, R.color.secondary_color },
            { R.string.customize_theme_primary_text_color, R.color.primary_text_color },
            { R.string.customize_theme_secondary_text_color, R.color.secondary_text_color },
            { R.string.customize_theme_tertiary_text_color, R.color.tertiary_text_color },
            { R.string.customize_theme_category_text_color, R.color.category_text_color },
    };

    /**
     * Same layout as GENERAL_COLORS: index 0 is the title string, index 1 the color resource, as
     * createColorItems reads them.
     */
    private static final int[][] MESSAGE_COLORS = {
            { R.string.customize_theme_message_list_background_color, R.color.message_list_background_color },
            { R.string.customize_theme_message_list_incoming_text_color, R.color.message_list_incoming_text_color },
            { R.string.customize_theme_message_list_outgoing_text_color, R.color.message_list_outgoing_text_color },
            { R.string.customize_theme_message_list_bubble_incoming_color, R.color.message_list_bubble_incoming_color },
            { R.string.customize_theme_message_list_bubble_incoming_text_color, R.color.message_list_bubble_incoming_text_color },
            { R.string.customize_theme_message_list_bubble_outgoing_color, R.color.message_list_bubble_outgoing_color },
            { R.string.customize_theme_message_list_bubble_outgoing_text_color, R.color.message_list_bubble_outgoing_text_color },
    };

    /**
     * Title and theme preference key of each checkbox row of the message group.
     */
    private static final Object[][] MESSAGE_CHECKS = {
            { R.string.customize_theme_message_list_bubble, "message_list_bubble" },
            { R.string.customize_theme_message_list_bubble_outline, "message_list_bubble_outline" },
    };

    /**
     * Kept as a field so the color listener can read the scroll position at the moment a color is
     * picked.
     */
    private ExpandableListView listView;
    /**
     * Keyed by preference key; onCheckedChanged uses the lookup without a null check, so every
     * checkbox tag must be one of the MESSAGE_CHECKS keys.
     */
    private HashMap<String, CustomizeThemeItemCheck> checkItems = new HashMap<String, CustomizeThemeItemCheck>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The edits apply to the active theme. A theme passed in that is not the active one is
        // activated first, before the base class picks the style from its parent.
        String selectedThemeId = getIntent().getStringExtra("selected_theme_id");
        // When no loaded theme has the passed id, nothing is activated and the screen edits
        // whichever theme is already active.
        if (selectedThemeId != null && !selectedThemeId.equals(ThemePreferences.getActiveTheme(this)))
        {
            for (MysmsTheme theme : ThemeParser.loadThemesFromXml(this))
            {
                if (theme.getId().equals(selectedThemeId))
                {
                    // Activation replaces every stored color with the theme's own and sends the
                    // theme-updated broadcast.
                    theme.activateTheme(this);
                }
            }
        }

        super.onCreate(savedInstanceState);

        // The layout is built in code: a vertical root with the toolbar on top and the list below
        // it.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TypedValue actionBarSize = new TypedValue();
        // The attribute is a dimension; for example 56dp on a density-2.0 screen converts to 112
        // pixels for the toolbar height.
        getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics())));

        listView = new ExpandableListView(this);
        // A view needs an id for Android to save and restore its state when the activity is
        // recreated.
        listView.setId(R.id.listView);
        // Height 0 with weight 1 gives the list all the height left below the toolbar.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);

        initToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The name is null until a theme has been activated, and the default title then stays.
        if (ThemePreferences.getName(this) != null)
        {
            getSupportActionBar().setTitle(ThemePreferences.getName(this));
        }

        List<String> headers = new ArrayList<String>();
        HashMap<String, List<Object>> children = new HashMap<String, List<Object>>();

        String generalHeader = getString(R.string.customize_theme_group_general);
        headers.add(generalHeader);
        // Group order follows the headers list, and children are looked up by header text, so the
        // two group titles must differ.
        children.put(generalHeader, createColorItems(GENERAL_COLORS));

        String messagesHeader = getString(R.string.customize_theme_group_messages);
        List<Object> messageItems = createColorItems(MESSAGE_COLORS);
        for (Object[] check : MESSAGE_CHECKS)
        {
            String key = (String) check[1];
            // A checkbox with no stored value starts unchecked.
            CustomizeThemeItemCheck checkItem = new CustomizeThemeItemCheck(getString((Integer) check[0]), ThemePreferences.getBoolean(this, key, false), key);
            checkItems.put(key, checkItem);
            messageItems.add(checkItem);
        }
        headers.add(messagesHeader);
        children.put(messagesHeader, messageItems);

        // This activity is passed as the checked-change listener for the checkbox rows.
        listView.setAdapter(new CustomizeThemeExpandableListAdapter(this, headers, children, this));
        listView.setOnChildClickListener(this);

        // All groups start expanded, so the scroll position kept over a restart stays meaningful.
        for (int i = 0; i < headers.size(); i++)
        {
            listView.expandGroup(i);
        }

        if (getIntent().hasExtra("selected_position"))
        {
            // The row at that flat position is placed the given pixels from the top; position 5
            // with y -20 shows row 5 scrolled 20 px above the list's top edge. The offset defaults
            // to 0 when only the position is present.
            listView.setSelectionFromTop(getIntent().getIntExtra("selected_position", 0), getIntent().getIntExtra("selected_position_y", 0));
        }
    }

    private List<Object> createColorItems(int[][] colors)
    {
        List<Object> items = new ArrayList<Object>();

        for (int[] color : colors)
        {
            // The color is null when the active theme stores none for this resource.
            items.add(new CustomizeThemeItem(getString(color[0]), color[1], ThemePreferences.getColor(this, null, color[1])));
        }

        return items;
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // A group's children mix color rows and checkbox rows, so the type is checked.
        Object item = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

        if (item instanceof CustomizeThemeItem)
        {
            final CustomizeThemeItem themeItem = (CustomizeThemeItem) item;
            // With no stored color the picker starts at the resource value instead.
            int initialColor = themeItem.getColor() != null ? themeItem.getColor() : getResources().getColor(themeItem.getColorResId());

            new ColorPickerDialog().show(this, new ColorPicker.OnColorChangedListener()
            {
                @Override
                public void onColorChanged(int color)
                {
                    // A null theme key stores the value in the active theme's set; the color cache
                    // is dropped, so the next lookup reads it.
                    ThemePreferences.setColor(CustomizeThemeActivity.this, null, themeItem.getColorResId(), color);
                    sendThemeUpdated();

                    // The first visible child's top is negative when it is partly scrolled off,
                    // and it is null for an empty list, giving offset 0; together with the first
                    // visible position this keeps the scroll place across the reset.
                    View first = listView.getChildAt(0);
                    resetActivity(listView.getFirstVisiblePosition(), first != null ? first.getTop() : 0);
                }
            }, initialColor);
            // True consumes the click; checkbox rows return false and are handled by their own
            // listener.
            return true;
        }

        return false;
    }

    /**
     * The single listener of all checkboxes; the tag is the theme preference key.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        String key = (String) buttonView.getTag();

        // The row keeps the new value too, so a recycled checkbox is bound with it.
        checkItems.get(key).setValue(isChecked);
        ThemePreferences.setBoolean(this, key, isChecked);
        sendThemeUpdated();
    }

    private void sendThemeUpdated()
    {
        // The same action MysmsTheme.activateTheme sends; setting the package limits delivery to
        // this app.
        Intent intent = new Intent("com.zenmevia.android.lib.INTENT_THEME_UPDATED");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up only finishes this screen and returns to whatever screen started it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A color row. The color is null while the theme keeps the resource value.
     */
    public static class CustomizeThemeItem
    {
        private String title;
        private int colorResId;
        /**
         * Null until the user stores a color, and it is not updated here after a pick; the reset
         * rebuilds the rows from the stored values.
         */
        private Integer color;

        public CustomizeThemeItem(String title, int colorResId, Integer color)
        {
            this.title = title;
            this.colorResId = colorResId;
            this.color = color;
        }

        public String getTitle()
        {
            return title;
        }

        public int getColorResId()
        {
            return colorResId;
        }

        public Integer getColor()
        {
            return color;
        }
    }

    /**
     * A checkbox row. The tag is the theme preference key the checkbox switches.
     */
    public static class CustomizeThemeItemCheck
    {
        private String title;
        private boolean value;
        /**
         * For the message checkboxes this is the String preference key that onCheckedChanged casts
         * it back to.
         */
        private Object tag;

        public CustomizeThemeItemCheck(String title, boolean value, Object tag)
        {
            this.title = title;
            this.value = value;
            this.tag = tag;
        }

        public String getTitle()
        {
            return title;
        }

        public boolean getValue()
        {
            return value;
        }

        /**
         * Only the row's value changes here; storing it is left to onCheckedChanged.
         */
        public void setValue(boolean value)
        {
            this.value = value;
        }

        public Object getTag()
        {
            return tag;
        }
    }
}
