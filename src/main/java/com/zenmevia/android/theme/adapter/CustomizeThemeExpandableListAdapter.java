/*
 * Feeds an ExpandableListView with theme settings. Each group is a header string, and its children
 * are found in a map keyed by that string. A child is either a color item, drawn with a tinted
 * circle preview, or a checkbox item, whose changes go to the listener supplied by the caller. A
 * recycled child row is reused only when its id matches the kind of the current item, so both
 * child kinds can share one recycler.
 */
package com.zenmevia.android.theme.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevia.android.theme.R;
import com.zenmevia.android.theme.activity.CustomizeThemeActivity;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.util.HashMap;
import java.util.List;

public class CustomizeThemeExpandableListAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private List<String> listDataHeader;
    /**
     * Keyed by header text. Every entry of listDataHeader needs a list here, otherwise getChild
     * and getChildrenCount dereference null.
     */
    private HashMap<String, List<Object>> listDataChild;
    /**
     * One listener is shared by every checkbox row. The row's checkbox tag carries the item's tag,
     * so the listener can tell which setting changed.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public CustomizeThemeExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<Object>> listDataChild, CompoundButton.OnCheckedChangeListener onCheckedChangeListener)
    {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon)
    {
        // Two-step lookup: the group position gives the header string, which selects the child
        // list; then the child position indexes that list.
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // The id is only the position inside its group, so ids repeat across groups; hasStableIds
        // reports false accordingly.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        Object item = getChild(groupPosition, childPosition);

        if(item instanceof CustomizeThemeActivity.CustomizeThemeItem)
        {
            CustomizeThemeActivity.CustomizeThemeItem themeItem = (CustomizeThemeActivity.CustomizeThemeItem)item;

            String childText = themeItem.getTitle();

            // A recycled row from the checkbox kind has a different id than R.id.item, so a fresh
            // color row is inflated instead of reusing the wrong layout.
            if(convertView == null || convertView.getId() != R.id.item)
            {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.customize_theme_item_view, null);
            }

            TextView txtListChild = (TextView) convertView.findViewById(R.id.name);
            ImageView colorPreview = (ImageView)convertView.findViewById(R.id.color_preview);

            int color;

            // An explicit color value takes precedence; only when it is null is the color resource
            // id resolved.
            if (themeItem.getColor() != null)
                color = themeItem.getColor();
            else
                color = context.getResources().getColor(themeItem.getColorResId());

            // The same circle drawable is tinted with the item's color to form the preview.
            colorPreview.setImageDrawable(ThemeUtil.getTintDrawable(context.getResources().getDrawable(R.drawable.circle), color));

            txtListChild.setText(childText);
        }
        else if(item instanceof CustomizeThemeActivity.CustomizeThemeItemCheck)
        {
            CustomizeThemeActivity.CustomizeThemeItemCheck themeItem = (CustomizeThemeActivity.CustomizeThemeItemCheck)item;

            String childText = themeItem.getTitle();

            // Same recycling check as for color rows, compared against R.id.item_check.
            if(convertView == null || convertView.getId() != R.id.item_check)
            {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.customize_theme_item_check_view, null);
            }

            TextView txtListChild = (TextView) convertView.findViewById(R.id.name);
            txtListChild.setText(childText);

            final CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);

            // The listener is detached before restoring the checked state, so reusing a row does
            // not report a change for the item it previously showed. It is reattached only after
            // the new tag is set.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(themeItem.getValue());
            checkbox.setTag(themeItem.getTag());
            checkbox.setOnCheckedChangeListener(onCheckedChangeListener);

            // Tapping the label calls performClick on the checkbox, which toggles it and fires the
            // shared listener just like a direct tap.
            txtListChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    checkbox.performClick();
                }
            });
        }

        // If the child is neither kind, convertView is returned unchanged, and it may be null.
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Any non-null convertView is reused, because only one group layout exists.
        if(convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_item, null);
        }

        String headerTitle = (String) getGroup(groupPosition);

        ImageView expandIcon = (ImageView)convertView.findViewById(R.id.expand_icon);
        Drawable icon;

        // The arrow icon is swapped by expansion state, then tinted with the category text color.
        if(isExpanded)
            icon = context.getResources().getDrawable(R.drawable.dropdown_up);
        else
            icon = context.getResources().getDrawable(R.drawable.dropdown);

        expandIcon.setImageDrawable(ThemeUtil.getTintDrawable(context, icon, R.color.category_text_color, false));

        convertView.setBackgroundColor(context.getResources().getColor(R.color.secondary_color));

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.header);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        // False because child ids are positions that repeat between groups.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
