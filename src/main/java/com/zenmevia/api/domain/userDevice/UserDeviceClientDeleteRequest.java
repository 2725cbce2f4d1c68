/*
 * Names the device client to remove by its id.
 */
package com.zenmevia.api.domain.userDevice;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/device/client/delete}.
 */
public class UserDeviceClientDeleteRequest extends AuthRequest {

    /**
     * 0 when unset; a single device per request.
     */
    private int deviceId;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
