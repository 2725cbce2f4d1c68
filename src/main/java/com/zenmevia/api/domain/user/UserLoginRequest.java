/*
 * Carries a number and password for login; it extends Request, not AuthRequest, and the token
 * comes back in UserLoginResponse.
 */
package com.zenmevia.api.domain.user;

import com.zenmevia.api.domain.Request;

/**
 * Request of {@code /user/login}.
 */
public class UserLoginRequest extends Request {

    private long msisdn;
    /**
     * Held as a plain String in memory.
     */
    private String password;

    public long getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(long msisdn) {
        this.msisdn = msisdn;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
