package com.zenmevia.api.domain.sms;

/**
 * The acknowledgement of one recipient of {@code /sms/send}.
 */
public class SmsSendAck {

    private int messageId;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
