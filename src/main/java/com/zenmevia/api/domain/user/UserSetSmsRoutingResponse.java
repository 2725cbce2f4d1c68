package com.zenmevia.api.domain.user;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/smsrouting/set}.
 */
public class UserSetSmsRoutingResponse extends Response {
}
