package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/message/conversations/read}.
 */
public class UserMessageReadConversationResponse extends Response {
}
