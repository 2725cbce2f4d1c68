package com.zenmevia.api.domain;

/**
 * Base of every API request: the API key is sent with each call.
 */
public class Request {

    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
