/*
 * Names the group whose member numbers are requested.
 */
package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /group/get/users}.
 */
public class GroupGetUsersRequest extends AuthRequest {

    /**
     * Defaults to 0 if never set.
     */
    private int groupId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
