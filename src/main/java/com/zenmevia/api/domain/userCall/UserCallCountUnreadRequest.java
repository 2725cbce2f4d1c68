package com.zenmevia.api.domain.userCall;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/call/count/unread}.
 */
public class UserCallCountUnreadRequest extends AuthRequest {
}
