/*
 * Returns a page of calls as UserCall objects.
 */
package com.zenmevia.api.domain.userCall;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/call/get}.
 */
public class UserCallGetCallsResponse extends Response {

    /**
     * Null until set; holds the UserCall array itself.
     */
    private UserCall[] calls;

    public UserCall[] getCalls() {
        return calls;
    }

    public void setCalls(UserCall[] calls) {
        this.calls = calls;
    }
}
