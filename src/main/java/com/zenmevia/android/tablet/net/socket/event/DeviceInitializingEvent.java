/*
 * Carries one initializing flag, which stays false until setInitializing sets it.
 */
package com.zenmevia.android.tablet.net.socket.event;

/**
 * Device is initializing
 */
public class DeviceInitializingEvent extends Event
{

    private boolean initializing;

    public boolean isInitializing()
    {
        return initializing;
    }

    public void setInitializing(boolean initializing)
    {
        this.initializing = initializing;
    }

}
