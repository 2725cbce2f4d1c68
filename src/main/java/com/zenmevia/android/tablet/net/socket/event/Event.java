package com.zenmevia.android.tablet.net.socket.event;

/**
 * Base of the socket events. Each event is filled from the "event_data" JSON of a socket
 * message by JSONUnmarshaller, one setter per JSON key; keys without a setter, such as "name",
 * are skipped.
 */
public abstract class Event
{
}
