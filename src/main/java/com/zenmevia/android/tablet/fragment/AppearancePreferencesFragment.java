/*
 * Shows the appearance preferences, puts the current theme's name into the theme entry's summary,
 * and opens the theme activity through ThemingHelper when that entry is clicked.
 */
package com.zenmevia.android.tablet.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.theming.ThemingHelper;
import com.zenmevia.android.theme.ThemePreferences;

public class AppearancePreferencesFragment extends PreferenceFragment {

    private Preference theme;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_appearance);
        
        theme = findPreference("theme");
        // findPreference returns null when the XML lacks the key; the check guards setSummary, and
        // a null field then matches no click.
        if (theme != null) {
            theme.setSummary(ThemePreferences.getName(getActivity()));
        }
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.equals(theme)) {
            ThemingHelper.startThemeActivity(getActivity());
        }
        
        return false;
    }
}
