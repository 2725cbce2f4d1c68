package com.zenmevia.api.domain.userDevice;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/device/client/delete}.
 */
public class UserDeviceClientDeleteResponse extends Response {
}
