/*
 * Small static helpers: one reports whether the stored parent theme is the dark one ("1"), the
 * other opens the tablet theme selection screen.
 */
package com.zenmevia.android.tablet.theming;

import android.content.Context;
import android.content.Intent;

import com.zenmevia.android.theme.ThemePreferences;

public class ThemingHelper {
	
	public static boolean isUsingDarkTheme(Context context)
    {
        // Any stored value other than "1", null included, counts as the light theme.
        return "1".equals(ThemePreferences.getParentTheme(context));
    }
	
	public static void startThemeActivity(Context context) {
		Intent intent = new Intent(context, SelectTabletThemeActivity.class);
		context.startActivity(intent);
	}
}
