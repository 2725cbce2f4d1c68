/*
 * Static wrappers for the device calls: delete, look up and update. Each copies its arguments onto
 * a fresh request object through setters, then passes the service path, that request and the
 * response class to Api.request and returns its result unchanged.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.userDevice.UserDeviceClientDeleteRequest;
import com.zenmevia.api.domain.userDevice.UserDeviceClientDeleteResponse;
import com.zenmevia.api.domain.userDevice.UserDeviceClientGetRequest;
import com.zenmevia.api.domain.userDevice.UserDeviceClientGetResponse;
import com.zenmevia.api.domain.userDevice.UserDeviceUpdateRequest;
import com.zenmevia.api.domain.userDevice.UserDeviceUpdateResponse;

public class UserDeviceEndpoint {
    
    public static UserDeviceClientDeleteResponse deleteDevice(int deviceId) {
        UserDeviceClientDeleteRequest request = new UserDeviceClientDeleteRequest();
        request.setDeviceId(deviceId);
        
        return Api.request("/user/device/client/delete", request, UserDeviceClientDeleteResponse.class);
    }
    
    /**
     * Both os and pushRegistrationId go onto the request as given; a null pushRegistrationId
     * reaches the setter without any check here.
     */
    public static UserDeviceClientGetResponse getDevice(int os, String pushRegistrationId) {
        UserDeviceClientGetRequest request = new UserDeviceClientGetRequest();
        request.setOs(os);
        request.setPushRegistrationId(pushRegistrationId);
        
        return Api.request("/user/device/client/get", request, UserDeviceClientGetResponse.class);
    }
    
    /**
     * The device is addressed by deviceId rather than by os, and the new pushRegistrationId
     * travels with it in the same request.
     */
    public static UserDeviceUpdateResponse updateDevice(int deviceId, String pushRegistrationId) {
        UserDeviceUpdateRequest request = new UserDeviceUpdateRequest();
        request.setDeviceId(deviceId);
        request.setPushRegistrationId(pushRegistrationId);

        return Api.request("/user/device/update", request, UserDeviceUpdateResponse.class);
    }
}
