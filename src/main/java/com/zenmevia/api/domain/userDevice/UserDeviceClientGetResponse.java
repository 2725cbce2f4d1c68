/*
 * Returns the device id for the client described in the request.
 */
package com.zenmevia.api.domain.userDevice;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/device/client/get}.
 */
public class UserDeviceClientGetResponse extends Response {

    /**
     * 0 until set.
     */
    private int deviceId;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
