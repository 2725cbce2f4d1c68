/*
 * Static accessors for each widget's settings, kept in a private SharedPreferences file named
 * after the widget id and opened through the application context on every call. MessageWidget
 * reads them on each refresh and writes back the shown and highest message ids, while the
 * configuration screen binds its preference screen to the same file and writes the chosen content.
 */
package com.zenmevia.android.tablet.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zenmevia.android.tablet.App;

public class MessageWidgetPreferences {

  public static String getContent(int appWidgetId) {
    SharedPreferences prefs = getPreferences(appWidgetId);
    return prefs.getString("content", null);
  }

  public static long getCurrentId(int appWidgetId) {
    SharedPreferences prefs = getPreferences(appWidgetId);
    // -1 when unset, meaning no message has been shown on this widget yet.
    return prefs.getLong("current_id", -1);
  }

  public static long getMaxId(int appWidgetId) {
    SharedPreferences prefs = getPreferences(appWidgetId);
    return prefs.getLong("max_id", -1);
  }
  
  /**
   * The configuration activity binds to this exact name, e.g. widget 12 uses message_widget_12.
   */
  static public String getPreferenceName(int appWidgetId) {
    return "message_widget_" + appWidgetId;
  }
  
  static private SharedPreferences getPreferences(int appWidgetId) {
    return App.getContext().getSharedPreferences(getPreferenceName(appWidgetId), Context.MODE_PRIVATE);
  }

  /**
   * The theme is stored as a string by the list preference. A missing or non-numeric value makes
   * parseInt throw, and the catch falls back to 0, the layout's default look.
   */
  public static int getTheme(int appWidgetId) {
    try {
      SharedPreferences prefs = getPreferences(appWidgetId);
      return Integer.parseInt(prefs.getString("theme", null));
    }
    catch (Exception e) {
    }

    return 0;
  }

  public static boolean getUnreadOnly(int appWidgetId) {
    SharedPreferences prefs = getPreferences(appWidgetId);
    // Defaults to true, so a widget with no stored choice shows unread messages only.
    return prefs.getBoolean("unreadOnly", true);
  }

  public static void setContent(int appWidgetId, String content) {
    SharedPreferences prefs = getPreferences(appWidgetId);
    Editor editor = prefs.edit();
    editor.putString("content", content);
    // commit writes synchronously, so the next read sees the new value; a null content is how the
    // all-conversations choice is stored.
    editor.commit();
  }

  public static void setCurrentId(int appWidgetId, long value) {
    SharedPreferences prefs = getPreferences(appWidgetId);
    Editor editor = prefs.edit();
    editor.putLong("current_id", value);
    editor.commit();
  }

  public static void setMaxId(int appWidgetId, long value) {
    SharedPreferences prefs = getPreferences(appWidgetId);
    Editor editor = prefs.edit();
    editor.putLong("max_id", value);
    editor.commit();
  }
}
