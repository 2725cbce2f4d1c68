/*
 * Carries a text, its encoding code and a cod flag for several recipients given as numbers.
 */
package com.zenmevia.api.domain.sms;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /sms/send}.
 */
public class SmsSendRequest extends AuthRequest {

    /**
     * Numbers are longs, so a leading zero of a dialled form cannot be kept; the array is stored
     * by reference.
     */
    private long[] recipients;
    private String message;
    /**
     * 0 when unset; no values are defined in this class.
     */
    private int encoding;
    /**
     * False unless set.
     */
    private boolean cod;

    public long[] getRecipients() {
        return recipients;
    }

    public void setRecipients(long[] recipients) {
        this.recipients = recipients;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public boolean getCod() {
        return cod;
    }

    public void setCod(boolean cod) {
        this.cod = cod;
    }
}
