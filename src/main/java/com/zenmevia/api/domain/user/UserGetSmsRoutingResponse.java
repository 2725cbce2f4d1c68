/*
 * Returns the routing code for a number, whether it was saved, and whether a2a is available.
 */
package com.zenmevia.api.domain.user;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/smsrouting/get}.
 */
public class UserGetSmsRoutingResponse extends Response {

    /**
     * False unless set.
     */
    private boolean saved;
    /**
     * An int code with no values defined here; the same type as the field sent through
     * UserSetSmsRoutingRequest.
     */
    private int smsRouting;
    /**
     * False unless set.
     */
    private boolean a2aAvailable;

    public boolean getSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public int getSmsRouting() {
        return smsRouting;
    }

    public void setSmsRouting(int smsRouting) {
        this.smsRouting = smsRouting;
    }

    public boolean getA2aAvailable() {
        return a2aAvailable;
    }

    public void setA2aAvailable(boolean a2aAvailable) {
        this.a2aAvailable = a2aAvailable;
    }
}
