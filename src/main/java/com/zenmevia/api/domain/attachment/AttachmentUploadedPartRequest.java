/*
 * Names one part by attachment key and partId, with the auth token inherited from AuthRequest.
 */
package com.zenmevia.api.domain.attachment;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /attachment/part/uploaded}.
 */
public class AttachmentUploadedPartRequest extends AuthRequest {

    private String attachmentKey;
    /**
     * partId reads 0 when never set, and the class does not tell that apart from a real id of 0.
     */
    private int partId;

    public String getAttachmentKey() {
        return attachmentKey;
    }

    public void setAttachmentKey(String attachmentKey) {
        this.attachmentKey = attachmentKey;
    }

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }
}
