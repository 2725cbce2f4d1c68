/*
 * Builds the About preference screen from an XML resource and routes clicks on three of its
 * entries: the about entry opens an AboutDialog, the help entry goes through SupportUtil, and the
 * expert entry starts ExpertPreferencesActivity.
 */
package com.zenmevia.android.tablet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.activity.ExpertPreferencesActivity;
import com.zenmevia.android.tablet.dialog.AboutDialog;
import com.zenmevia.android.tablet.util.SupportUtil;

public class AboutPreferencesFragment extends PreferenceFragment {

    private Preference about;
    private Preference help;
    private Preference expertSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_about);
        
        // These keys must match the ones in preferences_about; a key that is not found leaves its
        // field null, so that entry never matches a click.
        about = findPreference("about");
        help = findPreference("help");
        
        expertSettings = findPreference("expert_settings");
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.equals(about)) {
            new AboutDialog().show(getActivity());
        } else if (preference.equals(help)) {
            SupportUtil.openHelp(getActivity());
        } else if (preference.equals(expertSettings)) {
            startActivity(new Intent(getActivity(), ExpertPreferencesActivity.class));
        }
        
        // Returning false reports the click as not consumed, so the framework's default handling
        // still runs after the action above.
        return false;
    }
}
