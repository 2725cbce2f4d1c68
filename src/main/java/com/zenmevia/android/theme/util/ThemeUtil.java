package com.zenmevia.android.theme.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zenmevia.android.theme.LibApp;
import com.zenmevia.android.theme.MysmsTheme;
import com.zenmevia.android.theme.R;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.activity.ThemedActivity;
import com.zenmevia.android.theme.activity.ToolbarActivity;

import java.util.HashMap;

public class ThemeUtil
{
    /**
     * Font-size variants already looked up, keyed by base style and font size.
     */
    private static final HashMap<String, Integer> fontThemes = new HashMap<String, Integer>();

    /**
     * The variant of a base style for a font size is the style named "<base>.FontSize<size>", e.g.
     * "MysmsTablet.FontSize2". Without such a style, or before LibApp has a context, the base
     * style itself is used.
     */
    public static int getFontThemeResId(int fontSize, int themeResId)
    {
        String key = themeResId + ":" + fontSize;

        synchronized (fontThemes)
        {
            Integer fontThemeResId = fontThemes.get(key);
            if (fontThemeResId != null)
            {
                return fontThemeResId;
            }

            Context context = LibApp.getContext();
            if (context == null)
            {
                return themeResId;
            }

            fontThemeResId = themeResId;
            try
            {
                Resources resources = context.getResources();
                int variantResId = resources.getIdentifier(resources.getResourceEntryName(themeResId) + ".FontSize" + fontSize, "style",
                        resources.getResourcePackageName(themeResId));
                if (variantResId != 0)
                {
                    fontThemeResId = variantResId;
                }
            }
            catch (Resources.NotFoundException e)
            {
                // keep the base style
            }

            fontThemes.put(key, fontThemeResId);
            return fontThemeResId;
        }
    }

    /**
     * Tints the drawable in place with the color resource, which is read through the context's
     * resources so theme colors apply, and returns it. Mutate first when the drawable may share
     * its state with other users of the same resource.
     */
    public static Drawable getTintDrawable(Context context, Drawable drawable, int colorResId, boolean mutate)
    {
        if (drawable == null)
        {
            return null;
        }

        if (mutate)
        {
            drawable = drawable.mutate();
        }

        drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(colorResId), PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    /**
     * Tints a mutated copy with a color value, so drawables of the same resource can carry
     * different colors.
     */
    public static Drawable getTintDrawable(Drawable drawable, int color)
    {
        if (drawable == null)
        {
            return null;
        }

        drawable = drawable.mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    /**
     * Only the top-level items are tinted. Items of sub menus open in a popup and keep the colors
     * their owners gave them.
     */
    public static void tintMenuIcons(Context context, Menu menu, int colorResId)
    {
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null)
            {
                item.setIcon(getTintDrawable(context, item.getIcon(), colorResId, true));
            }
        }
    }

    /**
     * Menu icons sit on the toolbar or the contextual action bar, so they take the title color.
     */
    public static void themeMenuItems(Activity activity, Menu menu)
    {
        tintMenuIcons(activity, menu, R.color.actionbar_title_color);
    }

    public static void themeToolBar(ToolbarActivity activity, boolean colorStatusBar)
    {
        Resources resources = activity.getResources();
        themeToolBar(activity, resources.getColor(R.color.actionbar_background_color), resources.getColor(R.color.actionbar_title_color), colorStatusBar);
    }

    /**
     * The resource colors, read from the application's resources so no theme color applies.
     */
    public static void themeToolBarDefault(ToolbarActivity activity, boolean colorStatusBar)
    {
        Resources resources = activity.getApplicationContext().getResources();
        themeToolBar(activity, resources.getColor(R.color.actionbar_background_color), resources.getColor(R.color.actionbar_title_color), colorStatusBar);
    }

