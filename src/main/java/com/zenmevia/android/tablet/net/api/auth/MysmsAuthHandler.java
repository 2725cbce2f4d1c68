/*
 * Logs in with a stored msisdn and password through the user login endpoint, storing the returned
 * token and country code on success. On codes 101 and 107 the saved password is wiped, so
 * hasCredentials turns false and authenticate returns 101 without calling the server again.
 */
package com.zenmevia.android.tablet.net.api.auth;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.net.api.endpoints.UserEndpoint;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.api.domain.user.UserLoginResponse;

public class MysmsAuthHandler extends ApiAuthHandler {
	
	@Override
	public int doAuthenticate() {
		if (!this.hasCredentials()) {
			return 101;
		}
		
		Preferences preferences = App.getPreferences();
		return login(I18n.normalizeMsisdnApi(preferences.getMsisdn()), preferences.getPassword());
	}
	
	@Override
	public boolean hasCredentials() {
		Preferences preferences = App.getPreferences();
		return preferences.getMsisdn() != null && preferences.getPassword() != null;
	}

	public int login(long msisdn, String password) {
		App.debug("authenticating user: " + msisdn);
		
		UserLoginResponse response = UserEndpoint.login(msisdn, password);

		int errorCode = response.getErrorCode();
		String info = null;
		if (errorCode == 0) {
			storeAuthToken(response.getAuthToken());
			info = response.getInfo();
			countryCode = response.getCountryCode();
		}
		else if (errorCode == 101 || errorCode == 107) {
			password = null;
		}
		// The msisdn and password are saved after every attempt, and before handleSuccessfulLogin,
		// whose initAccount reads the msisdn back.
		App.getPreferences().setMsisdnPassword(I18n.normalizeMsisdn(msisdn), password);
		
		if (errorCode == 0) {
			handleSuccessfulLogin(info);
		}
		
		return errorCode;
	}
	
	@Override
	public void signOut() {
		App.getPreferences().setMsisdnPassword(null, null);
	}
	
}
