package com.zenmevia.android.tablet.data;

/**
 * The channel last chosen for a number, and whether app-to-app messaging is available for it, as
 * cached by ContactsCache and ContactRoutingDb.
 */
public class ContactRouting {

	private int id;
	private String msisdn;
	private int channel;
	private boolean a2aAvailable;
	private long lastUpdate;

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

	/**
	 * The connector id.
	 */
	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public boolean isA2aAvailable() {
		return a2aAvailable;
	}

	public void setA2aAvailable(boolean a2aAvailable) {
		this.a2aAvailable = a2aAvailable;
	}

	/**
	 * In ms.
	 */
	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

}
