package com.zenmevia.api.domain;

/**
 * Base of the API requests made for the logged-in user, who is identified by the auth token.
 */
public class AuthRequest extends Request {

    private String authToken;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
