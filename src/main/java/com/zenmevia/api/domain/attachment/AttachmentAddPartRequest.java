/*
 * Carries one part's name, size, type number and preview flag with the attachment key, and
 * inherits the auth token and API key from AuthRequest and Request.
 */
package com.zenmevia.api.domain.attachment;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /attachment/part/add}.
 */
public class AttachmentAddPartRequest extends AuthRequest {

    private String attachmentKey;
    private int typeId;
    private String fileName;
    /**
     * fileSize is an int, so it cannot hold a value above 2147483647. Left unset, it reads 0, as
     * typeId does.
     */
    private int fileSize;
    /**
     * preview starts as false, and its getter is named getPreview rather than isPreview.
     */
    private boolean preview;

    public String getAttachmentKey() {
        return attachmentKey;
    }

    public void setAttachmentKey(String attachmentKey) {
        this.attachmentKey = attachmentKey;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public boolean getPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
