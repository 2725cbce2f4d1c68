/*
 * Reports which account features are on: two boolean switches and a size limit for MMS.
 */
package com.zenmevia.api.domain.user;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/feature/get}.
 */
public class UserGetFeatureResponse extends Response {

    /**
     * Both flags read false when never set, so an unset response looks the same as one with the
     * features off.
     */
    private boolean receiveCallEnabled;
    private boolean remoteCallEnabled;
    /**
     * An int, so at most Integer.MAX_VALUE (2147483647); 0 when unset.
     */
    private int maxMmsSize;

    public boolean getReceiveCallEnabled() {
        return receiveCallEnabled;
    }

    public void setReceiveCallEnabled(boolean receiveCallEnabled) {
        this.receiveCallEnabled = receiveCallEnabled;
    }

    public boolean getRemoteCallEnabled() {
        return remoteCallEnabled;
    }

    public void setRemoteCallEnabled(boolean remoteCallEnabled) {
        this.remoteCallEnabled = remoteCallEnabled;
    }

    public int getMaxMmsSize() {
        return maxMmsSize;
    }

    public void setMaxMmsSize(int maxMmsSize) {
        this.maxMmsSize = maxMmsSize;
    }
}
