/*
 * Base tablet activity whose style is the tablet dark style when the stored parent theme is "1"
 * and the light one otherwise, combined with the selected font by ThemeUtil.
 */
package com.zenmevia.android.tablet.theming;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.activity.ThemedActivity;
import com.zenmevia.android.theme.util.ThemeUtil;

public class ThemedTabletActivity extends ThemedActivity {

	@Override
	public int getThemeResId(int selectedThemeId) {
		int currentTheme = "1".equals(ThemePreferences.getParentTheme(this)) ? R.style.MysmsTabletDark : R.style.MysmsTablet;
		
		return ThemeUtil.getFontThemeResId(selectedThemeId, currentTheme);
	}
}
