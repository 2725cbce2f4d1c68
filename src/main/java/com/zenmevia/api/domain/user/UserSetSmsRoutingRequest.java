/*
 * Sets the routing code for one number, using the same msisdn and smsRouting field types as the
 * get-routing pair.
 */
package com.zenmevia.api.domain.user;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/smsrouting/set}.
 */
public class UserSetSmsRoutingRequest extends AuthRequest {

    private long msisdn;
    /**
     * An int code, unchecked here; 0 when unset.
     */
    private int smsRouting;

    public long getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(long msisdn) {
        this.msisdn = msisdn;
    }

    public int getSmsRouting() {
        return smsRouting;
    }

    public void setSmsRouting(int smsRouting) {
        this.smsRouting = smsRouting;
    }
}
