/*
 * Stores and reads rows of the attachment_uploads table, each holding the upload parameters
 * (bucket, key, ACL, content headers, policy, signature, status flags) for one attachment, with a
 * separate row for its preview. saveUpload turns an upload into ContentValues through getValues.
 * It updates by _id when the object already has a positive id; otherwise it inserts and writes the
 * new row id back into the object, so later saves of the same object update that row. getUpload
 * finds a row by attachment id plus preview flag and maps it through getUploadFromCursor. Booleans
 * are stored as 1 or 0 and read back by comparing with 1.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevia.android.tablet.data.AttachmentUpload;

public class AttachmentUploadsDb extends BaseDb {

	/**
	 * The null where clause and arguments match all rows, so every stored upload is removed.
	 */
	public static void clear() {
		final SQLiteDatabase database = getWritableDatabase();
    database.delete("attachment_uploads", null, null);
	}
	
	/**
	 * Returns null when no row matches; if several rows share the attachment id and flag, only the
	 * first one the query yields is used, and no ordering is requested.
	 */
	public static AttachmentUpload getUpload(long id, boolean preview) {
	  AttachmentUpload result = null;
    final SQLiteDatabase database = getReadableDatabase();
    // The flag is passed as "1" or "0" to match the integers getValues writes.
    Cursor cursor = database.query("attachment_uploads", null, "attachment_id=? AND preview=?", new String[] { String.valueOf(id), preview ? "1" : "0" }, null, null, null);
    if(cursor != null) {
      if(cursor.moveToNext()) {
        result = getUploadFromCursor(cursor);
      }
      cursor.close();
    }
    return result;		
	}
	
	/**
	 * Columns are found by name with getColumnIndexOrThrow, so a cursor missing any of them throws
	 * IllegalArgumentException; getUpload passes a null projection, which selects all columns. Any
	 * flag value other than 1 reads as false.
	 */
	private static AttachmentUpload getUploadFromCursor(Cursor cursor) {
	  AttachmentUpload result = new AttachmentUpload();
	  result.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
	  result.setAttachmentId(cursor.getLong(cursor.getColumnIndexOrThrow("attachment_id")));
	  result.setPreview(cursor.getInt(cursor.getColumnIndexOrThrow("preview"))==1);
	  result.setAwsAccessKeyId(cursor.getString(cursor.getColumnIndexOrThrow("aws_access_key_id")));
	  
	  result.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow("bucket_name")));
	  result.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
	  result.setAcl(cursor.getString(cursor.getColumnIndexOrThrow("acl")));
	  result.setContentType(cursor.getString(cursor.getColumnIndexOrThrow("content_type")));
	  result.setContentDisposition(cursor.getString(cursor.getColumnIndexOrThrow("content_disposition")));
	  result.setStorageClass(cursor.getString(cursor.getColumnIndexOrThrow("storage_class")));
	  result.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("policy")));
	  result.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("signature")));
	  result.setUploaded(cursor.getInt(cursor.getColumnIndexOrThrow("uploaded"))==1);
	  result.setComplete(cursor.getInt(cursor.getColumnIndexOrThrow("complete"))==1);
	  return result;
	}
	
	/**
	 * _id is left out, so an update never changes the row id and an insert lets SQLite assign it.
	 */
	private static ContentValues getValues(AttachmentUpload upload) {
	  ContentValues values = new ContentValues();
	  putNull(values, "attachment_id", upload.getAttachmentId());
	  putNull(values, "preview", upload.isPreview() ? 1 : 0);
	  putNull(values, "aws_access_key_id", upload.getAwsAccessKeyId());
	  
	  putNull(values, "bucket_name", upload.getBucketName());
	  putNull(values, "key", upload.getKey());
	  putNull(values, "acl", upload.getAcl());
	  putNull(values, "content_type", upload.getContentType());
	  putNull(values, "content_disposition", upload.getContentDisposition());
	  putNull(values, "storage_class", upload.getStorageClass());
	  putNull(values, "policy", upload.getPolicy());
	  putNull(values, "signature", upload.getSignature());
	  putNull(values, "uploaded", upload.isUploaded() ? 1 : 0);
	  putNull(values, "complete", upload.isComplete() ? 1 : 0);
    return values;
	}
	
	public static void saveUpload(AttachmentUpload upload) {
    final SQLiteDatabase database = getWritableDatabase();
    ContentValues values = getValues(upload);
    // An id of zero or below means the upload has not been stored yet. insert returns -1 when it
    // fails, and that value is written back, so the next save tries to insert again.
    if(upload.getId() > 0) {
      database.update("attachment_uploads", values, "_id=?", new String[] { String.valueOf(upload.getId())} );
    } else {
      upload.setId(database.insert("attachment_uploads", null, values));
    }	  
	}
}
