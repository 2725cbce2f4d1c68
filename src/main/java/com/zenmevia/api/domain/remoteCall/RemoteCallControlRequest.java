/*
 * Targets one call by id with an action code.
 */
package com.zenmevia.api.domain.remoteCall;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /remote/call/control}.
 */
public class RemoteCallControlRequest extends AuthRequest {

    private int callId;
    /**
     * A plain int code; this class defines no allowed values and does no range check, and it is 0
     * when unset.
     */
    private int action;

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
