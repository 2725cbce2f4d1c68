/*
 * Returns the found messages as an array that is stored and handed out by reference, and is null
 * until setMessages is called.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/message/search}.
 */
public class UserMessageSearchResponse extends Response {

    private UserMessageMessage[] messages;

    public UserMessageMessage[] getMessages() {
        return messages;
    }

    public void setMessages(UserMessageMessage[] messages) {
        this.messages = messages;
    }
}
