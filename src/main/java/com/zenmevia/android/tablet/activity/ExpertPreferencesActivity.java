/*
 * Shows the expert settings screen. The nested fragment loads expert_preferences.xml and keeps the
 * debug-log checkbox and the send-log entry. Tapping send shares the log with support info, and
 * the subject is marked when a subscription is active. On stop, the checkbox state is applied to
 * logging.
 */
package com.zenmevia.android.tablet.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.theming.ThemedTabletPreferenceActivity;
import com.zenmevia.android.tablet.util.SubscriptionUtil;
import com.zenmevia.android.tablet.util.SupportUtil;

public class ExpertPreferencesActivity extends ThemedTabletPreferenceActivity
{
  @Override
  protected PreferenceFragment retrievePreferenceFragment()
  {
    return new ExpertPreferenceFragment();
  }

  public static class ExpertPreferenceFragment extends PreferenceFragment
  {
    private CheckBoxPreference enableDebugLog;
    private Preference sendDebugLog;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      
      addPreferencesFromResource(R.xml.expert_preferences);

      enableDebugLog = (CheckBoxPreference) findPreference("debug_log_enabled"); 

      sendDebugLog = findPreference("send_debug_log");
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
      // Only the send-log entry is handled here; it returns true to consume the click. Every other
      // preference returns false.
      if (preference.equals(sendDebugLog)) {
        String subject = "mysms debug log";
        if (SubscriptionUtil.getInstance().isSubscriptionActive()) {
          subject += " - Premium";
        }
        at.pansy.android.logging.helper.LoggingHelper.shareLog(getActivity(), 
            getString(R.string.send_debug_log_mail_address), subject, SupportUtil.getSupportInfoText(getActivity()));
        return true;
      }
     
      return false;
    }

    @Override
    public void onStop()
    {
      super.onStop();
      
      // The logging setting is applied when the screen stops, not on each toggle, so the last
      // checkbox state wins.
      App.configureLog(enableDebugLog.isChecked());
    }
  }
}
