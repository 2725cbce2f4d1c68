/*
 * Returns the auth token from a login along with an info string and a country code.
 */
package com.zenmevia.api.domain.user;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/login}.
 */
public class UserLoginResponse extends Response {

    /**
     * Null until set; kept as an opaque string with no format check.
     */
    private String authToken;
    private String info;
    /**
     * A plain String with no format enforced.
     */
    private String countryCode;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
