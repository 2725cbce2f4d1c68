/*
 * Returns an array of SmsSendAck, each with a message id, and the date sent.
 */
package com.zenmevia.api.domain.sms;

import com.zenmevia.api.domain.Response;

import java.util.Date;

/**
 * Response of {@code /sms/send}.
 */
public class SmsSendResponse extends Response {

    /**
     * Null until set.
     */
    private SmsSendAck[] smsSendAcks;
    /**
     * Null until set; a shared Date instance, not a copy.
     */
    private Date dateSent;

    public SmsSendAck[] getSmsSendAcks() {
        return smsSendAcks;
    }

    public void setSmsSendAcks(SmsSendAck[] smsSendAcks) {
        this.smsSendAcks = smsSendAcks;
    }

    public Date getDateSent() {
        return dateSent;
    }

    public void setDateSent(Date dateSent) {
        this.dateSent = dateSent;
    }
}
