package com.zenmevia.android.tablet.data;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

/**
 * One file of an attachment as kept by AttachmentsCache and AttachmentsDb. key is the attachment
 * (or draft) key the file belongs to; partId is -1 until the server has registered the part.
 */
public class Attachment {

	private long id;
	private int attachmentType;
	private String key;
	private int partId = -1;
	private int typeId;
	private String fileName;
	private int fileSize;
	private String url;
	private Uri uri;
	private String previewImageUrl;
	private byte[] previewImage;
	private int errorCode;
	private Drawable previewDrawable;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(int attachmentType) {
		this.attachmentType = attachmentType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getPartId() {
		return partId;
	}

	public void setPartId(int partId) {
		this.partId = partId;
	}

	/**
	 * 1 = jpeg image, 2 = png image, 0 = other file.
	 */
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

	/**
	 * In bytes.
	 */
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

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public void setPreviewImageUrl(String previewImageUrl) {
		this.previewImageUrl = previewImageUrl;
	}

	public byte[] getPreviewImage() {
		return previewImage;
	}

	public void setPreviewImage(byte[] previewImage) {
		this.previewImage = previewImage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * The decoded preview image. Not stored in the database.
	 */
	public Drawable getPreviewDrawable() {
		return previewDrawable;
	}

	public void setPreviewDrawable(Drawable previewDrawable) {
		this.previewDrawable = previewDrawable;
	}

	/**
	 * Derived from the extension of the file name, e.g. "image/png" for "a.PNG". Never null: a
	 * name without a known extension gives "application/octet-stream".
	 */
	public String getMimeType() {
		String mimeType = null;
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			if (dot >= 0 && dot < fileName.length() - 1) {
				String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				if (mimeType == null) {
					mimeType = URLConnection.guessContentTypeFromName("file." + extension);
				}
			}
		}
		return mimeType != null ? mimeType : "application/octet-stream";
	}

	/**
	 * The file size for display, e.g. "830 B", "12 KB" or "1.4 MB".
	 */
	public String getReadableFileSize() {
		if (fileSize < 1024) {
			return fileSize + " B";
		} else if (fileSize < 1024 * 1024) {
			return (fileSize / 1024) + " KB";
		}
		return String.format(Locale.US, "%.1f MB", fileSize / (1024f * 1024f));
	}

}
