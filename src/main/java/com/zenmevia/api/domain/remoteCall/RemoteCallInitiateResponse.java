/*
 * Returns the request id the server assigned when a remote call is initiated.
 */
package com.zenmevia.api.domain.remoteCall;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /remote/call/initiate}.
 */
public class RemoteCallInitiateResponse extends Response {

    /**
     * Holds 0 until the setter runs.
     */
    private int requestId;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
