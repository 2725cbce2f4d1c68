/*
 * Wraps the remote SMS API: send builds a request with recipients as address strings, a connector
 * id, an encoding, the text and a send date, and resend asks for a stored message to be sent again
 * by its id.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.remoteSms.RemoteSmsResendRequest;
import com.zenmevia.api.domain.remoteSms.RemoteSmsResendResponse;
import com.zenmevia.api.domain.remoteSms.RemoteSmsSendRequest;
import com.zenmevia.api.domain.remoteSms.RemoteSmsSendResponse;

import java.util.Date;

public class RemoteSmsEndpoint {
	
	public static RemoteSmsResendResponse resend(int messageId) {
		RemoteSmsResendRequest request = new RemoteSmsResendRequest();
		request.setMessageId(messageId);
		
		return Api.request("/remote/sms/resend", request, RemoteSmsResendResponse.class);
	}

	public static RemoteSmsSendResponse send(String[] recipients, int smsConnectorId, int encoding, String message, Date dateSendOn) {
		RemoteSmsSendRequest request = new RemoteSmsSendRequest();
		request.setRecipients(recipients);
		request.setSmsConnectorId(smsConnectorId);
		request.setEncoding(encoding);
		request.setMessage(message);
		// store is always set to true; callers of this method cannot turn it off.
		request.setStore(true);
		request.setDateSendOn(dateSendOn);
		
		return Api.request("/remote/sms/send", request, RemoteSmsSendResponse.class);
	}
	
}
