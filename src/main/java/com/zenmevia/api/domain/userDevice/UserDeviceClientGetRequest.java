/*
 * Sends an OS code and a push registration id, and gets a device id back in
 * UserDeviceClientGetResponse.
 */
package com.zenmevia.api.domain.userDevice;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/device/client/get}.
 */
public class UserDeviceClientGetRequest extends AuthRequest {

    /**
     * An int code with no values defined here; 0 when unset.
     */
    private int os;
    /**
     * Null when unset.
     */
    private String pushRegistrationId;

    public int getOs() {
        return os;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        this.pushRegistrationId = pushRegistrationId;
    }
}
