/*
 * Carries the same type and oauthToken pair as ExternalAccountConnectRequest, but extends Request,
 * so it holds the API key and no auth token.
 */
package com.zenmevia.api.domain.externalAccount;

import com.zenmevia.api.domain.Request;

/**
 * Request of {@code /external/account/login}.
 */
public class ExternalAccountLoginRequest extends Request {

    private int type;
    private String oauthToken;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }
}
