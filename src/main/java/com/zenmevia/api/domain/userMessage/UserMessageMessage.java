/*
 * Describes one message: id, address, text, direction, read and locked flags, status and origin
 * codes, and two dates.
 */
package com.zenmevia.api.domain.userMessage;

import java.util.Date;

/**
 * A message of a conversation.
 */
public class UserMessageMessage {

    /**
     * Same int id type as the ids of UserMessageDeleteListRequest and RemoteSmsResendRequest.
     */
    private int messageId;
    private String address;
    private String message;
    /**
     * This and the other boolean fields default to false when unset.
     */
    private boolean incoming;
    private boolean read;
    /**
     * An int code with no values defined here; 0 when unset.
     */
    private int status;
    private boolean locked;
    /**
     * Another int code without defined values; kept apart from status.
     */
    private int origin;
    /**
     * Null until set; kept apart from dateStatus, which holds a separate Date.
     */
    private Date dateSent;
    /**
     * Null until set; the setter keeps the caller's Date instance, so later changes to it show
     * here.
     */
    private Date dateStatus;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public Date getDateSent() {
        return dateSent;
    }

    public void setDateSent(Date dateSent) {
        this.dateSent = dateSent;
    }

    public Date getDateStatus() {
        return dateStatus;
    }

    public void setDateStatus(Date dateStatus) {
        this.dateStatus = dateStatus;
    }
}
