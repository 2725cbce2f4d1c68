/*
 * Logs in or links an account with a Google OAuth token obtained through GoogleAuthUtil for the
 * profile and email scopes. login sends the token to the external-account login endpoint and on
 * success stores the API token, account name, msisdn and country code; connect uses the connect
 * endpoint instead. Both clear the connected flag on codes 1100 and 1101, after which
 * hasCredentials returns false.
 */
package com.zenmevia.android.tablet.net.api.auth;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.net.api.endpoints.ExternalAccountEndpoint;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.api.domain.externalAccount.ExternalAccountConnectResponse;
import com.zenmevia.api.domain.externalAccount.ExternalAccountLoginResponse;

import java.io.IOException;

public class GoogleAuthHandler extends ApiAuthHandler {

	/**
	 * Returns null on failure; only non-IO failures also clear the connected flag, so after an IO
	 * failure doAuthenticate can still try again later.
	 */
	private String createToken(String accountName) {
		String token = null;
		
		try {
			String scope = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
			token = GoogleAuthUtil.getToken(App.getContext(), accountName, scope);
		} catch (IOException e) {
			App.error("failed to retrieve new token", e);
		} catch (Exception e) {
			App.error("failed to retrieve new token", e);
			App.getPreferences().setGoogleAccountConnected(false);
		}
		
		return token;
	}
	
	public int connect(String accountName, String token) {
		Preferences preferences = App.getPreferences();
		
		if (token == null) {
			token = createToken(accountName);
		}
		
		// 1100 is the result when no token could be obtained, which also clears the connected flag
		// below.
		int errorCode = 1100;
		
		if (token != null) {
			ExternalAccountConnectResponse response = ExternalAccountEndpoint.connect(0, token);
			errorCode = response.getErrorCode(); 
		}

		if (errorCode == 0) {
			storeAuthToken(null);
			preferences.setGoogleAccountConnected(true);
		} else if (errorCode == 1100 || errorCode == 1101) {
			preferences.setGoogleAccountConnected(false);
		}
		
		return errorCode;
	}
	
	@Override
	public int doAuthenticate() {
		if (!this.hasCredentials()) {
			return 101;
		}
		
		return login(App.getPreferences().getGoogleAccountName(), null);
	}
	
	@Override
	public boolean hasCredentials() {
		Preferences preferences = App.getPreferences();
		return preferences.getGoogleAccountName() != null && preferences.isGoogleAccountConnected();
	}

	public int login(String accountName, String token) {
		Preferences preferences = App.getPreferences();
		if (token == null) {
			token = createToken(accountName);
		}
		
		// 99 is returned when no token could be obtained; unlike in connect, that leaves the
		// connected flag as it is.
		int errorCode = 99;

		String authToken = null;
		Long msisdn = null;
		String info = null;
		
		if (token != null) {
			ExternalAccountLoginResponse response = ExternalAccountEndpoint.login(0, token);
			errorCode = response.getErrorCode(); 
			authToken = response.getAuthToken();
			msisdn = response.getMsisdn();
			info = response.getInfo();
			// The country code is taken only on success, so a failed attempt keeps the previous
			// one.
			if (errorCode == 0) {
				countryCode = response.getCountryCode();
			}
		}
		
		if (errorCode == 0) {
			storeAuthToken(authToken);
			preferences.setGoogleAccountName(accountName);
			preferences.setGoogleAccountConnected(true);

			// The msisdn is stored before handleSuccessfulLogin because initAccount reads it back
			// from preferences; a null msisdn clears the stored one.
			preferences.setMsisdnPassword(msisdn != null ? I18n.normalizeMsisdn(msisdn) : null, null);
			
			handleSuccessfulLogin(info);
		} else if (errorCode == 1100 || errorCode == 1101) {
			preferences.setGoogleAccountConnected(false);
		}
		
		return errorCode;
	}
	
	@Override
	public void signOut() {
		Preferences preferences = App.getPreferences();
		preferences.setGoogleAccountName(null);
		preferences.setGoogleAccountConnected(false);
		
		preferences.setGoogleAccountImageUrl(null);
		preferences.setGoogleAccountPersonRealname(null);
	}
}
