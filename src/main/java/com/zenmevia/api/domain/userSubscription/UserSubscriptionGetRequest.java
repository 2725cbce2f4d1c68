package com.zenmevia.api.domain.userSubscription;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/subscription/get}.
 */
public class UserSubscriptionGetRequest extends AuthRequest {
}
