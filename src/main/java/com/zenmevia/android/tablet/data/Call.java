package com.zenmevia.android.tablet.data;

/**
 * A call of the call log as kept by CallsCache and CallsDb. The calls themselves happen on the
 * user's phone; id is the local row id and callId the server's.
 */
public class Call {

	/**
	 * The ids are the server's call status ids (UserCall status, socket events, push "status").
	 * OTHER stands for every call that is neither ringing, active nor missed, for instance an
	 * answered call that has ended.
	 */
	public static enum Status {
		OTHER(0),
		RINGING(1),
		ACTIVE(2),
		MISSED(3);

		public final int id;

		Status(int id) {
			this.id = id;
		}

		/**
		 * Never null: ids without a matching constant map to OTHER.
		 */
		public static Status fromId(int id) {
			for (Status status : values()) {
				if (status.id == id) {
					return status;
				}
			}
			return OTHER;
		}
	}

	private long id;
	private int callId;
	private String address;
	private boolean incoming;
	private boolean read;
	private int duration;
	private Status status;
	private long dateCall;
	private long hangupDate;
	private boolean speakerPhoneOn;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	/**
	 * In seconds.
	 */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public long getDateCall() {
		return dateCall;
	}

	public void setDateCall(long dateCall) {
		this.dateCall = dateCall;
	}

	/**
	 * Set locally when the user hangs up, 0 otherwise. Not stored in the database.
	 */
	public long getHangupDate() {
		return hangupDate;
	}

	public void setHangupDate(long hangupDate) {
		this.hangupDate = hangupDate;
	}

	/**
	 * Local state of an active call. Not stored in the database.
	 */
	public boolean isSpeakerPhoneOn() {
		return speakerPhoneOn;
	}

	public void setSpeakerPhoneOn(boolean speakerPhoneOn) {
		this.speakerPhoneOn = speakerPhoneOn;
	}

}
