/*
 * Identifies by id the message to resend.
 */
package com.zenmevia.api.domain.remoteSms;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /remote/sms/resend}.
 */
public class RemoteSmsResendRequest extends AuthRequest {

    /**
     * 0 when unset; only one message can be named per request.
     */
    private int messageId;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
