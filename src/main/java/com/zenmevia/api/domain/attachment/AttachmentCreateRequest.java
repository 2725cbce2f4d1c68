package com.zenmevia.api.domain.attachment;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /attachment/create}.
 */
public class AttachmentCreateRequest extends AuthRequest {
}
