package com.zenmevia.api.domain.userCall;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/call/read/all}.
 */
public class UserCallReadAllRequest extends AuthRequest {
}
