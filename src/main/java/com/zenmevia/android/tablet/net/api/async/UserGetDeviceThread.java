/*
 * Background thread that looks up this device's server id from an OS value and the stored push
 * registration id, then saves the id and marks the push id as registered. A request is made only
 * when the auth handler reports authentication and a push id is stored. Errors are logged and
 * dropped.
 */
package com.zenmevia.android.tablet.net.api.async;

import android.text.TextUtils;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.net.api.endpoints.UserDeviceEndpoint;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.api.domain.userDevice.UserDeviceClientGetResponse;

public class UserGetDeviceThread extends Thread {
	private Preferences preferences = App.getPreferences();
	private int os;
	
	public UserGetDeviceThread(int os) {
		this.os = os;
	}

	@Override
	public void run() {
		try {
			String pushC2dmId = preferences.getC2dmId();

			if (App.getApiAuthHandler().isAuthenticated() && !TextUtils.isEmpty(pushC2dmId)) {
				App.debug("getting device from server");
				
				UserDeviceClientGetResponse response = UserDeviceEndpoint.getDevice(os, pushC2dmId);
				// Only error code 0 counts as success; any other code leaves the stored device id
				// and push flag unchanged.
				if (response.getErrorCode() == 0) {
					int deviceId = response.getDeviceId();
					
					App.debug("got deviceId: " + deviceId);
					
					preferences.setDeviceId(deviceId);
					preferences.setPushC2dmIdSuccessful(true);
				}
			}
		}
		catch (Exception e) {
			App.error("Error getting device from server", e);
		}
	}
}
