package com.zenmevia.android.tablet.data;

import android.graphics.Bitmap;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * A contact as kept by ContactsCache and ContactsDb, plus the helpers for the special addresses:
 * the echo contact, group chats (the group prefix followed by the group id) and MMS groups (the
 * member numbers joined with ';').
 */
public class Contact {

	/**
	 * Read from resources when the class loads, so App.getContext() must already be usable by
	 * then.
	 */
	public static final String ECHO_CONTACT_ADDRESS = App.getContext().getString(R.string.echo_contact_address);
	public static final String ECHO_CONTACT_NAME = App.getContext().getString(R.string.echo_contact_name);
	private static final String GROUP_PREFIX = App.getContext().getString(R.string.group_prefix);

	private int id;
	private String name;
	private String[] msisdns;
	private String[] msisdnsType;
	private String[] contactGroups;
	private byte[] avatar;
	private String avatarUrl;

	public static boolean isGroupChat(String msisdn) {
		return msisdn != null && msisdn.startsWith(GROUP_PREFIX);
	}

	/**
	 * The group id of a group chat address, or 0 if the address is none.
	 */
	public static int getGroupId(String msisdn) {
		if (isGroupChat(msisdn)) {
			try {
				return Integer.parseInt(msisdn.substring(GROUP_PREFIX.length()));
			} catch (NumberFormatException e) {
				App.warn("invalid group chat address: " + msisdn);
			}
		}
		return 0;
	}

	public static String getGroupMsisdn(int groupId) {
		return GROUP_PREFIX + groupId;
	}

	public static boolean isMmsGroupChat(String msisdn) {
		return msisdn != null && msisdn.contains(";");
	}

	/**
	 * Several recipients can be messaged together only as plain numbers: a group chat, an MMS
	 * group or the echo contact must be the only recipient.
	 */
	public static boolean isValidRecipientCombination(List<String> msisdns) {
		if (msisdns.size() > 1) {
			for (String msisdn : msisdns) {
				if (isGroupChat(msisdn) || isMmsGroupChat(msisdn) || ECHO_CONTACT_ADDRESS.equals(msisdn)) {
					return false;
				}
			}
		}
		return true;
	}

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

	public String[] getMsisdns() {
		return msisdns;
	}

	public void setMsisdns(String[] msisdns) {
		this.msisdns = msisdns;
	}

	/**
	 * The type label of each number, at the same index as in getMsisdns.
	 */
	public String[] getMsisdnsType() {
		return msisdnsType;
	}

	public void setMsisdnsType(String[] msisdnsType) {
		this.msisdnsType = msisdnsType;
	}

	public String[] getContactGroups() {
		return contactGroups;
	}

	public void setContactGroups(String[] contactGroups) {
		this.contactGroups = contactGroups;
	}

	/**
	 * The encoded avatar image, or null if it has not been loaded.
	 */
	public byte[] getAvatar() {
		return avatar;
	}

	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * The type label of the given number, or null if the contact has no such number or no label
	 * for it.
	 */
	public String getMsisdnType(String msisdn) {
		if (msisdns != null && msisdnsType != null) {
			for (int i = 0; i < msisdns.length && i < msisdnsType.length; i++) {
				if (msisdns[i] != null && msisdns[i].equals(msisdn)) {
					return msisdnsType[i];
				}
			}
		}
		return null;
	}

	/**
	 * Loads the image behind avatarUrl into avatar. Blocks, so it runs on a network thread. On
	 * failure avatar stays null.
	 */
	public void fetchAvatar() {
		InputStream in = null;
		try {
			in = new URL(avatarUrl).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			avatar = out.toByteArray();
		} catch (IOException e) {
			App.error("failed to fetch avatar of contact " + id, e);
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException ignored) { }
			}
		}
	}

	/**
	 * A coloured placeholder with the contact's initials, encoded as PNG. The colour follows the
	 * first number, as for contacts shown without a stored avatar.
	 */
	public byte[] createDefaultAvatar() {
		long recipient = msisdns != null && msisdns.length > 0 ? I18n.normalizeMsisdnApi(msisdns[0]) : 0;
		Bitmap bitmap = ColoredAvatarUtil.create(App.getContext(), name, recipient);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		bitmap.recycle();
		return out.toByteArray();
	}

}
