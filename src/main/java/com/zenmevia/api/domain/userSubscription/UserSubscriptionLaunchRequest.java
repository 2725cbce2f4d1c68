/*
 * Carries a single int feature id to the launch endpoint; it is 0 unless setFeatureId was called.
 */
package com.zenmevia.api.domain.userSubscription;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/subscription/launch}.
 */
public class UserSubscriptionLaunchRequest extends AuthRequest {

    private int featureId;

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }
}
