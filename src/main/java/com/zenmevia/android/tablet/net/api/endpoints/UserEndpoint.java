/*
 * Static wrappers for the feature lookup and for login, each building a request, passing it with
 * its service path and response class to Api.request, and returning the result.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.user.UserGetFeatureRequest;
import com.zenmevia.api.domain.user.UserGetFeatureResponse;
import com.zenmevia.api.domain.user.UserLoginRequest;
import com.zenmevia.api.domain.user.UserLoginResponse;

public class UserEndpoint {
    
    public static UserGetFeatureResponse getFeatures() {
        return Api.request("/user/feature/get", new UserGetFeatureRequest(), UserGetFeatureResponse.class);
    }
    
    /**
     * msisdn is a long and password is placed on the request unchanged; no validation happens
     * before the call.
     */
    public static UserLoginResponse login(long msisdn, String password) {
        UserLoginRequest request = new UserLoginRequest();
        request.setMsisdn(msisdn);
        request.setPassword(password);
        
        return Api.request("/user/login", request, UserLoginResponse.class);
    }
}
