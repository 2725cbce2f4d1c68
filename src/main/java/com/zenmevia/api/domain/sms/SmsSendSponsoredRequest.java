/*
 * Sends one text to exactly one recipient, given as a number.
 */
package com.zenmevia.api.domain.sms;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /sms/sponsored/send}.
 */
public class SmsSendSponsoredRequest extends AuthRequest {

    /**
     * A single long, unlike the arrays of the other send requests; 0 when unset.
     */
    private long recipient;
    /**
     * Null when unset.
     */
    private String message;

    public long getRecipient() {
        return recipient;
    }

    public void setRecipient(long recipient) {
        this.recipient = recipient;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
