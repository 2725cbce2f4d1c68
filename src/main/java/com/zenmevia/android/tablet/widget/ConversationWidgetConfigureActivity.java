/*
 * Configuration screen for one widget instance. It stores the theme choice in that instance's own
 * preference file and keeps the summary showing the chosen entry. On OK, it broadcasts a
 * per-widget update limited to this package so the provider redraws the instance, then returns
 * RESULT_OK.
 */
package com.zenmevia.android.tablet.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import com.zenmevia.android.lib.tablet.R;

@TargetApi(11)
public class ConversationWidgetConfigureActivity extends PreferenceActivity implements View.OnClickListener, Preference.OnPreferenceChangeListener
{
  private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
  
  private ListPreference theme = null;
  
  private View ok = null;
  
  @Override
  public void onClick(final View v)
  {
    if(v.equals(ok))
    {
      // update widget
      final Intent configurationChangedIntent = new Intent("com.zenmevia.android.tablet.CONVERSATION_WIDGET_UPDATED");
      configurationChangedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      configurationChangedIntent.setPackage(getPackageName());
      sendBroadcast(configurationChangedIntent);
      
      // The launching intent carries EXTRA_APPWIDGET_ID, which is what the host expects back in
      // the result.
      final Intent resultValue = getIntent();
      setResult(RESULT_OK, resultValue);
      finish();
    }
  }
  
  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.widget_preference_activity);
    
    this.ok = findViewById(R.id.ok);
    this.ok.setOnClickListener(this);
    
    widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    
    // The name and mode must be set before addPreferencesFromResource so that the theme preference
    // reads and writes the per-widget file that getTheme later reads.
    PreferenceManager manager = getPreferenceManager();
    manager.setSharedPreferencesMode(MODE_PRIVATE);
    manager.setSharedPreferencesName(ConversationWidgetPreferences.getPreferenceName(widgetId));
    
    addPreferencesFromResource(R.xml.conversation_widget_preferences);
   
    this.theme = (ListPreference) findPreference("theme");
    this.theme.setSummary(this.theme.getEntry());
    this.theme.setOnPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceChange(final Preference preference, final Object newValue)
  {
    if(preference.equals(this.theme) && newValue instanceof String)
    {
      // Setting the value here makes getEntry reflect the new choice for the summary; returning
      // true lets the change be stored.
      this.theme.setValue((String) newValue);
      this.theme.setSummary(this.theme.getEntry());
    }
    
    return true;
  }
}
