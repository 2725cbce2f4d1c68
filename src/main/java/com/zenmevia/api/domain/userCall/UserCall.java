/*
 * Describes one entry of the call log: its id, address, direction, duration, read state, status
 * code and time.
 */
package com.zenmevia.api.domain.userCall;

import java.util.Date;

/**
 * A call of the user's call log.
 */
public class UserCall {

    private int callId;
    private String address;
    /**
     * False unless set.
     */
    private boolean incoming;
    /**
     * An int with no unit stated; 0 when unset.
     */
    private int duration;
    /**
     * False unless set, so an entry built without setting it reads as unread.
     */
    private boolean read;
    /**
     * An int code with no values defined here.
     */
    private int status;
    /**
     * Null until set; the getter and setter share the same Date instance with callers.
     */
    private Date dateCall;

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public Date getDateCall() {
        return dateCall;
    }

    public void setDateCall(Date dateCall) {
        this.dateCall = dateCall;
    }
}
