/*
 * Carries a socket event reporting a new status of a sent message, identified by its server
 * message id and address, with plain getters and setters for all five fields.
 */
package com.zenmevia.android.tablet.net.socket.event;

/**
 * Status of a sent message changed
 */
public class MessageStatusEvent extends Event
{

    private int messageId;
    private String address;
    /**
     * Kept as the raw int, unlike the call events, so whoever reads it does the mapping to a
     * status type.
     */
    private int status;
    private long dateSent;
    private long dateStatus;

    public int getMessageId()
    {
        return messageId;
    }

    public String getAddress()
    {
        return address;
    }

    public int getStatus()
    {
        return status;
    }

    public long getDateSent()
    {
        return dateSent;
    }

    public long getDateStatus()
    {
        return dateStatus;
    }

    public void setMessageId(int messageId)
    {
        this.messageId = messageId;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setDateSent(long dateSent)
    {
        this.dateSent = dateSent;
    }

    public void setDateStatus(long dateStatus)
    {
        this.dateStatus = dateStatus;
    }

}
