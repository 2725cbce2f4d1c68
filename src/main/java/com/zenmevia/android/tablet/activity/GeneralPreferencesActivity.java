/*
 * Hosts any preference fragment by class name. startPreferences puts the fragment class name and a
 * title resource into the intent. retrievePreferenceFragment builds the fragment by reflection,
 * and onStart sets the title.
 */
package com.zenmevia.android.tablet.activity;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.theming.ThemedTabletPreferenceActivity;

public class GeneralPreferencesActivity extends ThemedTabletPreferenceActivity
{
  public static void startPreferences(Context context, Class<? extends PreferenceFragment> cls, int titleId) {
    Intent intent = new Intent(context, GeneralPreferencesActivity.class);
    intent.putExtra("class_name", cls.getName());
    intent.putExtra("title_resource", titleId);
    
    context.startActivity(intent);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    
    Intent intent = getIntent();
    int titleId = intent.getIntExtra("title_resource", 0);
    // 0 is the default when the title extra is missing, so the action bar title is set only for a
    // positive resource id.
    if (titleId > 0) {
      getSupportActionBar().setTitle(getString(titleId));
    }
  }
  
  @Override
  protected PreferenceFragment retrievePreferenceFragment()
  {
    String cls = getIntent().getStringExtra("class_name");
    
    Object o;
    try {
      // Uses the no-argument constructor of the named class. A missing name, an unknown class or a
      // class that is not a PreferenceFragment all end in the catch block.
      o = Class.forName(cls).newInstance();
      if (o instanceof PreferenceFragment) {
        return (PreferenceFragment) o;
      } else {
        throw new Exception(String.format("fragment is not an instance of PreferenceFragment, but %s", o.getClass().getName()));
      }
    } catch (Exception e) {
      // The failure is logged and null is returned in place of a fragment.
      App.error("fragment for preference could not be instantiated", e);
      return null;
    }
  }
}
