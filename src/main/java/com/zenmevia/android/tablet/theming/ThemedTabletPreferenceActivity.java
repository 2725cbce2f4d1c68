/*
 * Abstract preference-screen base for tablets that picks the dark style when the stored parent
 * theme is "1" and the light style otherwise, then applies the selected font.
 */
package com.zenmevia.android.tablet.theming;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.activity.ThemedPreferenceActivity;
import com.zenmevia.android.theme.util.ThemeUtil;

public abstract class ThemedTabletPreferenceActivity extends ThemedPreferenceActivity {
	
	@Override
	public int getThemeResId(int selectedThemeId) {
		int currentTheme = ("1".equals(ThemePreferences.getParentTheme(this)) ? R.style.MysmsTabletDark : R.style.MysmsTablet);
		
		return ThemeUtil.getFontThemeResId(selectedThemeId, currentTheme); 
	}

}
