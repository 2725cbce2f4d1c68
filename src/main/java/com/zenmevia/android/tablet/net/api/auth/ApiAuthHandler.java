/*
 * Keeps an API auth token and its creation time, mirrored to preferences, plus the account's
 * country code. authenticate calls the subclass's doAuthenticate under a lock only when the token
 * is over a day old and hasCredentials is true. Subclasses report a successful login through
 * storeAuthToken and handleSuccessfulLogin.
 */
package com.zenmevia.android.tablet.net.api.auth;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.i18n.ConfigCountries;
import com.zenmevia.android.tablet.util.Preferences;

import java.util.Locale;

public abstract class ApiAuthHandler {
	private Preferences preferences = null;
	private long authTokenCreated = 0;
	private String authToken = null;
	private final Object authLock = new Object();
	protected String countryCode;

	/**
	 * preferences must be set before initAccount, which reads the stored msisdn.
	 */
	public ApiAuthHandler() {
		preferences = App.getPreferences();
		this.authToken = preferences.getAuthToken();
		this.authTokenCreated = preferences.getAuthTokenCreated();
		
		initAccount();
	}
	
	public final int authenticate() {
		// The lock stops concurrent callers from logging in twice; a caller that waited then sees
		// isAuthenticated true if the first login stored a token.
		synchronized (authLock) {
			// already authenticated
			if (isAuthenticated()) {
				return 0;
			}

			// try to authenticate
			if (this.hasCredentials()) {
				return doAuthenticate();
			}
		}
		// 101 means there is no fresh token and no stored credentials.
		return 101;
	}
	
	public abstract boolean hasCredentials();
	public abstract int doAuthenticate();

	public final String getAuthToken() {
		return this.authToken;
	}
	
	public final String getCountryCode() {
		return this.countryCode;
	}

	protected final void handleSuccessfulLogin(String configData) {
		initAccount();
		
		if (configData != null) {
			// The third pipe-separated field is taken as the default connector id, e.g. "x|y|5"
			// gives "5"; a string with fewer fields throws and is only logged.
			String[] configValues = configData.split("\\|");
			
			try {
				String defaultConnectorId = configValues[2];
			
				ConfigCountries countries = ConfigCountries.getInstance();
				countries.update(defaultConnectorId, countryCode);
			}
			catch (Exception e) {
				App.error("couldn't parse info correctly", e);
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	public final void initAccount() {
		String msisdn = null;
		
		if (preferences.getMsisdn() != null) {
			msisdn = preferences.getMsisdn();
		}
		
		// A country code that is already set, e.g. from a login response, is kept; otherwise it
		// comes from the msisdn or, without one, from the device locale.
		if (TextUtils.isEmpty(countryCode)) {
			if (!TextUtils.isEmpty(msisdn)) {
				ConfigCountries countries = ConfigCountries.getInstance();
				countryCode = countries.getCountryCodeByMsisdn(msisdn);
			}
			else {
				countryCode = Locale.getDefault().getCountry();
			}
		}
		
		App.debug("init account: " + msisdn + ", " + countryCode);
	}
	
	public final void invalidateAuthToken() {
		this.authToken = null;
		this.authTokenCreated = 0;
		preferences.setAuthToken(null);
	}
	
	// a token is considered valid for 24 hours
	public final boolean isAuthenticated() {
		// A creation time of 0, as after invalidateAuthToken, makes this false; a token stored at
		// time t counts until t + 86,399,999 ms.
		return (System.currentTimeMillis() - this.authTokenCreated) < 86400000L;
	}
	
	public abstract void signOut();
	
	protected final void storeAuthToken(String authToken) {
		if (authToken != null) {
			this.authToken = authToken;
			this.authTokenCreated = System.currentTimeMillis();
			preferences.setAuthToken(this.authToken);
		}
	}
}
