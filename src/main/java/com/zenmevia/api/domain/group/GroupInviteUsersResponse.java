package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /group/invite/users}.
 */
public class GroupInviteUsersResponse extends Response {
}
