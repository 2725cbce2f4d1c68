/*
 * Saves, lists, deletes and clears SmsConnector rows in the "sms_connectors" table.
 * getConnectorFromCursor reads and getValues writes the same nine columns by name, so a new
 * connector field has to be added to both. Saving relies on SQLite's REPLACE conflict handling
 * rather than a separate update step, and deleting matches on _id alone. clear removes every
 * connector at once, since the delete has no where clause.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevia.android.tablet.data.SmsConnector;

import java.util.ArrayList;
import java.util.List;

public class SmsConnectorsDb extends BaseDb {

	public static void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("sms_connectors", null, null);
	}

	public static void deleteConnector(SmsConnector connector) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("sms_connectors", "_id=?", new String[] { String.valueOf(connector.getId()) });
	}
		
	/**
	 * Every column except name and recipient_regex is read as int, so encodings comes back as the
	 * single integer getValues stored, not as a list.
	 */
	private static SmsConnector getConnectorFromCursor(Cursor cursor) {
		SmsConnector connector = new SmsConnector();
		connector.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		connector.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		connector.setColor(cursor.getInt(cursor.getColumnIndexOrThrow("color")));
		connector.setMaxLength(cursor.getInt(cursor.getColumnIndexOrThrow("max_length")));
		connector.setMaxRecipients(cursor.getInt(cursor.getColumnIndexOrThrow("max_recipients")));
		connector.setEncodings(cursor.getInt(cursor.getColumnIndexOrThrow("encodings")));
		connector.setRecipientRegex(cursor.getString(cursor.getColumnIndexOrThrow("recipient_regex")));
		connector.setPriorityNational(cursor.getInt(cursor.getColumnIndexOrThrow("priority_national")));
		connector.setPriorityForeign(cursor.getInt(cursor.getColumnIndexOrThrow("priority_foreign")));
		return connector;
	}

	/**
	 * Returns every connector in no specified order; an empty table or a null cursor gives an
	 * empty list.
	 */
	public static List<SmsConnector> getConnectors() {
		List<SmsConnector> result = new ArrayList<SmsConnector>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("sms_connectors", null, null, null, null, null, null);		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SmsConnector connector = getConnectorFromCursor(cursor);
				result.add(connector);
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * _id is written along with every other column, so a conflict on it replaces the stored
	 * connector rather than adding a second row.
	 */
	private static ContentValues getValues(SmsConnector connector) {
		ContentValues values = new ContentValues();
		
		putNull(values, "_id", connector.getId());
		putNull(values, "name", connector.getName());
		putNull(values, "color", connector.getColor());
		putNull(values, "max_length", connector.getMaxLength());
		putNull(values, "max_recipients", connector.getMaxRecipients());
		putNull(values, "encodings", connector.getEncodings());
		putNull(values, "recipient_regex", connector.getRecipientRegex());
		putNull(values, "priority_national", connector.getPriorityNational());
		putNull(values, "priority_foreign", connector.getPriorityForeign());
		
		return values;
	}
	
	/**
	 * With CONFLICT_REPLACE, a stored row that clashes on a primary or unique key is deleted
	 * before this one is inserted. Saving a connector that matches a stored row therefore replaces
	 * that row as a whole instead of merging columns.
	 */
	public static void saveConnector(SmsConnector connector) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = getValues(connector);
		db.insertWithOnConflict("sms_connectors", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

}
