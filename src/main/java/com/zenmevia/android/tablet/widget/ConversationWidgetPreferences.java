/*
 * Maps a widget id to its own private preference file and reads the theme stored there; for
 * example, id 12 uses "conversation_widget_12".
 */
package com.zenmevia.android.tablet.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenmevia.android.tablet.App;

public class ConversationWidgetPreferences
{
  public static String getPreferenceName(final int appWidgetId)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("conversation_widget");
    sb.append("_");
    sb.append(appWidgetId);
    return sb.toString();
  }
  
  private static SharedPreferences getPreferences(final int appWidgetId)
  {
    return App.getContext().getSharedPreferences(getPreferenceName(appWidgetId), Context.MODE_PRIVATE);
  }

  public static int getTheme(final int appWidgetId)
  {
    try
    {
      // A missing key gives null and parseInt throws, so an unset or non-numeric theme returns 0,
      // the light theme.
      return Integer.parseInt(getPreferences(appWidgetId).getString("theme", null));
    }
    catch(Exception e)
    {
      return 0;
    }
  }
}
