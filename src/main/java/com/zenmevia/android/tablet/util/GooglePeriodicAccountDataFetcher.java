/*
 * The next allowed fetch time lives in Preferences. fetchDataIfNecessary starts a fetch only after
 * that time has passed, forceNextCheck resets it to 0, and setNextCheckTime pushes it one interval
 * ahead after each fetch. The fetch obtains an OAuth token for the stored account name with the
 * profile and email scopes, then loads the profile data off the main thread.
 */
package com.zenmevia.android.tablet.util;

import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.theme.util.GoogleProfileInfoUtil;

/**
 * This class handles the periodic check for changes to the
 * google account.
 * It will retrieve it if needed and pass it to the given callback.
 */
public class GooglePeriodicAccountDataFetcher {
  /**
   * Turns the number of days from a resource into milliseconds; 7 days gives 604,800,000.
   */
  private static final long FETCH_INTERVAL =  (
      App.getContext().getResources().getInteger(R.integer.google_account_fetcher_wait_days)
      * 24 * 60 * 60 * 1000);

  public static void fetchDataIfNecessary(OnDataFetchedCallback callback) {
    long nextCheckTime = App.getPreferences().getGoogleAccountNextFetchDataTime();
    if (System.currentTimeMillis() > nextCheckTime) {
      GooglePeriodicAccountDataFetcher periodicDataFetcher = new GooglePeriodicAccountDataFetcher();
      periodicDataFetcher.handleFetch(callback);
    }
  }

  public static void forceNextCheck() {
    Preferences prefs = App.getPreferences();
    prefs.setGoogleAccountNextFetchDataTime(0L);
  }

  public static void setNextCheckTime() {
    Preferences prefs = App.getPreferences();
    long nextCheckTime = prefs.getGoogleAccountNextFetchDataTime();

    if (System.currentTimeMillis() > nextCheckTime) {
      // The time only moves once the stored one has passed. An interval of 0 or less stores 0, so
      // every later call fetches again.
      nextCheckTime = FETCH_INTERVAL > 0 ? System.currentTimeMillis() + FETCH_INTERVAL : 0L;
      prefs.setGoogleAccountNextFetchDataTime(nextCheckTime);
    }
  }

  protected void handleFetch(final OnDataFetchedCallback callback) {
    AsyncTask<Void, Void, GoogleProfileInfoUtil.ProfileInfo> task = new AsyncTask<Void, Void, GoogleProfileInfoUtil.ProfileInfo>() {
      @Override
      protected GoogleProfileInfoUtil.ProfileInfo doInBackground(Void... voids) {
        try {
          String token = GoogleAuthUtil.getToken(App.getContext(), App.getPreferences().getGoogleAccountName(),
              "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
          GoogleProfileInfoUtil.ProfileInfo profileInfo = GoogleProfileInfoUtil.getInfo(token);
          if (profileInfo == null) App.debug("on periodic fetch: profile is null");

          return profileInfo;
        }
        catch (Exception e) {
          App.error("on periodic fetch: failed to retrieve profile data", e);
        }
        return null;
      }

      @Override
      protected void onPostExecute(GoogleProfileInfoUtil.ProfileInfo profileInfo) {
        super.onPostExecute(profileInfo);

        // Runs whether or not the fetch succeeded, so a failed fetch also waits a full interval
        // before the next attempt.
        setNextCheckTime();

        // A null profile, whether from an exception or an empty result, skips the callback
        // entirely.
        if (callback != null && profileInfo != null) {
          callback.onPeriodicGoogleDataRefresh(profileInfo.getEmail(), profileInfo.getDisplayName(), profileInfo.getImageUrl());
        }
      }
    };
    task.execute();
  }

  public interface OnDataFetchedCallback {
    void onPeriodicGoogleDataRefresh(String email, String displayName, String imageUrl);
  }
}
