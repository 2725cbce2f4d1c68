package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/message/update}.
 */
public class UserMessageUpdateResponse extends Response {
}
