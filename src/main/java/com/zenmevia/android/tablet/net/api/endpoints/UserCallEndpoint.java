/*
 * Static wrappers for the user call-log API: each method fills a request, sends it to a fixed path
 * with Api.request and returns the typed response. Calls can be paged, counted as unread, all
 * marked read, or deleted by id list or all at once.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.userCall.UserCallCountUnreadRequest;
import com.zenmevia.api.domain.userCall.UserCallCountUnreadResponse;
import com.zenmevia.api.domain.userCall.UserCallDeleteAllRequest;
import com.zenmevia.api.domain.userCall.UserCallDeleteAllResponse;
import com.zenmevia.api.domain.userCall.UserCallDeleteListRequest;
import com.zenmevia.api.domain.userCall.UserCallDeleteListResponse;
import com.zenmevia.api.domain.userCall.UserCallGetCallsRequest;
import com.zenmevia.api.domain.userCall.UserCallGetCallsResponse;
import com.zenmevia.api.domain.userCall.UserCallReadAllRequest;
import com.zenmevia.api.domain.userCall.UserCallReadAllResponse;

public class UserCallEndpoint {
	
	public static UserCallDeleteAllResponse deleteAllCalls() {
		UserCallDeleteAllRequest request = new UserCallDeleteAllRequest();
		
		return Api.request("/user/call/delete/all", request, UserCallDeleteAllResponse.class);
	}

	/**
	 * Deletes only the listed call ids; deleteAllCalls takes no arguments and uses a separate
	 * path.
	 */
	public static UserCallDeleteListResponse deleteCalls(int[] callIds) {
		UserCallDeleteListRequest request = new UserCallDeleteListRequest();
		request.setCallIds(callIds);
		
		return Api.request("/user/call/delete/list", request, UserCallDeleteListResponse.class);
	}

	/**
	 * Paging is by offset and limit, e.g. offset 40 with limit 20 asks for the third page of 20
	 * calls.
	 */
	public static UserCallGetCallsResponse getCalls(int offset, int limit) {
		UserCallGetCallsRequest request = new UserCallGetCallsRequest();
		request.setOffset(offset);
		request.setLimit(limit);
		
		return Api.request("/user/call/get", request, UserCallGetCallsResponse.class);
	}

	public static UserCallCountUnreadResponse getUnreadCalls() {
		UserCallCountUnreadRequest request = new UserCallCountUnreadRequest();
		
		return Api.request("/user/call/count/unread", request, UserCallCountUnreadResponse.class);
	}
	
	/**
	 * Sends an empty request, so it cannot be limited to particular calls.
	 */
	public static UserCallReadAllResponse readAll() {
		UserCallReadAllRequest request = new UserCallReadAllRequest();
		
		return Api.request("/user/call/read/all", request, UserCallReadAllResponse.class);
	}

}
