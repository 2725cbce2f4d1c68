package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/message/conversations/get}.
 */
public class UserMessageGetConversationsRequest extends AuthRequest {
}
