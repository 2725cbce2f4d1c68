/*
 * Stores the attachment key tied to a draft in the "draft_attachments" table, where rows are
 * looked up by draft_key. Here the row id comes from the database: saveDraftAttachment inserts
 * when the object has no positive id and writes the generated id back onto it, so a later save of
 * the same object becomes an update.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevia.android.tablet.data.DraftAttachment;

public class DraftAttachmentsDb extends BaseDb {

	public static void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("draft_attachments", null, null);
	}
	
	/**
	 * Returns null when no row has this draft_key; if several rows match, only the first row the
	 * query returns is used.
	 */
	public static DraftAttachment getDraftAttachment(String draftKey) {
		DraftAttachment draftAttachment = null;
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("draft_attachments", null,
				"draft_key=?", new String[] { draftKey }, null, null, null);
		
		if (cursor != null) {
			if (cursor.moveToNext()) {
				draftAttachment = getDraftAttachmentFromCursor(cursor);
			}
			cursor.close();
		}
		
		return draftAttachment;
	}
	
	private static DraftAttachment getDraftAttachmentFromCursor(Cursor cursor) {
		DraftAttachment draftAttachment = new DraftAttachment();
		
		draftAttachment.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		draftAttachment.setDraftKey(cursor.getString(cursor.getColumnIndexOrThrow("draft_key")));
		draftAttachment.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
		
		return draftAttachment;
	}

	/**
	 * The _id column is not set here, so inserts get a generated id and updates never change it.
	 */
	private static ContentValues getValues(DraftAttachment draftAttachment) {
		ContentValues values = new ContentValues();
		
		putNull(values, "draft_key", draftAttachment.getDraftKey());
		putNull(values, "key", draftAttachment.getKey());
		
		return values;
	}

	/**
	 * db.insert returns -1 on failure, and that value is stored as the id; because -1 is not
	 * positive, the next save attempts an insert again.
	 */
	public static void saveDraftAttachment(DraftAttachment draftAttachment) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = getValues(draftAttachment);

		if (draftAttachment.getId() > 0) {
			db.update("draft_attachments", values, "_id=?",
					new String[] { String.valueOf(draftAttachment.getId()) });
		} else {
			long id = db.insert("draft_attachments", null, values);
			draftAttachment.setId(id);
		}
	}
		
}
