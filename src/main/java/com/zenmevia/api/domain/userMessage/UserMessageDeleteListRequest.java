/*
 * Deletes individual messages by id.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/message/delete/list}.
 */
public class UserMessageDeleteListRequest extends AuthRequest {

    /**
     * Int ids, the same type as the messageId of UserMessageMessage; kept by reference.
     */
    private int[] messageIds;

    public int[] getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(int[] messageIds) {
        this.messageIds = messageIds;
    }
}
