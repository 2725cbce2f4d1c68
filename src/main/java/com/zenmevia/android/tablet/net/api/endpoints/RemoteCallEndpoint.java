/*
 * Wraps the remote call API: initCall starts a call to an address string, and control sends an
 * action code for a call id, both through Api.request.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.remoteCall.RemoteCallControlRequest;
import com.zenmevia.api.domain.remoteCall.RemoteCallControlResponse;
import com.zenmevia.api.domain.remoteCall.RemoteCallInitiateRequest;
import com.zenmevia.api.domain.remoteCall.RemoteCallInitiateResponse;

public class RemoteCallEndpoint {
	
	/**
	 * The action is passed through as a bare int; no value is checked here.
	 */
	public static RemoteCallControlResponse control(int callId, int action) {
		RemoteCallControlRequest request = new RemoteCallControlRequest();
		request.setCallId(callId);
		request.setAction(action);
		
		return Api.request("/remote/call/control", request, RemoteCallControlResponse.class);
	}
	
	public static RemoteCallInitiateResponse initCall(String address) {
		RemoteCallInitiateRequest request = new RemoteCallInitiateRequest();
		request.setAddress(address);
		
		return Api.request("/remote/call/initiate", request, RemoteCallInitiateResponse.class);
	}

}
