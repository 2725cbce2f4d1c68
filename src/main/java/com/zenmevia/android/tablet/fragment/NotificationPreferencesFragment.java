/*
 * Builds the notification settings screen from an XML resource and adapts it to the platform
 * version. From Android O on, only a link to the system notification settings for this app is
 * wired. Before O, separate sound, LED and vibration entries open their own activities, and
 * entries the device or setup cannot use are removed. Clicks are matched against the stored
 * Preference fields; fields not looked up for the running version stay null and never match.
 */
package com.zenmevia.android.tablet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.activity.LedPreferencesActivity;
import com.zenmevia.android.tablet.activity.RingtonePreferencesActivity;
import com.zenmevia.android.tablet.activity.VibrationPreferencesActivity;
import com.zenmevia.android.tablet.util.Preferences;

public class NotificationPreferencesFragment extends PreferenceFragment
{
    private Preference settings;
    private Preference sound;
    private Preference led;
    private Preference vibration;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_notification);

        Preferences preferences = App.getPreferences();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            settings = findPreference("notification_settings");
        }
        else
        {
            sound = findPreference("sound_preferences");
            led = findPreference("led_preferences");
            vibration = findPreference("vibration_preferences");

            // Call notification popup entries are hidden when the call log is disabled.
            if (!preferences.isCallLogEnabled())
            {
                getPreferenceScreen().removePreference(findPreference("call_notification_popup"));
                getPreferenceScreen().removePreference(findPreference("call_notification_popup_locked"));
            }

            Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Without a vibrator the vibration entry is removed, so its field stays set but can no
            // longer be clicked.
            if (!vibrator.hasVibrator())
            {
                getPreferenceScreen().removePreference(vibration);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference preference)
    {
        // Only on O and later is settings non-null. Before O it is null, equals never matches, and
        // the branches below decide.
        if (preference.equals(settings))
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Opens the system notification screen for this package.
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                startActivity(intent);
            }
        }
        else if (preference.equals(sound))
        {
            startActivity(new Intent(getActivity(), RingtonePreferencesActivity.class));
        }
        else if (preference.equals(led))
        {
            startActivity(new Intent(getActivity(), LedPreferencesActivity.class));
        }
        else if (preference.equals(vibration))
        {
            startActivity(new Intent(getActivity(), VibrationPreferencesActivity.class));
        }
        // Returning false leaves default handling of the click to the framework.
        return false;
    }
}
