/*
 * Holds the request id and status of a remote call. setStatus takes a numeric code and converts it
 * through Status.from, and status stays null until it is set.
 */
package com.zenmevia.android.tablet.net.socket.event;

/**
 * Status of remote call
 */
public class RemoteCallStatusEvent extends Event
{

    public static enum Status
    {
        OTHER(-1),

        ACCEPTED(0),

        TIMEOUT(1);

        public int id;

        Status(int id)
        {
            this.id = id;
        }

        /**
         * Scans the constants for a matching id. Any unknown code, such as 5, falls back to OTHER,
         * just as -1 does.
         */
        public static Status from(int id)
        {
            for (Status s : values()) {
                if (s.id == id) {
                    return s;
                }
            }

            return OTHER;
        }
    }

    private int requestId;
    private Status status;

    public int getRequestId()
    {
        return requestId;
    }

    public Status getStatus()
    {
        return status;
    }

    public void setRequestId(int requestId)
    {
        this.requestId = requestId;
    }

    public void setStatus(int status)
    {
        this.status = Status.from(status);
    }

}
