/*
 * Pairs a numeric type with an oauthToken string. Unlike ExternalAccountLoginRequest, it extends
 * AuthRequest, so it also carries the user's auth token.
 */
package com.zenmevia.api.domain.externalAccount;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /external/account/connect}.
 */
public class ExternalAccountConnectRequest extends AuthRequest {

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
