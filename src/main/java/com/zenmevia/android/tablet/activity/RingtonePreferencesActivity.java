/*
 * Shows the chosen notification sound for messages, group messages, incoming calls and missed
 * calls as each preference's summary. onCreate finds the four sound preferences by key, fills
 * their summaries from the stored values and registers the fragment as change listener.
 * onPreferenceChange then rewrites a summary from the newly picked value. When the call log is
 * disabled, the two call entries are removed and get no listener.
 */
package com.zenmevia.android.tablet.activity;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.theming.ThemedTabletPreferenceActivity;
import com.zenmevia.android.tablet.util.Preferences;

public class RingtonePreferencesActivity extends ThemedTabletPreferenceActivity {

    @Override
    protected PreferenceFragment retrievePreferenceFragment() {
        return new RingtonePreferenceFragment();
    }
    
    public static class RingtonePreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        private Preferences prefs;

        private Preference messageSound;
        private Preference groupMessageSound;
        private Preference incomingCallSound;
        private Preference missedCallSound;

        /**
         * An empty or null string gives the silent text, as does a URI for which RingtoneManager
         * finds no ringtone. Otherwise the summary is that ringtone's title.
         */
        private void setRingtoneSummary(Preference preference, String ringtone) {
            Uri ringtoneUri = TextUtils.isEmpty(ringtone) ? null : Uri.parse(ringtone);
            Ringtone ring = ringtoneUri != null ? RingtoneManager.getRingtone(getActivity(), ringtoneUri) : null;
            preference.setSummary(ring != null ? ring.getTitle(getActivity()) : getString(R.string.preference_notification_sound_silent_text));
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            addPreferencesFromResource(R.xml.ringtone_preferences);
            this.prefs = App.getPreferences();
            
            messageSound = findPreference("notification_sound");
            groupMessageSound = findPreference("group_notification_sound");
            incomingCallSound = findPreference("incoming_call_notification_sound");
            missedCallSound = findPreference("missed_call_notification_sound");
            
            messageSound.setOnPreferenceChangeListener(this);
            groupMessageSound.setOnPreferenceChangeListener(this);
            
            setRingtoneSummary(messageSound, prefs.getNotificationSound());
            setRingtoneSummary(groupMessageSound, prefs.getGroupNotificationSound());
            
            // Listeners for the call sounds are attached only here, so removed entries never
            // report changes.
            if (prefs.isCallLogEnabled()) {
                incomingCallSound.setOnPreferenceChangeListener(this);
                missedCallSound.setOnPreferenceChangeListener(this);
                
                setRingtoneSummary(incomingCallSound, prefs.getIncomingCallNotificationSound());
                setRingtoneSummary(missedCallSound, prefs.getMissedCallNotificationSound());
            }
            else {
                getPreferenceScreen().removePreference(incomingCallSound);                
                getPreferenceScreen().removePreference(missedCallSound);                
            }
        }

        /**
         * The summary is built from newValue because the new value is not yet stored when this
         * runs. Returning true lets the change be saved, and false is returned for any preference
         * other than the four.
         */
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference.equals(messageSound)) {
                setRingtoneSummary(messageSound, (String) newValue);
            }
            else if (preference.equals(groupMessageSound)) {
                setRingtoneSummary(groupMessageSound, (String) newValue);
            }
            else if (preference.equals(incomingCallSound)) {
                setRingtoneSummary(incomingCallSound, (String) newValue);
            }
            else if (preference.equals(missedCallSound)) {
                setRingtoneSummary(missedCallSound, (String) newValue);
            }
            else {
                return false;
            }
            
            return true;
        }
        
    }

}
