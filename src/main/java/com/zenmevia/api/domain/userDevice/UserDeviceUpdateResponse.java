package com.zenmevia.api.domain.userDevice;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/device/update}.
 */
public class UserDeviceUpdateResponse extends Response {
}
