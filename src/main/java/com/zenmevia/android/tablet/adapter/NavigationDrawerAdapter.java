/*
 * Supplies the navigation drawer's fixed menu. The constructor builds the items once, each with a
 * title and an icon tinted with the secondary text colors, and getView binds one item into a
 * recycled row through a view holder. A translate entry is added only when the device language is
 * neither English nor German.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.theme.adapter.BaseNavigationDrawerAdapter;
import com.zenmevia.android.theme.util.ThemeUtil;
import com.zenmevia.android.theme.view.TintingDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NavigationDrawerAdapter extends BaseNavigationDrawerAdapter {
    
    private List<BaseNavigationDrawerAdapter.Item> items = new ArrayList<BaseNavigationDrawerAdapter.Item>();
    
    private LayoutInflater layoutInflater;
    
    public NavigationDrawerAdapter(Context context) {
        super(context);
        
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Numeric ids identify each action, but the insertion order decides the display order, so
        // id 60 appears between 30 and 40.
        items.add(new BaseNavigationDrawerAdapter.Item(10, getTintedDrawable(R.drawable.drawer_feedback, R.color.secondary_text),
                getContext().getString(R.string.drawer_menu_feedback)));
        items.add(new BaseNavigationDrawerAdapter.Item(20, getTintedDrawable(R.drawable.drawer_notification, R.color.secondary_text),
                getContext().getString(R.string.drawer_menu_notifications)));
        items.add(new BaseNavigationDrawerAdapter.Item(30, getTintedDrawable(R.drawable.drawer_appearance, R.color.secondary_text),
                getContext().getString(R.string.drawer_menu_appearance)));
        
        Locale locale = Locale.getDefault();
        // matches requires the whole language code to equal en or de, so regional variants such as
        // en_US still match because getLanguage returns only the language part.
        if (!locale.getLanguage().matches("en|de")) {
            items.add(new BaseNavigationDrawerAdapter.Item(60, getTintedDrawable(R.drawable.drawer_translate, R.color.secondary_text),
                    getContext().getString(R.string.drawer_menu_translate)));
        }
        
        items.add(new BaseNavigationDrawerAdapter.Item(40, getTintedDrawable(R.drawable.drawer_help, R.color.secondary_text),
                getContext().getString(R.string.drawer_menu_about_mysms)));
        items.add(new BaseNavigationDrawerAdapter.Item(50, getTintedDrawable(R.drawable.drawer_logout, R.color.secondary_text),
                getContext().getString(R.string.menu_sign_out_text)));
    }
    
    /**
     * Wraps the drawable so it takes the color of the state list for each view state.
     */
    private Drawable getTintedDrawable(int id, int color) {
        return new TintingDrawable(getContext().getResources().getDrawable(id), getContext().getResources().getColorStateList(color));
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public View getView(BaseNavigationDrawerAdapter.Item item, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        
        // View lookups happen only on inflation; recycled rows reuse the holder stored in their
        // tag.
        if (view == null) {
            final int layout = R.layout.drawer_listitem;
            
            view = layoutInflater.inflate(layout, parent, false);
            viewHolder = new ViewHolder();
            
            viewHolder.itemImage = (ImageView)view.findViewById(R.id.itemImage);
            viewHolder.itemTitle = (TextView)view.findViewById(R.id.itemTitle);
            
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)view.getTag();
        }
        
        // A new pressed-state background is created on every bind.
        view.setBackgroundDrawable(ThemeUtil.createPressedDrawable(getContext()));
        viewHolder.itemTitle.setText(item.getText());
        viewHolder.itemTitle.setTextColor(getContext().getResources().getColorStateList(R.color.secondary_text));
        viewHolder.itemImage.setImageDrawable(item.getDrawable());
        
        return view;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Caches the icon and title views of one row.
     */
    private class ViewHolder {
        private ImageView itemImage;
        private TextView itemTitle;
    }
}
