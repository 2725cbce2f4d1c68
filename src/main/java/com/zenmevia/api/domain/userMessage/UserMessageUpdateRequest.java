/*
 * Names one message by its int id and carries a locked flag and a read flag for it. All three are
 * primitives, so a request whose setters were never called holds id 0 and false for both flags.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/message/update}.
 */
public class UserMessageUpdateRequest extends AuthRequest {

    private int messageId;
    private boolean locked;
    private boolean read;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
