/*
 * Returns the user's connectors as an array of UserSmsConnectorExtended; the array is stored and
 * handed out by reference and stays null until set.
 */
package com.zenmevia.api.domain.userSmsConnector;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/sms/connector/connectors/extended/get}.
 */
public class UserSmsConnectorGetConnectorsExtendedResponse extends Response {

    private UserSmsConnectorExtended[] connectors;

    public UserSmsConnectorExtended[] getConnectors() {
        return connectors;
    }

    public void setConnectors(UserSmsConnectorExtended[] connectors) {
        this.connectors = connectors;
    }
}
