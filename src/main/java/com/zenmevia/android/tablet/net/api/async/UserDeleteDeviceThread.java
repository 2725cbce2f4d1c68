/*
 * Background thread that deletes this device's registration on the server, using the device id
 * read from preferences when the thread is constructed rather than when it runs.
 */
package com.zenmevia.android.tablet.net.api.async;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.net.api.endpoints.UserDeviceEndpoint;

public class UserDeleteDeviceThread extends Thread {
	private int deviceId = -1;
	
	public UserDeleteDeviceThread() {
		this.deviceId = App.getPreferences().getDeviceId();
	}

	@Override
	public void run() {
		try {
			// Non-positive ids, including the initial -1, mean there is no registration, so no
			// request is sent.
			if (deviceId > 0) {
				App.debug("deleting device on server: " + deviceId);
				
				UserDeviceEndpoint.deleteDevice(deviceId);
			}
		}
		catch (Exception e) {
			App.error("Error updating device on server", e);
		}
	}
}
