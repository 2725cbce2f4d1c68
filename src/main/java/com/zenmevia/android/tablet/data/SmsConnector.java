package com.zenmevia.android.tablet.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;

/**
 * A channel messages can be sent through, as kept by ConnectorsCache and SmsConnectorsDb. Ids 0
 * (SIM), 1 (the vendor's SMS gateway), 2 (friends, app-to-app) and 3 (MMS) are well known; the
 * others are further connectors of the server.
 */
public class SmsConnector {

	/**
	 * Side of the icon of a connector without a fixed colour, in dp.
	 */
	private static final int ICON_SIZE_DP = 24;

	private int id;
	private String name;
	private int color;
	private int maxLength;
	private int maxRecipients;
	private int encodings;
	private String recipientRegex;
	private int priorityNational;
	private int priorityForeign;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getMaxRecipients() {
		return maxRecipients;
	}

	public void setMaxRecipients(int maxRecipients) {
		this.maxRecipients = maxRecipients;
	}

	/**
	 * A bit mask of the encodings the connector takes.
	 */
	public int getEncodings() {
		return encodings;
	}

	public void setEncodings(int encodings) {
		this.encodings = encodings;
	}

	public String getRecipientRegex() {
		return recipientRegex;
	}

	public void setRecipientRegex(String recipientRegex) {
		this.recipientRegex = recipientRegex;
	}

	public int getPriorityNational() {
		return priorityNational;
	}

	public void setPriorityNational(int priorityNational) {
		this.priorityNational = priorityNational;
	}

	public int getPriorityForeign() {
		return priorityForeign;
	}

	public void setPriorityForeign(int priorityForeign) {
		this.priorityForeign = priorityForeign;
	}

	/**
	 * The colour resource of the send button of the well-known connectors 0 to 3, the same
	 * colours the message list uses for them. 0 for any other connector, which shows getIcon.
	 */
	public int getIconDefaultColorId() {
		switch (id) {
		case 0:
			return R.color.send_button_sim_color;
		case 1:
			return R.color.send_button_mysms_color;
		case 2:
			return R.color.friends_color;
		case 3:
			return R.color.send_button_sim_mms_color;
		default:
			return 0;
		}
	}

	/**
	 * A round icon filled with the connector's own colour.
	 */
	public Bitmap getIcon() {
		int size = (int) (ICON_SIZE_DP * App.getContext().getResources().getDisplayMetrics().density);
		Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return icon;
	}

}
