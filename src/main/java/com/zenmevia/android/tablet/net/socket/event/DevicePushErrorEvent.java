package com.zenmevia.android.tablet.net.socket.event;

/**
 * Error registering device for push service
 */
public class DevicePushErrorEvent extends Event
{
}
