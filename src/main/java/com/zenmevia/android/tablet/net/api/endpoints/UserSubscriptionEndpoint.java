/*
 * Static wrappers that fetch the user's subscription and launch one for a feature, each passing a
 * request, its service path and its response class to Api.request and returning the result.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.userSubscription.UserSubscriptionGetRequest;
import com.zenmevia.api.domain.userSubscription.UserSubscriptionGetResponse;
import com.zenmevia.api.domain.userSubscription.UserSubscriptionLaunchRequest;
import com.zenmevia.api.domain.userSubscription.UserSubscriptionLaunchResponse;

public class UserSubscriptionEndpoint {

    public static UserSubscriptionGetResponse getSubscription() {
        return Api.request("/user/subscription/get", new UserSubscriptionGetRequest(), UserSubscriptionGetResponse.class);
    }
    
    /**
     * featureId is the only field set on the request, so it is the sole input deciding what is
     * launched.
     */
    public static UserSubscriptionLaunchResponse launchSubscription(int featureId) {
        UserSubscriptionLaunchRequest request = new UserSubscriptionLaunchRequest();
        request.setFeatureId(featureId);

        return Api.request("/user/subscription/launch", request, UserSubscriptionLaunchResponse.class);
    }
}
