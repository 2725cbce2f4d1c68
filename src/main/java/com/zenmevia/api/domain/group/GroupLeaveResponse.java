package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /group/leave}.
 */
public class GroupLeaveResponse extends Response {
}
