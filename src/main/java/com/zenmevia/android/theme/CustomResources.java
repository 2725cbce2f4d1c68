/*
 * Wraps the app's resources so that color, color state list and selected drawable lookups can be
 * overridden at run time. Every color lookup first asks ThemePreferences for an override by
 * resource id and falls back to the normal value only when it returns null. Drawable lookups for a
 * fixed set of ids go to getInterceptedDrawable, which builds solid, filtered or state-tinted
 * replacements. obtainAttributes patches the resolved value of a color attribute in place.
 */
package com.zenmevia.android.theme;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.zenmevia.android.theme.util.ThemeUtil;
import com.zenmevia.android.theme.view.NonColorableDrawable;
import com.zenmevia.android.theme.view.TintingDrawable;

import java.lang.reflect.Field;

public class CustomResources extends Resources {

    private Context context;

    /**
     * Built on the context's assets with the given metrics and configuration; the context is kept
     * for preference and theme lookups.
     */
    public CustomResources(Context context, DisplayMetrics metrics, Configuration configuration) {
        super(context.getAssets(), metrics, configuration);
        this.context = context;

        // This constructor leaves drawables inflated by class name (such as the platform's progress
        // animation) to the system class loader; the context's loader is the one the system's own
        // Resources get. Without the field the system class loader stays.
        try {
            Field classLoaderField = Resources.class.getDeclaredField("mClassLoader");
            classLoaderField.setAccessible(true);
            classLoaderField.set(this, context.getClassLoader());
        }
        catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    private Drawable getInterceptedDrawable(int id) {
        Log.d("mysms:Themes", "getInterceptedDrawable() = " + super.getResourceEntryName(id));

        if (id == R.drawable.contextual_actionbar_background) {
            return new ColorDrawable(getColor(R.color.actionbar_background_color));
        }

        if (id == R.drawable.dummy_separator_line_callback) {
            return new ColorDrawable(ThemePreferences.getColor(context, null, R.color.separator_color_callback));
        }

        if (id == R.drawable.edittext_activated_mtrl_alpha || id == R.drawable.edittext_default_mtrl_alpha) {
            Drawable drawable = null;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = super.getDrawable(id);
            }
            else {
                // From API 22 the density form is used with density 0, which means the
                // configuration's own density.
                drawable = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 ? super.getDrawable(id, null) : super.getDrawableForDensity(id, 0, null);
            }

            // SRC_ATOP keeps the shape's alpha while painting its pixels in the primary text
            // color.
            drawable.setColorFilter(new PorterDuffColorFilter(getColor(R.color.primary_text_color), PorterDuff.Mode.SRC_ATOP));
            return new NonColorableDrawable(drawable);
        }

        if (id == R.drawable.abc_btn_check_to_on_mtrl_000 || id == R.drawable.abc_btn_check_to_on_mtrl_015) {
            Drawable drawable = null;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = super.getDrawable(id);
            }
            else {
                drawable = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 ? super.getDrawable(id, null) : super.getDrawableForDensity(id, 0, null);
            }

            return retrieveCheckboxDrawable(drawable);
        }

