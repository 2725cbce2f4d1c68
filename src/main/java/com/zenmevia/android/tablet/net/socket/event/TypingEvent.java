/*
 * Carries a socket event saying someone is typing: the sender and recipient as strings and the
 * creation date as a long, with plain getters and setters.
 */
package com.zenmevia.android.tablet.net.socket.event;

/**
 * Someone is typing
 */
public class TypingEvent extends Event
{

    /**
     * Both ends are plain strings; nothing here checks their form.
     */
    private String sender;
    private String recipient;
    private long dateCreated;

    public String getSender()
    {
        return sender;
    }

    public String getRecipient()
    {
        return recipient;
    }

    public long getDateCreated()
    {
        return dateCreated;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public void setRecipient(String recipient)
    {
        this.recipient = recipient;
    }

    public void setDateCreated(long dateCreated)
    {
        this.dateCreated = dateCreated;
    }

}
