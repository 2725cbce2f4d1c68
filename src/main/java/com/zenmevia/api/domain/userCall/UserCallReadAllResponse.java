package com.zenmevia.api.domain.userCall;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/call/read/all}.
 */
public class UserCallReadAllResponse extends Response {
}
