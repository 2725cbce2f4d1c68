package com.zenmevia.api.domain.userCall;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/call/delete/list}.
 */
public class UserCallDeleteListResponse extends Response {
}
