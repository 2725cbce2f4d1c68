/*
 * Returns the messages of one conversation as UserMessageMessage objects.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/message/get/by/conversation}.
 */
public class UserMessageGetMessagesResponse extends Response {

    /**
     * Null until set; the stored array is returned as is.
     */
    private UserMessageMessage[] messages;

    public UserMessageMessage[] getMessages() {
        return messages;
    }

    public void setMessages(UserMessageMessage[] messages) {
        this.messages = messages;
    }
}
