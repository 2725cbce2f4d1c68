package com.zenmevia.api.domain;

/**
 * Base of every API response: 0 means success, any other value is an error code.
 */
public class Response {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
