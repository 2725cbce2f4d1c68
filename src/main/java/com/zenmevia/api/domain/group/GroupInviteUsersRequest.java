/*
 * Names a group and the numbers to invite into it, with the credentials inherited from
 * AuthRequest.
 */
package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /group/invite/users}.
 */
public class GroupInviteUsersRequest extends AuthRequest {

    /**
     * 0 when unset.
     */
    private int groupId;
    /**
     * Stored and returned as the same array reference.
     */
    private long[] msisdns;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long[] getMsisdns() {
        return msisdns;
    }

    public void setMsisdns(long[] msisdns) {
        this.msisdns = msisdns;
    }
}
