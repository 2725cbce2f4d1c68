package com.zenmevia.android.tablet.data;

/**
 * A message of a conversation as kept by ConversationsCache and MessagesDb. id is the local row
 * id; messageId is the server's id, 0 while the message has no server copy.
 */
public class Message {

	/**
	 * Ids 0 to 6 come from the server. The negative ids are local only: the message is still
	 * waiting to be uploaded or sent, or that failed. MessageStatusDisplay switches on the same
	 * ids.
	 */
	public static enum Status {
		NONE(0),
		PENDING(1),
		COMPLETED(2),
		UNDELIVERED(3),
		SENDING(4),
		UNSENT(5),
		UNSENT_NO_CREDIT(6),
		TO_UPLOAD(-10),
		UPLOAD_FAILED(-11),
		TO_SEND(-12),
		SEND_FAILED(-13);

		public final int id;

		Status(int id) {
			this.id = id;
		}

		/**
		 * Never null: ids without a matching constant map to NONE.
		 */
		public static Status fromId(int id) {
			for (Status status : values()) {
				if (status.id == id) {
					return status;
				}
			}
			return NONE;
		}
	}

	private long id;
	private int messageId;
	private int conversationId;
	private String message;
	private boolean incoming;
	private boolean read;
	private boolean seen;
	private boolean locked;
	private int origin;
	private Status status;
	private long dateScheduled;
	private long dateSent;
	private int errorCode;
	private int sortOrder;
	private String draftAttachmentKey;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getConversationId() {
		return conversationId;
	}

	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * The channel: the id of the connector the message went through (see MessageSender).
	 */
	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * In ms; 0 when the message is not scheduled.
	 */
	public long getDateScheduled() {
		return dateScheduled;
	}

	public void setDateScheduled(long dateScheduled) {
		this.dateScheduled = dateScheduled;
	}

	public long getDateSent() {
		return dateSent;
	}

	public void setDateSent(long dateSent) {
		this.dateSent = dateSent;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getDraftAttachmentKey() {
		return draftAttachmentKey;
	}

	public void setDraftAttachmentKey(String draftAttachmentKey) {
		this.draftAttachmentKey = draftAttachmentKey;
	}

}
