/*
 * Holds the parts as an array that is null until set. The getter returns the stored array itself,
 * not a copy.
 */
package com.zenmevia.api.domain.attachment;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /attachment/parts/get}.
 */
public class AttachmentGetPartsResponse extends Response {

    private AttachmentPart[] parts;

    public AttachmentPart[] getParts() {
        return parts;
    }

    public void setParts(AttachmentPart[] parts) {
        this.parts = parts;
    }
}
