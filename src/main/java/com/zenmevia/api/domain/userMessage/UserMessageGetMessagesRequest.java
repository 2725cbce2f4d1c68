/*
 * Asks for the messages of one conversation, named by address, with limit and offset for paging.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/message/get/by/conversation}.
 */
public class UserMessageGetMessagesRequest extends AuthRequest {

    /**
     * Null when unset; the same string type as the address of UserMessageConversation.
     */
    private String address;
    /**
     * 0 when unset; no range check.
     */
    private int limit;
    private int offset;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
