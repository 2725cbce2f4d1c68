/*
 * Static wrappers that read and write the SMS routing for a given msisdn, each building a request
 * and returning what Api.request gives for its path and response class.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.user.UserGetSmsRoutingRequest;
import com.zenmevia.api.domain.user.UserGetSmsRoutingResponse;
import com.zenmevia.api.domain.user.UserSetSmsRoutingRequest;
import com.zenmevia.api.domain.user.UserSetSmsRoutingResponse;

public class UserSmsRoutingEndpoint {

    public static UserGetSmsRoutingResponse getSmsRouting(long msisdn) {
        UserGetSmsRoutingRequest request = new UserGetSmsRoutingRequest();
        request.setMsisdn(msisdn);
        // preferSaved is always true here; callers cannot ask otherwise through this method.
        request.setPreferSaved(true);
        
        return Api.request("/user/smsrouting/get", request, UserGetSmsRoutingResponse.class);
    }
    
    public static UserSetSmsRoutingResponse setRouting(long msisdn, int smsRouting) {
        UserSetSmsRoutingRequest request = new UserSetSmsRoutingRequest();
        request.setMsisdn(msisdn);
        // smsRouting is an int passed through unchecked; choosing a value the server accepts is
        // left to the caller.
        request.setSmsRouting(smsRouting);
        
        return Api.request("/user/smsrouting/set", request, UserSetSmsRoutingResponse.class);
    }
}
