/*
 * Returns a list of numbers as strings.
 */
package com.zenmevia.api.domain.userContact;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/contact/msisdns/a2a/get}.
 */
public class UserContactGetA2aMsisdnsResponse extends Response {

    /**
     * Null until set; strings here, while the group requests use longs.
     */
    private String[] msisdns;

    public String[] getMsisdns() {
        return msisdns;
    }

    public void setMsisdns(String[] msisdns) {
        this.msisdns = msisdns;
    }
}
