/*
 * Returns the user's conversations as UserMessageConversation summaries.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/message/conversations/get}.
 */
public class UserMessageGetConversationsResponse extends Response {

    /**
     * Null until set; each element carries an address string of the kind
     * UserMessageGetMessagesRequest takes.
     */
    private UserMessageConversation[] conversations;

    public UserMessageConversation[] getConversations() {
        return conversations;
    }

    public void setConversations(UserMessageConversation[] conversations) {
        this.conversations = conversations;
    }
}
