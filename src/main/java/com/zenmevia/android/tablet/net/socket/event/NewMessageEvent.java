/*
 * Carries a socket event about a new message: server message id, address, text, origin and send
 * date, each with a plain getter and setter.
 */
package com.zenmevia.android.tablet.net.socket.event;

/**
 * New message
 */
public class NewMessageEvent extends Event
{

    /**
     * An int, the same type as Message's messageId, not its long local id.
     */
    private int messageId;
    private String address;
    private String message;
    /**
     * A raw int, as Message keeps its origin; nothing here checks it against known connectors.
     */
    private int origin;
    private long dateSent;

    public int getMessageId()
    {
        return messageId;
    }

    public String getAddress()
    {
        return address;
    }

    public String getMessage()
    {
        return message;
    }

    public int getOrigin()
    {
        return origin;
    }

    public long getDateSent()
    {
        return dateSent;
    }

    public void setMessageId(int messageId)
    {
        this.messageId = messageId;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setOrigin(int origin)
    {
        this.origin = origin;
    }

    public void setDateSent(long dateSent)
    {
        this.dateSent = dateSent;
    }

}
