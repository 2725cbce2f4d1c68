/*
 * Theme selection screen for tablets that resolves its style like the other tablet activities and
 * opens the customization screen when a theme's edit action is used.
 */
package com.zenmevia.android.tablet.theming;

import android.content.Intent;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.theme.MysmsTheme;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.activity.SelectThemeActivity;
import com.zenmevia.android.theme.util.ThemeUtil;

public class SelectTabletThemeActivity extends SelectThemeActivity {
	
	@Override
	public int getThemeResId(int selectedThemeId) {
		int currentTheme = ("1".equals(ThemePreferences.getParentTheme(this)) ? R.style.MysmsTabletDark : R.style.MysmsTablet);
		
		return ThemeUtil.getFontThemeResId(selectedThemeId, currentTheme); 
	}
	
	@Override
	protected void onThemeEditClick(MysmsTheme theme) {
		Intent intent = new Intent(this, CustomizeTabletThemeActivity.class);
		// The id is passed under the key "selected_theme_id" so the customization screen can tell
		// which theme to edit.
		intent.putExtra("selected_theme_id", theme.getId());
		startActivity(intent);
	}

}
