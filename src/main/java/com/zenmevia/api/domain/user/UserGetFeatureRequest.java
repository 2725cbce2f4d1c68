package com.zenmevia.api.domain.user;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/feature/get}.
 */
public class UserGetFeatureRequest extends AuthRequest {
}
