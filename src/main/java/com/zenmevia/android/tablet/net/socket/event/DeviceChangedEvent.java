/*
 * Holds device capability values: whether calls can be placed or received, and a maximum MMS size.
 * Plain setters store them and getters return them unchanged; they are false and zero until set.
 */
package com.zenmevia.android.tablet.net.socket.event;

/**
 * Device changed
 */
public class DeviceChangedEvent extends Event
{

    private boolean canInitiateCall;
    private boolean canReceiveCall;
    private int maxMmsSize;

    public boolean canInitiateCall()
    {
        return canInitiateCall;
    }

    public boolean canReceiveCall()
    {
        return canReceiveCall;
    }

    public int getMaxMmsSize()
    {
        return maxMmsSize;
    }

    public void setCanInitiateCall(boolean canInitiateCall)
    {
        this.canInitiateCall = canInitiateCall;
    }

    public void setCanReceiveCall(boolean canReceiveCall)
    {
        this.canReceiveCall = canReceiveCall;
    }

    public void setMaxMmsSize(int maxMmsSize)
    {
        this.maxMmsSize = maxMmsSize;
    }

}
