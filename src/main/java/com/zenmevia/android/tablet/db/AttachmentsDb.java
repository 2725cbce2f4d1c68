/*
 * Caches attachment records in the attachments table, looked up by attachment key and type, and
 * expires them by last access time. Every save stamps date_last_access with the current time, and
 * getAttachments refreshes that stamp on the rows it reads. As a result, cleanup removes only rows
 * that were neither saved nor read in the last 14 days. saveAttachment writes the object's own
 * _id, tries an update first and inserts only when no row had that id. getMaxId reports the
 * largest stored id.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenmevia.android.tablet.attachments.AttachmentKey;
import com.zenmevia.android.tablet.data.Attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsDb extends BaseDb {

  public static void cleanup() {
    /* remove attachments not accessed within the last 14 days */
    long date = System.currentTimeMillis() - 1209600000L;
    final SQLiteDatabase database = getWritableDatabase();
    database.delete("attachments", "date_last_access<?", new String[] { String.valueOf(date) });
  }
  
	public static void clear() {
		final SQLiteDatabase database = getWritableDatabase();
    database.delete("attachments", null, null);
	}

	/**
	 * Only the attachment's id is used to find the row; its other fields are ignored.
	 */
	public static void deleteAttachment(Attachment attachment) {
	  final SQLiteDatabase database = getWritableDatabase();
    database.delete("attachments", "_id=?", new String[] { String.valueOf(attachment.getId())});
	}
	
	/**
	 * The uri column holds the text that putNull wrote from Uri.toString, so it is parsed back
	 * here, and a NULL stays null.
	 */
	private static Attachment getAttachmentFromCursor(Cursor cursor) {
	  Attachment result = new Attachment();
		result.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		result.setAttachmentType(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_type")));
		result.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
		result.setPartId(cursor.getInt(cursor.getColumnIndexOrThrow("part_id")));
		result.setTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("type_id")));
		result.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
		result.setFileSize(cursor.getInt(cursor.getColumnIndexOrThrow("file_size")));
		result.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
		result.setPreviewImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("preview_image_url")));
		result.setPreviewImage(cursor.getBlob(cursor.getColumnIndexOrThrow("preview_image")));
		result.setErrorCode(cursor.getInt(cursor.getColumnIndexOrThrow("error_code")));
		final String uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
    result.setUri(uri == null ? null : Uri.parse(uri));
		return result;
	}
	
	/**
	 * Returns an empty list when nothing matches. The access stamp is then refreshed with the same
	 * key and type parameters, so it touches the same set of rows that was just read.
	 */
	public static List<Attachment> getAttachments(AttachmentKey key) {
		List<Attachment> result = new ArrayList<Attachment>();
    final SQLiteDatabase database = getReadableDatabase();
    final String[] parameters = new String[] { key.getAttachmentKey(), String.valueOf(key.getType()) };    
    Cursor cursor = database.query("attachments", null, "key=? AND attachment_type=?", parameters, null, null, null);
    if(cursor != null) {						
      while(cursor.moveToNext()) {
    	  result.add(getAttachmentFromCursor(cursor));
      }
      cursor.close();
    }
    
    /* update date_last_access */
    final long date = System.currentTimeMillis();
    final ContentValues values = new ContentValues();
    values.put("date_last_access", date);
    // This runs even when no rows matched, in which case the update simply changes zero rows.
    database.update("attachments", values, "key=? AND attachment_type=?", parameters);    
		return result;
	}
	
	/**
	 * MAX over an empty table still yields one row, holding NULL, which getInt reads as 0, so an
	 * empty table gives 0.
	 */
	public static int getMaxId() {
		int result = 0;
		final SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.query("attachments", new String[] { "MAX(_id)"}, null, null, null, null, null);
		if(cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
  /**
   * _id comes from the caller's object, so the caller decides which row is written;
   * date_last_access is set to the current time on every save.
   */
  private static ContentValues getValues(Attachment attachment) {
    ContentValues values = new ContentValues();
    putNull(values, "_id", attachment.getId());
    putNull(values, "attachment_type", attachment.getAttachmentType());
    putNull(values, "key", attachment.getKey());
    putNull(values, "part_id", attachment.getPartId());
    putNull(values, "type_id", attachment.getTypeId());
    putNull(values, "file_name", attachment.getFileName());
    putNull(values, "file_size", attachment.getFileSize());
    putNull(values, "url", attachment.getUrl());
    putNull(values, "uri", attachment.getUri());
    putNull(values, "preview_image_url", attachment.getPreviewImageUrl());
    putNull(values, "preview_image", attachment.getPreviewImage());
    putNull(values, "error_code", attachment.getErrorCode());
    putNull(values, "date_last_access", System.currentTimeMillis());
    return values;
  }
  
  public static void saveAttachment(Attachment attachment) {
    final SQLiteDatabase database = getWritableDatabase();
    final ContentValues values = getValues(attachment);
    // update returns the number of rows changed. Zero means no row has this id yet, so the same
    // values, including _id, are inserted.
    int count = database.update("attachments", values, "_id=?", new String[] { String.valueOf(attachment.getId())});
    if(count == 0) {
      database.insert("attachments", null, values);
    }
  }    
}
