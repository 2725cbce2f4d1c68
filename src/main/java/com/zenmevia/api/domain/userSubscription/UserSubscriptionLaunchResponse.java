package com.zenmevia.api.domain.userSubscription;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/subscription/launch}.
 */
public class UserSubscriptionLaunchResponse extends Response {
}
