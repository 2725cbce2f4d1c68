/*
 * Gives the address a remote call is to be placed to.
 */
package com.zenmevia.api.domain.remoteCall;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /remote/call/initiate}.
 */
public class RemoteCallInitiateRequest extends AuthRequest {

    /**
     * A free-form string, not parsed or checked here; null when unset.
     */
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
