/*
 * Returns how many calls are unread.
 */
package com.zenmevia.api.domain.userCall;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/call/count/unread}.
 */
public class UserCallCountUnreadResponse extends Response {

    /**
     * 0 until set, which is also the value for no unread calls.
     */
    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
