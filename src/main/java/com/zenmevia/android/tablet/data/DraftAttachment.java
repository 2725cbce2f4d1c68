package com.zenmevia.android.tablet.data;

/**
 * Pairs the local draft key of a message's attachments with the attachment key the server
 * created for them (null until created).
 */
public class DraftAttachment {

	private long id;
	private String draftKey;
	private String key;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDraftKey() {
		return draftKey;
	}

	public void setDraftKey(String draftKey) {
		this.draftKey = draftKey;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
