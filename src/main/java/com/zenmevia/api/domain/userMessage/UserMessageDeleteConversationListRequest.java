/*
 * Deletes conversations named by their address strings.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/message/conversations/delete/list}.
 */
public class UserMessageDeleteConversationListRequest extends AuthRequest {

    /**
     * Stored by reference; nothing here removes duplicates or rejects an empty array.
     */
    private String[] addresses;

    public String[] getAddresses() {
        return addresses;
    }

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }
}
