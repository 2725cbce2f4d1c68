/*
 * Returns an array of acknowledgements, each carrying a message id, and the sent date.
 */
package com.zenmevia.api.domain.remoteSms;

import com.zenmevia.api.domain.Response;

import java.util.Date;

/**
 * Response of {@code /remote/sms/send}.
 */
public class RemoteSmsSendResponse extends Response {

    /**
     * Null until set; each element is a separate RemoteSmsSendAck with its own message id.
     */
    private RemoteSmsSendAck[] remoteSmsSendAcks;
    /**
     * Null until set.
     */
    private Date dateSent;

    public RemoteSmsSendAck[] getRemoteSmsSendAcks() {
        return remoteSmsSendAcks;
    }

    public void setRemoteSmsSendAcks(RemoteSmsSendAck[] remoteSmsSendAcks) {
        this.remoteSmsSendAcks = remoteSmsSendAcks;
    }

    public Date getDateSent() {
        return dateSent;
    }

    public void setDateSent(Date dateSent) {
        this.dateSent = dateSent;
    }
}
