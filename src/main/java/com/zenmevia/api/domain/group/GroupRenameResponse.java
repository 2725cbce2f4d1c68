package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /group/rename}.
 */
public class GroupRenameResponse extends Response {
}
