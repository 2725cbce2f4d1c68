package com.zenmevia.android.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the active theme: its id, parent, name and colors, plus the theme booleans the user can
 * switch. Colors are kept per color resource id, so CustomResources can ask for any id. The font
 * size lives in the default preferences under "font_size", the key of the appearance screen's list
 * preference, so a change made there is what ThemedActivity.reloadFontSize sees.
 */
public class ThemePreferences {

    private static final String PREFERENCES_NAME = "theme_preferences";

    private static final String KEY_ACTIVE_THEME = "active_theme";
    private static final String KEY_PARENT_THEME = "parent_theme";
    private static final String KEY_NAME = "name";
    private static final String KEY_COLOR_PREFIX = "color_";
    private static final String KEY_FONT_SIZE = "font_size";

    /**
     * Every color lookup of a themed activity passes through getColor, so the stored colors are
     * read once into this map. Any write through this class drops it. Keys are the full
     * preference keys.
     */
    private static Map<String, Integer> colorCache;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A non-null themeKey names a separate set of values; null is the active theme's set.
     */
    private static String key(String themeKey, String key) {
        return themeKey == null ? key : themeKey + "." + key;
    }

    private static String colorKey(String themeKey, int colorResId) {
        return key(themeKey, KEY_COLOR_PREFIX + colorResId);
    }

    private static synchronized void invalidateCache() {
        colorCache = null;
    }

    /**
     * "0", the default theme, until another theme is activated.
     */
    public static String getActiveTheme(Context context) {
        return getPreferences(context).getString(KEY_ACTIVE_THEME, "0");
    }

    /**
     * "1" is the dark parent style, anything else the light one.
     */
    public static String getParentTheme(Context context) {
        return getPreferences(context).getString(KEY_PARENT_THEME, "0");
    }

    /**
     * Display name of the active theme, null until a theme has been activated.
     */
    public static String getName(Context context) {
        return getPreferences(context).getString(KEY_NAME, null);
    }

    /**
     * The stored color for that color resource, or null when none is stored and the resource
     * value applies. It never asks the context's resources, because for a themed activity those
     * are the CustomResources that call this method.
     */
    public static Integer getColor(Context context, String themeKey, int colorResId) {
        Map<String, Integer> colors;

        synchronized (ThemePreferences.class) {
            if (colorCache == null) {
                colorCache = new HashMap<String, Integer>();

                for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
                    if (entry.getKey().contains(KEY_COLOR_PREFIX) && entry.getValue() instanceof Integer) {
                        colorCache.put(entry.getKey(), (Integer) entry.getValue());
                    }
                }
            }
            colors = colorCache;
        }

        return colors.get(colorKey(themeKey, colorResId));
    }

    /**
     * A null color removes the stored one, so the resource value applies again.
     */
    public static void setColor(Context context, String themeKey, int colorResId, Integer color) {
        SharedPreferences.Editor editor = getPreferences(context).edit();

        if (color == null) {
            editor.remove(colorKey(themeKey, colorResId));
        }
        else {
            editor.putInt(colorKey(themeKey, colorResId), color);
        }

        editor.commit();
        invalidateCache();
    }

    /**
     * Makes a theme the active one: id, parent and name are stored and its colors replace all
     * colors stored before. Theme booleans are left as they are.
     */
    public static void setTheme(Context context, String themeKey, String id, String parentId, String name, Map<Integer, Integer> colors) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        String colorPrefix = key(themeKey, KEY_COLOR_PREFIX);

        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(colorPrefix)) {
                editor.remove(key);
            }
        }

        editor.putString(key(themeKey, KEY_ACTIVE_THEME), id);
        editor.putString(key(themeKey, KEY_PARENT_THEME), parentId);
        editor.putString(key(themeKey, KEY_NAME), name);

        for (Map.Entry<Integer, Integer> color : colors.entrySet()) {
            editor.putInt(colorKey(themeKey, color.getKey()), color.getValue());
        }

        editor.commit();
        invalidateCache();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * -1 means no font size has been stored yet. The value is kept as a string, the way the
     * appearance screen's list preference stores it.
     */
    public static int getFontSize(Context context) {
        String fontSize = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FONT_SIZE, null);

        if (fontSize == null) {
            return -1;
        }

        try {
            return Integer.parseInt(fontSize);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void setFontSize(Context context, int fontSize) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_FONT_SIZE, String.valueOf(fontSize)).commit();
    }

    /**
     * Clears everything stored for the theme, colors and booleans included, so the resource values
     * and the callers' defaults apply again. The font size is not a theme value and stays.
     */
    public static void resetThemePreferences(Context context, String themeKey) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        if (themeKey == null) {
            for (String key : preferences.getAll().keySet()) {
                if (key.indexOf('.') < 0) {
                    editor.remove(key);
                }
            }
        }
        else {
            for (String key : preferences.getAll().keySet()) {
                if (key.startsWith(themeKey + ".")) {
                    editor.remove(key);
                }
            }
        }

        editor.commit();
        invalidateCache();
    }
}
