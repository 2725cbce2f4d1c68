/*
 * Holds the id given to the added part and two separate AmazonS3Upload form sets, one for the file
 * and one named for its preview.
 */
package com.zenmevia.api.domain.attachment;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /attachment/part/add}.
 */
public class AttachmentAddPartResponse extends Response {

    private int partId;
    private AmazonS3Upload amazonS3Upload;
    /**
     * Either upload reference is null until set, so a reader checks it before use. partId reads 0
     * when unset.
     */
    private AmazonS3Upload previewAmazonS3Upload;

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public AmazonS3Upload getAmazonS3Upload() {
        return amazonS3Upload;
    }

    public void setAmazonS3Upload(AmazonS3Upload amazonS3Upload) {
        this.amazonS3Upload = amazonS3Upload;
    }

    public AmazonS3Upload getPreviewAmazonS3Upload() {
        return previewAmazonS3Upload;
    }

    public void setPreviewAmazonS3Upload(AmazonS3Upload previewAmazonS3Upload) {
        this.previewAmazonS3Upload = previewAmazonS3Upload;
    }
}