    private static void themeToolBar(ToolbarActivity activity, int backgroundColor, int titleColor, boolean colorStatusBar)
    {
        Toolbar toolbar = activity.getToolbar();
        if (toolbar == null)
        {
            return;
        }

        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setTitleTextColor(titleColor);
        toolbar.setSubtitleTextColor(titleColor);
        tintToolBarIcons(toolbar, titleColor);

        // The status bar takes a darker shade of the toolbar color.
        if (colorStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            float[] hsv = new float[3];
            Color.colorToHSV(backgroundColor, hsv);
            hsv[2] *= 0.8f;
            activity.getWindow().setStatusBarColor(Color.HSVToColor(hsv));
        }
    }

    /**
     * Runs in onStart, after the subclass has set its navigation icon (up arrow or drawer toggle)
     * and the menu has been built, which happens after initToolbar.
     */
    public static void themeToolBarLate(ThemedActivity activity)
    {
        Toolbar toolbar = activity.getToolbar();
        if (toolbar != null)
        {
            tintToolBarIcons(toolbar, activity.getResources().getColor(R.color.actionbar_title_color));
        }
    }

    private static void tintToolBarIcons(Toolbar toolbar, int color)
    {
        if (toolbar.getNavigationIcon() != null)
        {
            toolbar.setNavigationIcon(getTintDrawable(toolbar.getNavigationIcon(), color));
        }

        if (toolbar.getOverflowIcon() != null)
        {
            toolbar.setOverflowIcon(getTintDrawable(toolbar.getOverflowIcon(), color));
        }
    }

    /**
     * The search view sits on the toolbar: text and icons take the title color, the hint a
     * lighter variant of it.
     */
    public static void themeSearchView(Activity activity, SearchView searchView)
    {
        int titleColor = activity.getResources().getColor(R.color.actionbar_title_color);

        TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        if (searchText != null)
        {
            searchText.setTextColor(titleColor);
            searchText.setHintTextColor(getAlphaColor(titleColor));
        }

        int[] iconIds = { R.id.search_mag_icon, R.id.search_button, R.id.search_close_btn, R.id.search_go_btn, R.id.search_voice_btn };
        for (int iconId : iconIds)
        {
            View icon = searchView.findViewById(iconId);
            if (icon instanceof ImageView && ((ImageView) icon).getDrawable() != null)
            {
                ((ImageView) icon).setImageDrawable(getTintDrawable(((ImageView) icon).getDrawable(), titleColor));
            }
        }
    }

    /**
     * Transparent, with a translucent secondary text color while pressed or focused. A new
     * drawable on every call, because a background drawable carries its view's state.
     */
    public static Drawable createPressedDrawable(Context context)
    {
        int color = context.getResources().getColor(R.color.secondary_text_color);
        int pressedColor = (color & 0xFFFFFF) | 0x40000000;

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
        drawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(pressedColor));
        drawable.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }

    /**
     * A circular crop of the centered square of the bitmap, as a new bitmap of the square's size.
     */
    public static Bitmap createRoundBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }

        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        // Only the pixels inside the circle drawn above keep the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);

        return output;
    }

    /**
     * The same color at 60% of its alpha. E.g. 0xFF212121 gives 0x99212121.
     */
    public static int getAlphaColor(int color)
    {
        return (color & 0xFFFFFF) | (Math.round(Color.alpha(color) * 0.6f) << 24);
    }

    /**
     * Activates the active theme again from the current theme list, so its stored values match
     * the list of this version. An id the list no longer has falls back to the default theme "0",
     * whose custom preferences are cleared first, as when the user selects it. With empty theme
     * preferences, on the very first start, this activates the default theme.
     */
    public static void resetActiveTheme(Context context)
    {
        String activeTheme = ThemePreferences.getActiveTheme(context);
        MysmsTheme defaultTheme = null;
        MysmsTheme theme = null;

        for (MysmsTheme t : ThemeParser.loadThemesFromXml(context))
        {
            if (t.getId().equals(activeTheme))
            {
                theme = t;
            }
            if (t.getId().equals("0"))
            {
                defaultTheme = t;
            }
        }

        if (theme == null)
        {
            theme = defaultTheme;
        }

        if (theme == null)
        {
            return;
        }

        if (theme.getId().equals("0"))
        {
            ThemePreferences.resetThemePreferences(context, null);
        }

        theme.activateTheme(context);
    }
}
