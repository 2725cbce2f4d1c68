/*
 * Typed getters and setters over the app's default SharedPreferences, covering login credentials,
 * push registration, notification sound, LED and vibration settings, sync timestamps, subscription
 * data and UI choices. Each getter supplies its own default when its key is absent, and two
 * defaults come from app resources via the stored Context. Each setter opens an editor, writes one
 * or a few keys and calls commit, which writes synchronously and whose success result is ignored.
 * Keys are string literals repeated in getter and setter, so both must change together.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.view.EmojiKeyboardView;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Preferences {

	private SharedPreferences preferences;
	/**
	 * Kept only to read the resource-based defaults in isDebug and showAvatarsInPortraitMode.
	 */
	private Context context;
	
	@Inject
	public Preferences(Context context) {
		// Every accessor reads and writes through this one instance, so each getter sees the
		// latest committed value.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
	}

	public String getAuthToken() {
		// Null when no token is stored, or after setAuthToken(null) removes it.
		return preferences.getString("auth_token", null);
	}

	public long getAuthTokenCreated() {
		// Milliseconds since the epoch, written by setAuthToken. It is 0 when unset or when the
		// token was cleared.
		return preferences.getLong("auth_token_created", 0L);
	}

	public String getC2dmId() {
		return preferences.getString("c2dm_registration_id", null);
	}

	public int getDeviceId() {
		// -1 means no device id has been stored.
		return preferences.getInt("user_device_id", -1);
	}

	public int getFontSize() {
		// Stored as a string and parsed here, with default "1". A non-numeric stored value throws
		// NumberFormatException.
		return Integer.parseInt(preferences.getString("font_size", "1"));
	}

  public String getGoogleAccountImageUrl() {
    return preferences.getString("google_account_image_url", null);
  }

  public String getGoogleAccountName() {
    return preferences.getString("google_account_name", null);
  }

  public long getGoogleAccountNextFetchDataTime() {
    return preferences.getLong("google_account_next_fetch_time", 0L);
  }

  public String getGoogleAccountPersonRealname() {
    return preferences.getString("google_account_person_realname", null);
  }

	public int getGroupNotificationLedColor() {
		// The default is nonzero, so isGroupNotificationLed reports the LED on until a color of 0
		// is stored.
		return preferences.getInt("group_notification_led_color", 0xff00ffff);
	}

	public String getGroupNotificationSound() {
		// Defaults to the system default notification sound URI, returned as a string rather than
		// a Uri.
		return preferences.getString("group_notification_sound", "content://settings/system/notification_sound");
	}

	public int getIncomingCallNotificationLedColor() {
		return preferences.getInt("incoming_call_notification_led_color", 0xff00ffff);
	}

	public String getIncomingCallNotificationSound() {
		return preferences.getString("incoming_call_notification_sound", "content://settings/system/notification_sound");
	}

	public long getLastCallSettingsUpdate() {
		return preferences.getLong("last_call_settings_update", 0);
	}
	
	public long getLastConnectorsUpdate() {
		return preferences.getLong("last_connectors_update", 0);
	}

	public long getLastContactsUpdate() {
		return preferences.getLong("last_contacts_update", 0);
	}
	
	public int getLastEmojiTab() {
		// Defaults to the SMILEY tab id from EmojiKeyboardView.
		return preferences.getInt("last_emoji_tab", EmojiKeyboardView.EmojiTab.SMILEY.tabId);
	}
	
	public long getLastGroupsUpdate() {
		return preferences.getLong("last_groups_update", 0);
	}

	public int getLastVersionCode() {
		return preferences.getInt("last_version_code", 0);
	}

	public int getMaxMmsSize() {
		// 0 when no size has been stored.
		return preferences.getInt("max_mms_size", 0);
	}
	
	public int getMissedCallNotificationLedColor() {
		return preferences.getInt("missed_call_notification_led_color", 0xff00ffff);
	}

	public String getMissedCallNotificationSound() {
		return preferences.getString("missed_call_notification_sound", "content://settings/system/notification_sound");
	}

	public String getMsisdn() {
		return preferences.getString("msisdn", null);
	}

	public int getNotificationLedColor() {
		return preferences.getInt("notification_led_color", 0xff00ffff);
	}

	public String getNotificationSound() {
		return preferences.getString("notification_sound", "content://settings/system/notification_sound");
	}

	public String getPassword() {
		return preferences.getString("password", null);
	}

	public String getRecentlyUsedEmojis() {
		// The empty string, not null, when nothing is stored.
		return preferences.getString("recent_emojis", "");
	}
	
	public long getReviewDialogDisplayTime() {
		return preferences.getLong("review_dialog_display_time", 0);
	}
	
	public long getSubscriptionPeriodEnd() {
		// 0 until setSubscription writes it together with product id, status and update time.
		return preferences.getLong("subscription_period_end", 0);
	}

	public int getSubscriptionProductId() {
		return preferences.getInt("subscription_product_id", 0);
	}

	public int getSubscriptionStatus() {
		// Defaults to 3, not 0, when nothing is stored.
		return preferences.getInt("subscription_status", 3);
	}
	
    public long getSubscriptionUpdated() {
		return preferences.getLong("subscription_updated", 0);
	}

	public int getUnreadCallCount() {
		// The key has an uppercase C. setUnreadCallCount uses the same spelling, and both must
		// stay identical.
		return preferences.getInt("unread_Call_count", 0);
	}

	public boolean hasPurchasedInApp() {
		return preferences.getBoolean("purchased_in_app", false);
	}

    public boolean isCallInitEnabled() {
	    return preferences.getBoolean("call_init_enabled", false);
    }

	public boolean isCallLogEnabled() {
		return preferences.getBoolean("call_log_enabled", false);
	}

	public boolean isCallSoundSetUp() {
		return preferences.getBoolean("call_sound_set_up", false);
	}

  public boolean isDebug() {
    // Without a stored value, the default comes from the R.bool.logcat resource, read on every
    // call.
    return preferences.getBoolean("debug_log_enabled", context.getResources().getBoolean(R.bool.logcat));
  }

	public boolean isFirstLogin() {
		// True until setDidLogin stores false.
		return preferences.getBoolean("first_login", true);
	}

	public boolean isGoogleAccountConnected() {
		return preferences.getBoolean("google_account_connected", false);
	}

	public boolean isGroupNotificationLed() {
		// 0 is the off value. Any other stored color counts as on, and the default color is
		// nonzero.
		return (getGroupNotificationLedColor() != 0);
	}

	public boolean isGroupNotificationVibrate() {
	    return preferences.getBoolean("group_notification_vibrate", true);
	}

	public boolean isIncomingCallNotificationLed() {
		return (getIncomingCallNotificationLedColor() != 0);
	}

	public boolean isIncomingCallNotificationVibrate() {
    // Incoming and missed call vibration default to off, while general and group notifications
    // vibrate by default.
    return preferences.getBoolean("incoming_call_notification_vibrate", false);
  }

	public boolean isMissedCallNotificationLed() {
		return (getMissedCallNotificationLedColor() != 0);
	}

	public boolean isMissedCallNotificationVibrate() {
	    return preferences.getBoolean("missed_call_notification_vibrate", false);
	}
	
	public boolean isNotificationEnabled() {
	    return preferences.getBoolean("notification_enabled", true);
	}

	public boolean isNotificationLed() {
		// Same rule as the other LED checks: a stored 0 turns the LED off.
		return (getNotificationLedColor() != 0);
	}

    public boolean isNotificationSoundInApp() {
        return preferences.getBoolean("notification_sound_when_open", true);
    }

  public boolean isNotificationSoundOnceIfLocked() {
    return preferences.getBoolean("notification_sound_once_if_locked", false);
  }

  public boolean isNotificationSoundWaitForUnlock() {
    return preferences.getBoolean("notification_sound_wait_for_unlock", false);
  }

	public boolean isNotificationVibrate() {
	    return preferences.getBoolean("notification_vibrate", true);
	}

	public boolean isNotificationVibrateInApp() {
	    return preferences.getBoolean("notification_vibrate_when_open", false);
	}

	public boolean isNotificationVibrateOnceIfLocked() {
    return preferences.getBoolean("notification_vibrate_once_if_locked", false);
  }

	public boolean isNotificationVibrateOnlyInVibrateMode() {
	    return preferences.getBoolean("notification_vibrate_only_in_vibrate_mode", true);
	}

  public boolean isNotificationVibrateWaitForUnlock() {
    return preferences.getBoolean("notification_vibrate_wait_for_unlock", false);
  }

	public boolean isPushC2dmIdSuccessful() {
		return preferences.getBoolean("push_c2dm_id_successful", false);
	}

	public boolean navigateThreadsViaVolumeKeys() {
		return preferences.getBoolean("thread_navigation_via_volume_keys", false);
	}

	public void resetC2dmId() {
		Editor editor = preferences.edit();
		// Putting null removes the key, so getC2dmId returns null again. Unlike setC2dmId, this
		// leaves the push-success flag untouched.
		editor.putString("c2dm_registration_id", null);
		editor.commit();
	}

	public void setAuthToken(String authToken) {
		Editor editor = preferences.edit();
		editor.putString("auth_token", authToken);
		// Records the wall-clock time of the new token in the same commit, or 0 when the token is
		// cleared.
		editor.putLong("auth_token_created", (authToken != null) ? System.currentTimeMillis() : 0);
		editor.commit();
	}

	public void setC2dmId(String c2dmId) {
		Editor editor = preferences.edit();
		editor.putString("c2dm_registration_id", c2dmId);
		editor.commit();
		
		// A new id is marked as not yet pushed, in a second commit after the id itself is written.
		setPushC2dmIdSuccessful(false);
	}

    public void setCallInitEnabled(boolean enabled) {
        Editor editor = preferences.edit();
        editor.putBoolean("call_init_enabled", enabled);
        editor.commit();
    }

    public void setCallLogEnabled(boolean enabled) {
        Editor editor = preferences.edit();
        editor.putBoolean("call_log_enabled", enabled);
        editor.commit();
    }

    public void setCallSoundSetUp(boolean callSoundSetUp) {
        Editor editor = preferences.edit();
        editor.putBoolean("call_sound_set_up", callSoundSetUp);
        editor.commit();
    }

    public void setDeviceId(int userDeviceId) {
	    Editor editor = preferences.edit();
        // No range check is made, and a stored -1 reads back as no device id.
        editor.putInt("user_device_id", userDeviceId);
        editor.commit();
    }

	public void setDidLogin() {
		Editor editor = preferences.edit();
		// Nothing here sets the flag back to true, so isFirstLogin stays false from now on.
		editor.putBoolean("first_login", false);
		editor.commit();
	}

	public void setGoogleAccountConnected(boolean connected) {
		Editor editor = preferences.edit();
		editor.putBoolean("google_account_connected", connected);
		editor.commit();
	}

  public void setGoogleAccountImageUrl(String imageUrl) {
    Editor editor = preferences.edit();
    editor.putString("google_account_image_url", imageUrl);
    editor.commit();
  }

  public void setGoogleAccountName(String name) {
    Editor editor = preferences.edit();
    editor.putString("google_account_name", name);
    editor.commit();
  }

  public void setGoogleAccountNextFetchDataTime(long nextFetchTime) {
    Editor editor = preferences.edit();
    editor.putLong("google_account_next_fetch_time", nextFetchTime);
    // Stored as given. The getter returns 0 until this is first called.
    editor.commit();
  }

  public void setGoogleAccountPersonRealname(String name) {
    Editor editor = preferences.edit();
    editor.putString("google_account_person_realname", name);
    editor.commit();
  }

  public void setGroupNotificationLedColor(int ledColor) {
		Editor editor = preferences.edit();
		editor.putInt("group_notification_led_color", ledColor);
		// Storing 0 switches isGroupNotificationLed off.
		editor.commit();
	}

	public void setIncomingCallNotificationLedColor(int ledColor) {
		Editor editor = preferences.edit();
		editor.putInt("incoming_call_notification_led_color", ledColor);
		editor.commit();
	}

	public void setIncomingCallNotificationSound(Uri notificationSound) {
		Editor editor = preferences.edit();
		// Stored as the Uri's string form. A null Uri throws NullPointerException here.
		editor.putString("incoming_call_notification_sound", notificationSound.toString());
		editor.commit();
	}

	public void setLastCallSettingsUpdate(long lastCallSettingsUpdate) {
		Editor editor = preferences.edit();
		editor.putLong("last_call_settings_update", lastCallSettingsUpdate);
		editor.commit();
	}

	public void setLastConnectorsUpdate(long connectorsUpdate) {
		Editor editor = preferences.edit();
		editor.putLong("last_connectors_update", connectorsUpdate);
		editor.commit();
	}

	public void setLastContactsUpdate(long contactsUpdate) {
		Editor editor = preferences.edit();
		editor.putLong("last_contacts_update", contactsUpdate);
		editor.commit();
	}

	public void setLastEmojiTab(int emojiTab) {
		Editor editor = preferences.edit();
		editor.putInt("last_emoji_tab", emojiTab);
		editor.commit();
	}

	public void setLastGroupsUpdate(long groupsUpdate) {
		Editor editor = preferences.edit();
		editor.putLong("last_groups_update", groupsUpdate);
		editor.commit();
	}

	public void setLastVersionCode(int versionCode) {
		Editor editor = preferences.edit();
		editor.putInt("last_version_code", versionCode);
		editor.commit();
	}

	public void setMaxMmsSize(int maxMmsSize) {
		Editor editor = preferences.edit();
		editor.putInt("max_mms_size", maxMmsSize);
		// 0 reads back the same as never set.
		editor.commit();
	}

	public void setMissedCallNotificationLedColor(int ledColor) {
		Editor editor = preferences.edit();
		editor.putInt("missed_call_notification_led_color", ledColor);
		editor.commit();
	}

	public void setMsisdnPassword(String msisdn, String password) {
		Editor editor = preferences.edit();
		editor.putString("msisdn", msisdn);
		// Number and password go into one commit, so they are written together.
		editor.putString("password", password);
		editor.commit();
	}

	public void setNotificationLedColor(int ledColor) {
		Editor editor = preferences.edit();
		editor.putInt("notification_led_color", ledColor);
		editor.commit();
	}

  public void setNotificationSoundWaitForUnlock(boolean waitForUnlock) {
    Editor editor = preferences.edit();
    editor.putBoolean("notification_sound_wait_for_unlock", waitForUnlock);
    editor.commit();
  }

  public void setNotificationVibrateWaitForUnlock(boolean waitForUnlock) {
    Editor editor = preferences.edit();
    editor.putBoolean("notification_vibrate_wait_for_unlock", waitForUnlock);
    editor.commit();
  }

  public void setPushC2dmIdSuccessful(boolean c2dmIdSuccessful) {
		Editor editor = preferences.edit();
		editor.putBoolean("push_c2dm_id_successful", c2dmIdSuccessful);
		// setC2dmId calls this with false after each new id.
		editor.commit();
	}

	public void setRecentlyUsedEmojis(String recentlyUsed) {
		Editor editor = preferences.edit();
		// A null argument removes the key, after which the getter returns the empty default.
		editor.putString("recent_emojis", recentlyUsed);
		editor.commit();
	}
	
	public void setReviewDialogDisplayTime(long displayTime) {
		Editor editor = preferences.edit();
		editor.putLong("review_dialog_display_time", displayTime);
		editor.commit();
	}
	
	public void setSubscription(int subscriptionProductId, long subscriptionPeriodEnd,
			int subscriptionStatus, long subscriptionUpdated) {
		Editor editor = preferences.edit();
		editor.putInt("subscription_product_id", subscriptionProductId);
		editor.putLong("subscription_period_end", subscriptionPeriodEnd);
		editor.putInt("subscription_status", subscriptionStatus);
        // All four subscription values share one commit.
        editor.putLong("subscription_updated", subscriptionUpdated);
		editor.commit();
	}

	public void setUnreadCallCount(int newUnreadCallCount) {
		Editor editor = preferences.edit();
		// Same mixed-case key as getUnreadCallCount.
		editor.putInt("unread_Call_count", newUnreadCallCount);
		editor.commit();
	}

    public boolean showAvatarsInPortraitMode() {
        // When no value is stored, the default comes from R.bool.defaultAvatarsInPortrait.
        return preferences.getBoolean("avatars_in_portrait_mode", context.getResources().getBoolean(R.bool.defaultAvatarsInPortrait));
    }
	
    public boolean showCallPopup() {
        // On by default, as is the locked-screen variant below.
        return preferences.getBoolean("call_notification_popup", true);
    }

    public boolean showCallPopupIfLocked() {
        return preferences.getBoolean("call_notification_popup_locked", true);
    }

	public boolean showNotificationHeadsUp() {
    return preferences.getBoolean("notification_heads_up", true);
  }

}
