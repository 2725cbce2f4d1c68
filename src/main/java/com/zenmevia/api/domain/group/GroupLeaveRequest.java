/*
 * Lists the groups to leave in one request, plus a quiet flag.
 */
package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /group/leave}.
 */
public class GroupLeaveRequest extends AuthRequest {

    /**
     * Several ids fit in one call; the array is kept by reference.
     */
    private int[] groupIds;
    /**
     * False unless set.
     */
    private boolean quiet;

    public int[] getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(int[] groupIds) {
        this.groupIds = groupIds;
    }

    public boolean getQuiet() {
        return quiet;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }
}
