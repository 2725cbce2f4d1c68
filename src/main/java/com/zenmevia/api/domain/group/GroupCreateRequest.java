/*
 * Holds the inputs for creating a group: a name and the subscriber numbers, on top of whatever
 * AuthRequest supplies.
 */
package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /group/create}.
 */
public class GroupCreateRequest extends AuthRequest {

    private String name;
    /**
     * Kept by reference, not copied.
     */
    private long[] msisdns;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long[] getMsisdns() {
        return msisdns;
    }

    public void setMsisdns(long[] msisdns) {
        this.msisdns = msisdns;
    }
}
