/*
 * Carries the address of one conversation to the conversation-read endpoint, alongside the fields
 * it inherits as an authenticated request.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/message/conversations/read}.
 */
public class UserMessageReadConversationRequest extends AuthRequest {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
