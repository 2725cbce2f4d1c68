/*
 * Sends an external-account OAuth token either to the connect path or to the login path through
 * Api.request. Both calls build a request from a type number and the token, and differ only in
 * path and response type.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.externalAccount.ExternalAccountConnectRequest;
import com.zenmevia.api.domain.externalAccount.ExternalAccountConnectResponse;
import com.zenmevia.api.domain.externalAccount.ExternalAccountLoginRequest;
import com.zenmevia.api.domain.externalAccount.ExternalAccountLoginResponse;

public class ExternalAccountEndpoint {

	public static ExternalAccountConnectResponse connect(int type, String oAuthToken) {
		ExternalAccountConnectRequest request = new ExternalAccountConnectRequest();
		request.setType(type);
		request.setOauthToken(oAuthToken);
		
		return Api.request("/external/account/connect", request, ExternalAccountConnectResponse.class);
	}
	
	/**
	 * The login response carries what GoogleAuthHandler.login reads back: error code, auth token,
	 * msisdn, info and country code.
	 */
	public static ExternalAccountLoginResponse login(int type, String oAuthToken) {
		ExternalAccountLoginRequest request = new ExternalAccountLoginRequest();
		request.setType(type);
		request.setOauthToken(oAuthToken);
		
		return Api.request("/external/account/login", request, ExternalAccountLoginResponse.class);
	}
	
}
