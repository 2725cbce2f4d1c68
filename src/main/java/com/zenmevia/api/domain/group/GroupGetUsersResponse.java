/*
 * Returns the member numbers of one group as primitive longs.
 */
package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /group/get/users}.
 */
public class GroupGetUsersResponse extends Response {

    /**
     * Null until set; the setter stores the caller's array itself.
     */
    private long[] msisdns;

    public long[] getMsisdns() {
        return msisdns;
    }

    public void setMsisdns(long[] msisdns) {
        this.msisdns = msisdns;
    }
}
