/*
 * Abstract list adapter for a navigation drawer. The framework's position-based getView is sealed
 * and only forwards to an item-based getView that subclasses implement. It casts the result of
 * getItem(position) to the nested Item, which holds an identifier, a drawable and a text.
 * Subclasses therefore must return Item instances from getItem.
 */
package com.zenmevia.android.theme.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseNavigationDrawerAdapter extends BaseAdapter
{
    private Context context;

    public BaseNavigationDrawerAdapter(Context context)
    {
        this.context = context;
    }

    protected Context getContext()
    {
        return context;
    }

    /**
     * Marked final so the cast to Item always happens before subclass code runs. A getItem result
     * that is not an Item throws ClassCastException here.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        return getView((BaseNavigationDrawerAdapter.Item)getItem(position), convertView, parent);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so row ids cannot tell rows apart.
        return 0;
    }

    public abstract View getView(Item item, View convertView, ViewGroup parent);

    /**
     * Item is an inner, non-static class, so each Item must be created through an adapter
     * instance.
     */
    public class Item
    {
        private int identifier;
        private Drawable drawable;
        private String text;

        public Item(int identifier, Drawable drawable, String text)
        {
            this.identifier = identifier;
            this.drawable = drawable;
            this.text = text;
        }

        public Drawable getDrawable()
        {
            return drawable;
        }

        public int getIdentifier()
        {
            return identifier;
        }

        public String getText()
        {
            return text;
        }
    }
}
