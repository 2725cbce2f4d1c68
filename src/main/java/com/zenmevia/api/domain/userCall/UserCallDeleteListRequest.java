/*
 * Lists the call ids to delete in one request.
 */
package com.zenmevia.api.domain.userCall;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/call/delete/list}.
 */
public class UserCallDeleteListRequest extends AuthRequest {

    /**
     * Kept by reference; duplicates or an empty array are not filtered here.
     */
    private int[] callIds;

    public int[] getCallIds() {
        return callIds;
    }

    public void setCallIds(int[] callIds) {
        this.callIds = callIds;
    }
}
