/*
 * Vibration settings screen whose fragment inflates the vibration preferences. When the call log
 * feature is disabled in the app preferences, it removes the incoming-call and missed-call
 * vibration entries.
 */
package com.zenmevia.android.tablet.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.theming.ThemedTabletPreferenceActivity;

public class VibrationPreferencesActivity extends ThemedTabletPreferenceActivity
{
	public static class VibrationPreferenceFragment extends PreferenceFragment
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.vibration_preferences);

			if (!App.getPreferences().isCallLogEnabled())
			{
				getPreferenceScreen().removePreference(findPreference("incoming_call_notification_vibrate"));
				getPreferenceScreen().removePreference(findPreference("missed_call_notification_vibrate"));
			}
		}
	}

	/**
	 * Supplies the fragment that the themed base activity displays.
	 */
	@Override
	protected PreferenceFragment retrievePreferenceFragment()
	{
		return new VibrationPreferenceFragment();
	}
}
