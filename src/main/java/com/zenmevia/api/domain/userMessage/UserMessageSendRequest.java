/*
 * Bean for the send endpoint holding a numeric recipient, the message text, an instant-only flag
 * and an optional send date, each behind a plain getter and setter with no checks. Unset, they are
 * 0, null, false and null.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.AuthRequest;

import java.util.Date;

/**
 * Request of {@code /user/message/send}.
 */
public class UserMessageSendRequest extends AuthRequest {

    private long recipient;
    private String message;
    private boolean instantOnly;
    /**
     * The setter keeps the caller's Date object itself, so a later change to that object shows up
     * in this request.
     */
    private Date dateSendOn;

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

    public boolean getInstantOnly() {
        return instantOnly;
    }

    public void setInstantOnly(boolean instantOnly) {
        this.instantOnly = instantOnly;
    }

    public Date getDateSendOn() {
        return dateSendOn;
    }

    public void setDateSendOn(Date dateSendOn) {
        this.dateSendOn = dateSendOn;
    }
}
