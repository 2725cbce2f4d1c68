/*
 * Wraps the SMS send API: send posts numeric recipients, text and encoding to one path, and
 * sendSponsored posts a single recipient and text to another, with no encoding field.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.sms.SmsSendRequest;
import com.zenmevia.api.domain.sms.SmsSendResponse;
import com.zenmevia.api.domain.sms.SmsSendSponsoredRequest;
import com.zenmevia.api.domain.sms.SmsSendSponsoredResponse;

public class SmsEndpoint {
	
	public static SmsSendResponse send(long[] recipients, String message, final int encoding) {
		SmsSendRequest request = new SmsSendRequest();
		request.setRecipients(recipients);
		request.setMessage(message);
		request.setEncoding(encoding);
		// cod is always set to true here; unlike in RemoteSmsEndpoint, recipients are long
		// numbers, not strings.
		request.setCod(true);
		
		return Api.request("/sms/send", request, SmsSendResponse.class);
	}
	
	public static SmsSendSponsoredResponse sendSponsored(long recipient, String message) {
		SmsSendSponsoredRequest request = new SmsSendSponsoredRequest();
		request.setRecipient(recipient);
		request.setMessage(message);
		
		return Api.request("/sms/sponsored/send", request, SmsSendSponsoredResponse.class);
	}

}