        return ThemeUtil.getTintDrawable(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? super.getDrawable(id)
                : Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 ? super.getDrawable(id, null) : super.getDrawableForDensity(id, 0, null),
                getColor(R.color.actionbar_title_color));
    }

    /**
     * Builds a state-tinted checkbox frame. Disabled uses the primary text color at the theme's
     * disabledAlpha; focused, activated, pressed, checked or selected use the tertiary color; any
     * other state uses the secondary color. ColorStateList picks the first matching row, so
     * disabled wins over checked, and the closing { 0 } row matches any state.
     */
    private Drawable retrieveCheckboxDrawable(Drawable drawable) {
        int primaryColor = getColor(R.color.primary_text_color);
        int accentColor = getColor(R.color.secondary_text_color);
        int commentColor = getColor(R.color.tertiary_text_color);

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);
        float mDisabledAlpha = typedValue.getFloat();

        // Keeps the RGB of the primary color and scales its alpha: for 0xFF202020 with
        // disabledAlpha 0.3, round(255 × 0.3) = 77 gives 0x4D202020.
        int mDisabledColor = (primaryColor & 0xFFFFFF) | (Math.round(Color.alpha(primaryColor) * mDisabledAlpha) << 24);

        // mutate gives this drawable its own state, so tinting it does not change other copies of
        // the same resource.
        drawable.mutate();

        ColorStateList colorStateList = new ColorStateList(new int[][] {
          { -android.R.attr.state_enabled },
          { android.R.attr.state_focused },
          { android.R.attr.state_activated },
          { android.R.attr.state_pressed },
          { android.R.attr.state_checked },
          { android.R.attr.state_selected },
          { 0 },
        }, new int[] {
          mDisabledColor,
          commentColor,
          commentColor,
          commentColor,
          commentColor,
          commentColor,
          accentColor,
        });

        return new TintingDrawable(drawable, colorStateList);
    }

    /**
     * Only these ids are intercepted; every other drawable takes the default lookup.
     */
    private boolean shouldInterceptDrawable(int id) {
        return (id == R.drawable.contextual_actionbar_background || id == R.drawable.ic_menu_more_overflow || id == R.drawable.dummy_separator_line_callback
                || id == R.drawable.edittext_activated_mtrl_alpha || id == R.drawable.edittext_default_mtrl_alpha
                || id == R.drawable.abc_btn_check_to_on_mtrl_000 || id == R.drawable.abc_btn_check_to_on_mtrl_015);
    }

    @Override
    public int getColor(int id, Theme theme) {
        // An override replaces the color; otherwise super is called with a null theme, so the
        // caller's theme is not used.
        Integer color = ThemePreferences.getColor(context, null, id);
        if (color != null) {
            return color;
        }

        return super.getColor(id, null);
    }

    @Override
    public ColorStateList getColorStateList(int id, Theme theme) {
        // An override becomes a single-color state list, which drops any per-state colors the
        // resource defines.
        Integer color = ThemePreferences.getColor(context, null, id);
        if (color != null) {
            return ColorStateList.valueOf(color);
        }

        return super.getColorStateList(id, null);
    }

    @Override
    @TargetApi(21)
    public Drawable getDrawable(int id, Theme theme) {
        if (shouldInterceptDrawable(id)) {
            return getInterceptedDrawable(id);
        }

        return super.getDrawable(id, theme);
    }

    @Override
    @TargetApi(15)
    public Drawable getDrawableForDensity(int id, int density) {
        if (shouldInterceptDrawable(id)) {
            return getInterceptedDrawable(id);
        }

        return super.getDrawableForDensity(id, density);
    }

    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        TypedArray typedArray = super.obtainAttributes(set, attrs);

        // Handles a two-entry request whose first attribute is android:color. If it references a
        // resource that has an override, element 1 of TypedArray's private data array, which the
        // code treats as that first attribute's value, is overwritten. Any failure leaves the
        // array unchanged.
        if (attrs.length == 2 && attrs[0] == android.R.attr.color) {
            int color = typedArray.getResourceId(0, 0);
            if (color != 0) {
                Integer colorValue = ThemePreferences.getColor(context, null, color);
                if (colorValue != null) {
                    try {
                        Field dataField = TypedArray.class.getDeclaredField("mData");
                        dataField.setAccessible(true);
                        int[] data = (int[]) dataField.get(typedArray);
                        data[1] = colorValue;
                    }
                    catch (Exception e) {
                    }
                }
            }
        }

        return typedArray;
    }
    @Override
    public int getColor(int id) {
        Integer color = ThemePreferences.getColor(context, null, id);
        if (color != null) {
            return color;
        }

        return super.getColor(id);
    }

    @Override
    public ColorStateList getColorStateList(int id) {
        Integer color = ThemePreferences.getColor(context, null, id);
        if (color != null) {
            return ColorStateList.valueOf(color);
        }

        return super.getColorStateList(id);
    }

    @Override
    public Drawable getDrawable(int id) {
        if (shouldInterceptDrawable(id)) {
            return getInterceptedDrawable(id);
        }

        return super.getDrawable(id);
    }


    @Override
    @TargetApi(21)
    public Drawable getDrawableForDensity(int id, int density, Theme theme) {
        if (shouldInterceptDrawable(id)) {
            return getInterceptedDrawable(id);
        }

        return super.getDrawableForDensity(id, density, theme);
    }
}
