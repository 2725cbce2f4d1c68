/*
 * Fetches the user's SMS connectors in their extended form by sending an empty request to the
 * extended connectors path and returning the typed response.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.userSmsConnector.UserSmsConnectorGetConnectorsExtendedRequest;
import com.zenmevia.api.domain.userSmsConnector.UserSmsConnectorGetConnectorsExtendedResponse;

public class SmsConnectorEndpoint {
	
	public static UserSmsConnectorGetConnectorsExtendedResponse getSmsConnectors() {
		UserSmsConnectorGetConnectorsExtendedRequest request = new UserSmsConnectorGetConnectorsExtendedRequest();
		
		return Api.request("/user/sms/connector/connectors/extended/get", request, UserSmsConnectorGetConnectorsExtendedResponse.class);
	}

}
