/*
 * Reads and writes Message rows in the "messages" table, each tied to a conversation by
 * conversation_id. getMessageFromCursor and getValues are the two halves of the row mapping used
 * by every read and by saveMessage: flags are stored as 0/1 integers and a message_id of 0 is
 * stored as NULL. Beyond plain saves and deletes, it pages through a conversation in sort_order
 * and finds a conversation's latest message by date_sent. It also steps one incoming message
 * forward or backward for a widget, using the (date_sent, _id) pair as the order. ConversationsDb
 * calls deleteMessages when it removes a conversation.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevia.android.tablet.data.Message;

import java.util.ArrayList;
import java.util.List;

public class MessagesDb extends BaseFulltextDb {

	public static void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("messages", null, null);
	}

	public static void deleteMessage(Message message) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("messages", "_id=?", new String[] { String.valueOf(message.getId()) });
	}

	/**
	 * Removes every message of one conversation; ConversationsDb.deleteConversation calls this
	 * after its own row is gone.
	 */
	public static void deleteMessages(int conversationId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("messages", "conversation_id=?", new String[] { String.valueOf(conversationId) });
	}
	
	/**
	 * Same MAX(_id) query as ConversationsDb.getMaxId, but read as long to match the long message
	 * ids; an empty table leaves the result read from a NULL, and no row leaves 0.
	 */
	public static long getMaxId() {
		long result = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("messages", new String[] { "MAX(_id)" }, null, null, null, null, null);
		if (cursor.moveToNext()) {
			result = cursor.getLong(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns the latest message by date_sent, with the query limited to one row, or null for a
	 * conversation without messages. Ties on date_sent have no second sort key, so which tied row
	 * comes back is not fixed.
	 */
	public static Message getMaxMessage(int conversationId) {
		Message message = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("messages", null,
				"conversation_id=?", new String[] { String.valueOf(conversationId) },
				null, null, "date_sent DESC", "1");
		if (cursor != null) {
			if (cursor.moveToNext()) {
				message = getMessageFromCursor(cursor);
			}
			cursor.close();
		}
		return message;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public static Message getMessage(long id) {
		Message message = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("messages", null,
				"_id=?", new String[] { String.valueOf(id) },
				null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				message = getMessageFromCursor(cursor);
			}
			cursor.close();
		}
		return message;
	}
	
	/**
	 * Finds the neighbour of the current message among incoming messages: the next one when
	 * backwards is false, the previous one when true. The key (date_sent, _id) lets messages that
	 * share a timestamp still be visited one at a time. A currentMessageDateSent of 0 or less
	 * drops the position filter and returns the first match, or the last when going backwards.
	 * justUnread adds read=0, and a positive conversationId limits the search to one conversation.
	 * Returns null when nothing lies beyond the current message.
	 */
	public static Message getMessageForWidget(long currentMessageId, long currentMessageDateSent,
			long conversationId, boolean justUnread, boolean backwards) {
		Message message = null;
		SQLiteDatabase db = getReadableDatabase();

		StringBuffer selection = new StringBuffer();
		List<String> selectionArgList = new ArrayList<String>();
		selection.append("incoming").append("=1");
		// Example, forward from date_sent 1000 and id 7: the clause becomes (date_sent>? or
		// (date_sent=? and _id>?)) with args 1000, 1000, 7. A message at 1000 with id 9 qualifies,
		// one with id 5 does not. Arguments must be added in the same order as the ? marks.
		if (currentMessageDateSent > 0) {
			selection.append(" and (")
				.append("date_sent").append(backwards ? "<?" : ">?");
			selectionArgList.add(String.valueOf(currentMessageDateSent));
			// Without a current id, only strictly later (or earlier) timestamps qualify, so other
			// messages sharing the current timestamp are skipped.
			if (currentMessageId > 0) {
				selection.append(" or (")
					.append("date_sent").append("=? and ")
					.append("_id").append(backwards ? "<?)" : ">?)");
				selectionArgList.add(String.valueOf(currentMessageDateSent));
				selectionArgList.add(String.valueOf(currentMessageId));
			}
			selection.append(")");
		}
		if (justUnread) {
			selection.append(" and ").append("read").append("=0");
		}
		if (conversationId > 0) {
			selection.append(" and ").append("conversation_id").append("=?");
			selectionArgList.add(String.valueOf(conversationId));
		}
		
		// Both keys follow the direction of backwards, giving "date_sent DESC, _id DESC" or
		// "date_sent, _id". With a limit of one, that returns the nearest message on the requested
		// side.
		String orderBy = new StringBuilder().append("date_sent").append(backwards ? " DESC" : "")
			.append(", ").append("_id").append(!backwards ? "" : " DESC").toString();
		Cursor cursor = db.query("messages", null,
				selection.toString(),
				selectionArgList.toArray(new String[selectionArgList.size()]),
				null, null, orderBy, "1");
		if (cursor != null) {
			if (cursor.moveToNext()) {
				message = getMessageFromCursor(cursor);
			}
			cursor.close();
		}
		
		return message;
	}

	/**
	 * A NULL message_id becomes 0, the inverse of getValues. Flags read true only for the value 1.
	 * The status integer goes through Message.Status.fromId.
	 */
	private static Message getMessageFromCursor(Cursor cursor) {
		Message message = new Message();
		message.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		message.setMessageId(cursor.isNull(cursor.getColumnIndexOrThrow("message_id"))
				? 0 : cursor.getInt(cursor.getColumnIndexOrThrow("message_id")));
		message.setConversationId(cursor.getInt(cursor.getColumnIndexOrThrow("conversation_id")));
		message.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
		message.setIncoming(cursor.getInt(cursor.getColumnIndexOrThrow("incoming")) == 1);
		message.setRead(cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 1);
		message.setSeen(cursor.getInt(cursor.getColumnIndexOrThrow("seen")) == 1);
		message.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow("locked")) == 1);
		message.setOrigin(cursor.getInt(cursor.getColumnIndexOrThrow("origin")));
		message.setStatus(Message.Status.fromId(cursor.getInt(cursor.getColumnIndexOrThrow("status"))));
		message.setDateScheduled(cursor.getLong(cursor.getColumnIndexOrThrow("date_scheduled")));
		message.setDateSent(cursor.getLong(cursor.getColumnIndexOrThrow("date_sent")));
		message.setErrorCode(cursor.getInt(cursor.getColumnIndexOrThrow("error_code")));
		message.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("sort_order")));
		message.setDraftAttachmentKey(cursor.getString(cursor.getColumnIndexOrThrow("draft_attachment_key")));
		return message;
	}

	/**
	 * Sorts ascending by sort_order, moves to cursorOffset, then reads up to count rows, inserting
	 * each at index 0 so the list comes back reversed. Example: with ten rows, offset 2 and count
	 * 3 read positions 2, 3 and 4 and return them as [4, 3, 2]. An offset past the end, or a count
	 * of 0, gives an empty list.
	 */
	public static List<Message> getMessages(int conversationId, int count, int cursorOffset) {
		List<Message> result = new ArrayList<Message>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("messages", null,
				"conversation_id=?", new String[] { String.valueOf(conversationId) },
				null, null, "sort_order");		
		if (cursor != null) {
			if (cursor.moveToPosition(cursorOffset)) {
				for (int i = 0; i < count; i++) {
					// The first pass uses the row that moveToPosition already selected; later
					// passes advance, and the loop stops early when the cursor runs out.
					if (i == 0 || cursor.moveToNext()) {
						Message message = getMessageFromCursor(cursor);
						result.add(0, message);
					} else {
						break;
					}
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * A messageId of 0 is stored as NULL and a null status as 0; booleans become 1 or 0, matching
	 * what getMessageFromCursor expects.
	 */
	private static ContentValues getValues(Message message) {
		ContentValues values = new ContentValues();
		
		putNull(values, "_id", message.getId());
		putNull(values, "message_id", message.getMessageId() == 0 ? null : Integer.valueOf(message.getMessageId()));
		putNull(values, "conversation_id", message.getConversationId());
		putNull(values, "message", message.getMessage());
		putNull(values, "incoming", message.isIncoming() ? 1 : 0);
		putNull(values, "read", message.isRead() ? 1 : 0);
		putNull(values, "seen", message.isSeen() ? 1 : 0);
		putNull(values, "locked", message.isLocked() ? 1 : 0);
		putNull(values, "origin", message.getOrigin());
		putNull(values, "status", message.getStatus() == null ? 0 : message.getStatus().id);
		putNull(values, "date_scheduled", message.getDateScheduled());
		putNull(values, "date_sent", message.getDateSent());
		putNull(values, "error_code", message.getErrorCode());
		putNull(values, "sort_order", message.getSortOrder());
		putNull(values, "draft_attachment_key", message.getDraftAttachmentKey());
		
		return values;
	}
	
	/**
	 * Updates by _id, falling back to an insert when no row has this id; both use
	 * CONFLICT_REPLACE. With that mode, a clash with another row on a unique constraint is
	 * resolved by SQLite deleting that other row, so the write goes through.
	 */
	public static void saveMessage(Message message) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = getValues(message);
		int updated = db.updateWithOnConflict("messages", values,
				"_id=?", new String[] { String.valueOf(message.getId()) },
				SQLiteDatabase.CONFLICT_REPLACE);
		if (updated == 0) {
			db.insertWithOnConflict("messages", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
	
	/**
	 * Marks every message of the conversation, incoming or outgoing, as both read and seen; no
	 * other columns change.
	 */
	public static void setMessagesRead(int conversationId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("read", 1);
		values.put("seen", 1);
		db.update("messages", values, 
				"conversation_id=?", new String[] { String.valueOf(conversationId) });
	}
	
}
