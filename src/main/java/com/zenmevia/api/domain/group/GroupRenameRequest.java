/*
 * Pairs a group id with the new name to give it.
 */
package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /group/rename}.
 */
public class GroupRenameRequest extends AuthRequest {

    /**
     * 0 when unset.
     */
    private int groupId;
    /**
     * Null when unset; no length or content check is made here.
     */
    private String name;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
