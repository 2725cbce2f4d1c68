/*
 * Holds a search query and a result limit for the search endpoint, with no checks; an unset query
 * is null and an unset limit is 0.
 */
package com.zenmevia.api.domain.userMessage;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/message/search}.
 */
public class UserMessageSearchRequest extends AuthRequest {

    private String query;
    private int limit;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
