package com.zenmevia.api.domain.userCall;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/call/delete/all}.
 */
public class UserCallDeleteAllRequest extends AuthRequest {
}
