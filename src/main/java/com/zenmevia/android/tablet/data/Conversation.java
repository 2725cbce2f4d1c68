package com.zenmevia.android.tablet.data;

import android.text.TextUtils;

/**
 * A conversation as kept by ConversationsCache and ConversationsDb. msisdn is its address: a
 * phone number, a group chat address or a ';'-joined MMS group.
 */
public class Conversation {

	private int id;
	private String msisdn;
	private String snippet;
	private int messagesUnread;
	private int messagesUnsent;
	private int maxMessageId;
	private long dateLastMessage;
	private String draft;
	private long draftDate;
	private long draftScheduledDate;
	private String attachmentKey;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public int getMessagesUnread() {
		return messagesUnread;
	}

	public void setMessagesUnread(int messagesUnread) {
		this.messagesUnread = messagesUnread;
	}

	public int getMessagesUnsent() {
		return messagesUnsent;
	}

	public void setMessagesUnsent(int messagesUnsent) {
		this.messagesUnsent = messagesUnsent;
	}

	public int getMaxMessageId() {
		return maxMessageId;
	}

	public void setMaxMessageId(int maxMessageId) {
		this.maxMessageId = maxMessageId;
	}

	public long getDateLastMessage() {
		return dateLastMessage;
	}

	public void setDateLastMessage(long dateLastMessage) {
		this.dateLastMessage = dateLastMessage;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public long getDraftDate() {
		return draftDate;
	}

	public void setDraftDate(long draftDate) {
		this.draftDate = draftDate;
	}

	/**
	 * In ms; 0 when the draft is not scheduled.
	 */
	public long getDraftScheduledDate() {
		return draftScheduledDate;
	}

	public void setDraftScheduledDate(long draftScheduledDate) {
		this.draftScheduledDate = draftScheduledDate;
	}

	public String getAttachmentKey() {
		return attachmentKey;
	}

	public void setAttachmentKey(String attachmentKey) {
		this.attachmentKey = attachmentKey;
	}

	/**
	 * True when a draft text or a draft attachment is stored.
	 */
	public boolean hasDraft() {
		return !TextUtils.isEmpty(draft) || !TextUtils.isEmpty(attachmentKey);
	}

}
