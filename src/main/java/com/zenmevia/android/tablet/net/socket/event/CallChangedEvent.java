/*
 * Carries a socket event about a change to an existing call: plain fields with getters and
 * setters, the status turned into a Call.Status when set, the same seven fields as NewCallEvent.
 */
package com.zenmevia.android.tablet.net.socket.event;

import com.zenmevia.android.tablet.data.Call;

/**
 * Call changed
 */
public class CallChangedEvent extends Event
{

    private int callId;
    private boolean incoming;
    private long dateCall;
    private int duration;
    private String address;
    private boolean read;
    /**
     * The field's type differs from its setter's parameter: the enum is stored, not the int the
     * setter receives.
     */
    private Call.Status status;

    public int getCallId()
    {
        return callId;
    }

    public boolean isIncoming()
    {
        return incoming;
    }

    public long getDateCall()
    {
        return dateCall;
    }

    public int getDuration()
    {
        return duration;
    }

    public String getAddress()
    {
        return address;
    }

    public boolean isRead()
    {
        return read;
    }

    public Call.Status getStatus()
    {
        return status;
    }

    public void setCallId(int callId)
    {
        this.callId = callId;
    }

    public void setIncoming(boolean incoming)
    {
        this.incoming = incoming;
    }

    public void setDateCall(long dateCall)
    {
        this.dateCall = dateCall;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setRead(boolean read)
    {
        this.read = read;
    }

    /**
     * Takes the raw id. getStatus returns null until this is called.
     */
    public void setStatus(int status)
    {
        // Each call runs Call.Status.fromId again and overwrites the stored status; no raw id is
        // kept to convert later.
        this.status = Call.Status.fromId(status);
    }

}
