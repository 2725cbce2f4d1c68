/*
 * Updates the push registration id of an existing device, named by the same int deviceId that
 * UserDeviceClientGetResponse carries.
 */
package com.zenmevia.api.domain.userDevice;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/device/update}.
 */
public class UserDeviceUpdateRequest extends AuthRequest {

    /**
     * 0 when unset.
     */
    private int deviceId;
    /**
     * Null when unset; no format check.
     */
    private String pushRegistrationId;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        this.pushRegistrationId = pushRegistrationId;
    }
}
