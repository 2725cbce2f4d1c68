/*
 * Carries a socket event reporting a subscription change: a raw int status and a long period end,
 * each with a plain getter and setter.
 */
package com.zenmevia.android.tablet.net.socket.event;

/**
 * Subscription changed
 */
public class SubscriptionChangedEvent extends Event
{

    private int status;
    private long datePeriodEnd;

    public int getStatus()
    {
        return status;
    }

    public long getDatePeriodEnd()
    {
        return datePeriodEnd;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setDatePeriodEnd(long datePeriodEnd)
    {
        this.datePeriodEnd = datePeriodEnd;
    }

}
