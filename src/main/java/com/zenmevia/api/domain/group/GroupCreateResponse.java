/*
 * Returns the id the server assigned to a newly created group.
 */
package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /group/create}.
 */
public class GroupCreateResponse extends Response {

    /**
     * Stays 0 until set.
     */
    private int groupId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
