package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/message/delete/list}.
 */
public class UserMessageDeleteListResponse extends Response {
}
