/*
 * Persists Conversation rows in the "conversations" table: it loads all of them, saves one by id,
 * deletes one together with its messages, and reports the highest id in use. Reads map a row in
 * getConversationFromCursor, and writes build values in getValues over the same eleven columns, so
 * a new field must be added in both. Deleting a conversation calls into MessagesDb, which links
 * the two tables through each message's conversation_id.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevia.android.tablet.data.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationsDb extends BaseDb {

	public static void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("conversations", null, null);
	}
	
	/**
	 * Messages are removed only when a conversation row was actually deleted; an unknown id gives
	 * deleted == 0 and leaves the messages table untouched. The two deletes run as separate
	 * statements.
	 */
	public static void deleteConversation(Conversation conversation) {
		SQLiteDatabase db = getWritableDatabase();
		int deleted = db.delete("conversations",
				"_id=?", new String[] { String.valueOf(conversation.getId()) });
		if (deleted > 0) {
			MessagesDb.deleteMessages(conversation.getId());
		}
	}

	/**
	 * Counts and ids are read as int, and the date and draft times as long; every column is looked
	 * up by name.
	 */
	private static Conversation getConversationFromCursor(Cursor cursor) {
		Conversation conversation = new Conversation();
		conversation.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		conversation.setMsisdn(cursor.getString(cursor.getColumnIndexOrThrow("msisdn")));
		conversation.setSnippet(cursor.getString(cursor.getColumnIndexOrThrow("snippet")));
		conversation.setMessagesUnread(cursor.getInt(cursor.getColumnIndexOrThrow("messages_unread")));
		conversation.setMessagesUnsent(cursor.getInt(cursor.getColumnIndexOrThrow("messages_unsent")));
		conversation.setMaxMessageId(cursor.getInt(cursor.getColumnIndexOrThrow("max_message_id")));
		conversation.setDateLastMessage(cursor.getLong(cursor.getColumnIndexOrThrow("date_last_message")));
		conversation.setDraft(cursor.getString(cursor.getColumnIndexOrThrow("draft")));
		conversation.setDraftDate(cursor.getLong(cursor.getColumnIndexOrThrow("draft_date")));
		conversation.setDraftScheduledDate(cursor.getLong(cursor.getColumnIndexOrThrow("draft_scheduled_date")));
		conversation.setAttachmentKey(cursor.getString(cursor.getColumnIndexOrThrow("attachment_key")));
		return conversation;
	}

	/**
	 * Returns every conversation in no specified order; an empty table or a null cursor yields an
	 * empty list.
	 */
	public static List<Conversation> getConversations() {
		List<Conversation> result = new ArrayList<Conversation>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("conversations", null,
				null, null, null, null, null);		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Conversation conversation = getConversationFromCursor(cursor);
				result.add(conversation);
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * An aggregate query returns one row even on an empty table, where MAX(_id) is SQL NULL and
	 * cursor.getInt(0) reads that NULL. result starts at 0 to cover the case where no row comes
	 * back.
	 */
	public static int getMaxId() {
		int result = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("conversations", new String[] { "MAX(_id)" }, null, null, null, null, null);
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * The _id column is included, so the update and the fallback insert in saveConversation write
	 * the same full row, including the id.
	 */
	private static ContentValues getValues(Conversation conversation) {
		ContentValues values = new ContentValues();
		
		putNull(values, "_id", conversation.getId());
		putNull(values, "msisdn", conversation.getMsisdn());
		putNull(values, "snippet", conversation.getSnippet());
		putNull(values, "messages_unread", conversation.getMessagesUnread());
		putNull(values, "messages_unsent", conversation.getMessagesUnsent());
		putNull(values, "max_message_id", conversation.getMaxMessageId());
		putNull(values, "date_last_message", conversation.getDateLastMessage());
		putNull(values, "draft", conversation.getDraft());
		putNull(values, "draft_date", conversation.getDraftDate());
		putNull(values, "draft_scheduled_date", conversation.getDraftScheduledDate());
		putNull(values, "attachment_key", conversation.getAttachmentKey());
		
		return values;
	}
	
	/**
	 * Update-then-insert by _id: when no row has this id, update returns 0 and the same values are
	 * inserted. Calling it again with the same conversation then updates the row instead of
	 * duplicating it.
	 */
	public static void saveConversation(Conversation conversation) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = getValues(conversation);
		int updated = db.update("conversations", values,
				"_id=?", new String[] { String.valueOf(conversation.getId()) });
		if (updated == 0) {
			db.insert("conversations", null, values);
		}
	}

}
