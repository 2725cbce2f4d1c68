/*
 * Holds one part's id, type number, file name, size and two address strings, each with a getter
 * and setter.
 */
package com.zenmevia.api.domain.attachment;

/**
 * A file of an attachment, with the addresses to download it and its preview.
 */
public class AttachmentPart {

    private int partId;
    private int typeId;
    private String fileName;
    /**
     * fileSize is an int, so it tops out at 2147483647. partId, typeId and fileSize all read 0
     * when never set.
     */
    private int fileSize;
    /**
     * url and previewUrl are stored as plain strings and are not parsed or checked here. Either
     * one stays null when unset.
     */
    private String url;
    private String previewUrl;

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }
}
