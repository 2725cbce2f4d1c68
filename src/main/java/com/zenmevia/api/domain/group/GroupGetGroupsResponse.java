/*
 * Returns the list of groups as Group objects, alongside the fields inherited from Response.
 */
package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /group/get/groups}.
 */
public class GroupGetGroupsResponse extends Response {

    /**
     * Null until set.
     */
    private Group[] groups;

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        this.groups = groups;
    }
}
