/*
 * Background thread that sends the stored push registration id to the server for the stored device
 * id. On success it stops the socket connection service and, if an id was sent, marks push
 * registration as successful. Non-positive device ids skip the request.
 */
package com.zenmevia.android.tablet.net.api.async;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.net.api.endpoints.UserDeviceEndpoint;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.android.tablet.util.Preferences;

public class UserUpdateDeviceThread extends Thread {
	private Preferences preferences = App.getPreferences();

	@Override
	public void run() {
		try {
			int deviceId = preferences.getDeviceId();
			if (deviceId > 0) {
				App.debug("updating device on server: " + deviceId);
				
				String regid = preferences.getC2dmId();
				
				int errorCode = UserDeviceEndpoint.updateDevice(deviceId, regid).getErrorCode();
				// Code 0 stops the socket service even when regid is null, but the push flag is
				// set only for a non-null id.
				if (errorCode == 0) {
					SocketConnectionService.stop();
					if (regid != null) {
						preferences.setPushC2dmIdSuccessful(true);
					}
				}
				
				App.debug("result: " + errorCode);
			}
		}
		catch (Exception e) {
			App.error("Error updating device on server", e);
		}
	}
}
