/*
 * A Dialog base for a bottom sheet. onCreate runs the init hook and then the changeWindowAttrs
 * hook, both empty here and left for subclasses. setListLayout makes a GridView exactly as tall as
 * its content after its first layout, and getNumColumns reads a grid's requested column count by
 * reflection from the list field. The nested Builder resolves the sheet theme from the caller's
 * context and keeps menu items, and MenuItem is a plain holder whose toString leaves out msisdn
 * and isContact.
 */
package com.zenmevia.android.theme.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenmevia.android.theme.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BottomSheet extends Dialog implements DialogInterface, View.OnClickListener
{
    private boolean animationShown = false;
    
    private GridView list;

    public static class Builder
    {
        public final Context context;
        public int theme;
        public int limit = 21474836;
        private final ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        
        public Builder(Context context)
        {
            this(context, R.style.BottomSheet_Dialog);

            //Check for sheet theme from Context.
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{
                    R.attr.bottomSheetStyle
            });
            // The two-argument constructor already set the default theme. Here it is replaced by
            // the resource id from the context theme's bottomSheetStyle attribute, or kept when
            // that attribute is unset, and the finally block recycles the TypedArray even if the
            // lookup throws.
            try { theme = a.getResourceId(0, R.style.BottomSheet_Dialog); }
            finally{ a.recycle(); }
        }

        public Builder(Context context, int theme)
        {
            this.context = context;
            this.theme = theme;
        }
    }
    
    public static class MenuItem
    {
        public int id;
        public CharSequence text;
        public Drawable icon;
        public String msisdn;
        public boolean isContact=false;

        @Override
        public String toString() {
            return "MenuItem{" +
                "id=" + id +
                ", text=" + text +
                ", icon=" + icon +
                '}';
        }
    }
    
    public BottomSheet(Context context)
    {
        super(context, R.style.BottomSheet_Dialog);

    }

    public int getNumColumns() {

        int mRequestedNumColumns = 1;
        try {
            // Reads GridView's private mRequestedNumColumns field. Any failure, such as a missing
            // field, refused access or a null list, is swallowed and the default of 1 is returned.
            Field f = GridView.class.getDeclaredField("mRequestedNumColumns");
            f.setAccessible(true);
            mRequestedNumColumns = f.getInt(list);
        }
        catch (Exception ex) {
        }
        return mRequestedNumColumns;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init runs before changeWindowAttrs, so a subclass can adjust the window based on what
        // init built.
        init(getContext());
        changeWindowAttrs();
    }

    @Override
    public void onClick(View v) { }

    protected void changeWindowAttrs() { }

    public void init(final Context context) { }
    
    public void setListLayout(final GridView list) {

        // The listener is one-shot: it removes itself on its first callback, since setting the
        // height below causes another layout pass that would call it again. Below Jelly Bean the
        // deprecated remover is used, because the newer name is not available there.
        list.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else {
                        list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Height is the last child's bottom plus its bottom padding, e.g. 480 + 16
                    // gives 496 px. With no children nothing changes.
                    View item = list.getChildAt(list.getChildCount() - 1);
                    if (item != null) {
                        // set height
                        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            item.getBottom() + item.getPaddingBottom());
                        list.setLayoutParams(params);
                    }
                }
            });
    }
}
