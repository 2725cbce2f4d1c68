/*
 * Keeps Contact objects in the "contacts" table and reads them back, either all at once or
 * filtered through the search helpers inherited from BaseFulltextDb. Every read builds Contacts
 * row by row with getContactFromCursor, and saveContact writes the values built by getValues, so
 * the two must agree on column names. The list-valued fields (msisdns, their types, contact
 * groups) pass through toJson on write and jsonToStringArray on read.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevia.android.tablet.data.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsDb extends BaseFulltextDb {

	/**
	 * A null where clause makes SQLiteDatabase.delete remove every row in the table.
	 */
	public static void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("contacts", null, null);
	}

	/**
	 * Matches on _id only; a contact whose id is not stored deletes nothing and raises no error.
	 */
	public static void deleteContact(Contact contact) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("contacts", "_id=?", new String[] { String.valueOf(contact.getId()) });
	}
	
	/**
	 * Returns an empty list, not null, when the search cursor is null or has no rows; the cursor
	 * is closed after the last row is mapped.
	 */
	public static List<Contact> findContactsBySearchQuery(String query) {
		List<Contact> result = new ArrayList<Contact>();
		
		Cursor cursor = retrieveEntityCursorBySearch("contacts", "name", query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contact contact = getContactFromCursor(cursor);
				result.add(contact);
			}
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Columns are looked up by name, so column order in the query does not matter, but
	 * getColumnIndexOrThrow throws if any of these seven columns is missing, so every query
	 * feeding this method must select them all.
	 */
	private static Contact getContactFromCursor(Cursor cursor) {
		Contact contact = new Contact();
		contact.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		contact.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		contact.setMsisdns(jsonToStringArray(cursor.getString(cursor.getColumnIndexOrThrow("msisdns"))));
		contact.setMsisdnsType(jsonToStringArray(cursor.getString(cursor.getColumnIndexOrThrow("msisdns_type"))));
		contact.setContactGroups(jsonToStringArray(cursor.getString(cursor.getColumnIndexOrThrow("contact_groups"))));
		contact.setAvatarUrl(cursor.getString(cursor.getColumnIndexOrThrow("avatar_url")));
		contact.setAvatar(cursor.getBlob(cursor.getColumnIndexOrThrow("avatar")));
		return contact;
	}

	/**
	 * A null projection selects every column, which getContactFromCursor needs; no ordering is
	 * given, so list order is whatever SQLite returns.
	 */
	public static List<Contact> getContacts() {
		List<Contact> result = new ArrayList<Contact>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("contacts", null,
				null, null, null, null, null);		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contact contact = getContactFromCursor(cursor);
				result.add(contact);
			}
			cursor.close();
		}
		return result;
	}

	public static List<String> getSearchSuggestions(String query) {
		return findSimpleSuggestions("contacts", "name", query);
	}
	
	/**
	 * The _id column is set here too, so the update and the fallback insert in saveContact write
	 * the same full row.
	 */
	private static ContentValues getValues(Contact contact) {
		ContentValues values = new ContentValues();
		
		putNull(values, "_id", contact.getId());
		putNull(values, "name", contact.getName());
		putNull(values, "msisdns", toJson(contact.getMsisdns()));
		putNull(values, "msisdns_type", toJson(contact.getMsisdnsType()));
		putNull(values, "contact_groups", toJson(contact.getContactGroups()));
		putNull(values, "avatar_url", contact.getAvatarUrl());
		putNull(values, "avatar", contact.getAvatar());
		
		return values;
	}
	
	/**
	 * Update-then-insert by _id: for a contact with id 42 that is not stored yet, update matches
	 * no row and returns 0, so the same values are inserted. Saving it again then updates instead
	 * of adding a duplicate.
	 */
	public static void saveContact(Contact contact) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = getValues(contact);
		int updated = db.update("contacts", values,
				"_id=?", new String[] { String.valueOf(contact.getId()) });
		if (updated == 0) {
			db.insert("contacts", null, values);
		}
	}
	
}
