package com.zenmevia.api.domain.userCall;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/call/delete/all}.
 */
public class UserCallDeleteAllResponse extends Response {
}
