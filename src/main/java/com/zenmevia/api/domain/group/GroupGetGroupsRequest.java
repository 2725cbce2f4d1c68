package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /group/get/groups}.
 */
public class GroupGetGroupsRequest extends AuthRequest {
}
