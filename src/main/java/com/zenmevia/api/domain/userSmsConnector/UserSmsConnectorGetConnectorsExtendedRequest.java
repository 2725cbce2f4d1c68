package com.zenmevia.api.domain.userSmsConnector;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/sms/connector/connectors/extended/get}.
 */
public class UserSmsConnectorGetConnectorsExtendedRequest extends AuthRequest {
}
