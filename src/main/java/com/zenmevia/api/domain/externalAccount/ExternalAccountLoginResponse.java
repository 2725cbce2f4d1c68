/*
 * Returns an auth token string along with msisdn, info and a country code. None of these values is
 * checked here.
 */
package com.zenmevia.api.domain.externalAccount;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /external/account/login}.
 */
public class ExternalAccountLoginResponse extends Response {

    private String authToken;
    /**
     * msisdn is a Long rather than a long, so it is null when unset. Unboxing that null throws a
     * NullPointerException, so a caller checks it first.
     */
    private Long msisdn;
    private String info;
    private String countryCode;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public Long getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(Long msisdn) {
        this.msisdn = msisdn;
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
