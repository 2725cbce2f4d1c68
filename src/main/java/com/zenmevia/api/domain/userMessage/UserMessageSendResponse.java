/*
 * Carries the sent message's int id and its send time back from the send endpoint. The Date is
 * stored and returned by reference, not copied.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.Response;

import java.util.Date;

/**
 * Response of {@code /user/message/send}.
 */
public class UserMessageSendResponse extends Response {

    private int messageId;
    private Date dateSent;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Date getDateSent() {
        return dateSent;
    }

    public void setDateSent(Date dateSent) {
        this.dateSent = dateSent;
    }
}
