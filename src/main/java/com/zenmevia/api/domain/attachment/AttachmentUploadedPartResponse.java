package com.zenmevia.api.domain.attachment;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /attachment/part/uploaded}.
 */
public class AttachmentUploadedPartResponse extends Response {
}
