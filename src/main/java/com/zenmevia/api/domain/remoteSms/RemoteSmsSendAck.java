package com.zenmevia.api.domain.remoteSms;

/**
 * The acknowledgement of one recipient of {@code /remote/sms/send}.
 */
public class RemoteSmsSendAck {

    private int messageId;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
