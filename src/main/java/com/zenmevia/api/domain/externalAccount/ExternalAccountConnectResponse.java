package com.zenmevia.api.domain.externalAccount;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /external/account/connect}.
 */
public class ExternalAccountConnectResponse extends Response {
}
