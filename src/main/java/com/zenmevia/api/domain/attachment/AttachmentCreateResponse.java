/*
 * Holds only an attachment key, a field name that AttachmentGetPartsRequest and
 * AttachmentUploadedPartRequest also carry. It is null until set.
 */
package com.zenmevia.api.domain.attachment;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /attachment/create}.
 */
public class AttachmentCreateResponse extends Response {

    private String attachmentKey;

    public String getAttachmentKey() {
        return attachmentKey;
    }

    public void setAttachmentKey(String attachmentKey) {
        this.attachmentKey = attachmentKey;
    }
}
