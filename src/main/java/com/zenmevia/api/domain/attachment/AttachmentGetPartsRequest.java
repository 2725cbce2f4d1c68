/*
 * Names one attachment by its key, with the auth token and API key inherited from AuthRequest and
 * Request.
 */
package com.zenmevia.api.domain.attachment;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /attachment/parts/get}.
 */
public class AttachmentGetPartsRequest extends AuthRequest {

    private String attachmentKey;

    public String getAttachmentKey() {
        return attachmentKey;
    }

    public void setAttachmentKey(String attachmentKey) {
        this.attachmentKey = attachmentKey;
    }
}
