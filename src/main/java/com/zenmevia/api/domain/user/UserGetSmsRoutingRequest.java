/*
 * Asks for the SMS routing of one number, with a flag on whether a saved setting is preferred.
 */
package com.zenmevia.api.domain.user;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/smsrouting/get}.
 */
public class UserGetSmsRoutingRequest extends AuthRequest {

    /**
     * 0 when unset.
     */
    private long msisdn;
    /**
     * False unless set, so a default request does not ask for the saved value.
     */
    private boolean preferSaved;

    public long getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(long msisdn) {
        this.msisdn = msisdn;
    }

    public boolean getPreferSaved() {
        return preferSaved;
    }

    public void setPreferSaved(boolean preferSaved) {
        this.preferSaved = preferSaved;
    }
}
