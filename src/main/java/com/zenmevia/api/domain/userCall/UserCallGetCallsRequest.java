/*
 * Asks for a page of the call log by offset and limit.
 */
package com.zenmevia.api.domain.userCall;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/call/get}.
 */
public class UserCallGetCallsRequest extends AuthRequest {

    /**
     * Both fields are 0 when unset; nothing here keeps them non-negative.
     */
    private int offset;
    private int limit;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
