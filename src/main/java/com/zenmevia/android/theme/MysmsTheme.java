package com.zenmevia.android.theme;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * One entry of the theme list. A theme names its parent style ("1" dark, anything else light) and
 * the colors it sets; every color it does not set keeps its resource value.
 */
public class MysmsTheme {

    private String id;
    private String name;
    private String parentId;
    private Map<Integer, Integer> colors;

    public MysmsTheme(String id, String name, String parentId, Map<Integer, Integer> colors) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.colors = colors;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The theme's own color, or else the resource value. The application's resources are asked,
     * because an activity's resources already carry the active theme's colors.
     */
    private int getColor(Context context, int colorResId) {
        Integer color = colors.get(colorResId);
        if (color != null) {
            return color;
        }

        return context.getApplicationContext().getResources().getColor(colorResId);
    }

    public int getActionBarTitleColor(Context context) {
        return getColor(context, R.color.actionbar_title_color);
    }

    public int getActionBarBackgroundColor(Context context) {
        return getColor(context, R.color.actionbar_background_color);
    }

    public int getWindowBackgroundColor(Context context) {
        return getColor(context, R.color.window_background_color);
    }

    public int getSecondaryColor(Context context) {
        return getColor(context, R.color.secondary_color);
    }

    /**
     * Stores this theme as the active one, replacing the colors of the theme before, and tells
     * the open themed screens through the theme-updated broadcast.
     */
    public void activateTheme(Context context) {
        ThemePreferences.setTheme(context, null, id, parentId, name, colors);

        Intent intent = new Intent("com.zenmevia.android.lib.INTENT_THEME_UPDATED");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
