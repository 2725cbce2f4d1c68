/*
 * Keeps call records in the calls table. saveCall upserts by _id: it updates with CONFLICT_REPLACE
 * and inserts with CONFLICT_REPLACE when no row had that id. getValues writes NULL for an id of
 * zero or below so that SQLite assigns one, but the new id is not copied back into the Call.
 * getCalls pages through calls newest first and returns each page oldest first.
 * deleteInactiveCalls keeps only rows whose status is ACTIVE.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevia.android.tablet.data.Call;

import java.util.ArrayList;
import java.util.List;

public class CallsDb extends BaseDb 
{
  public static void clear() {
    final SQLiteDatabase database = BaseDb.getWritableDatabase();
    database.delete("calls", null, null);
  }
  
  public static void deleteCall(Call call) {
    final SQLiteDatabase database = getWritableDatabase();
    database.delete("calls", "_id=?", new String[] { String.valueOf(call.getId())});
  }
  
  /**
   * Rows whose status differs from ACTIVE's id are deleted; a NULL status fails the != test in
   * SQL, so such rows are kept.
   */
  public static void deleteInactiveCalls() {
    final SQLiteDatabase database = getWritableDatabase();
    database.delete("calls", "status!=?", new String[] { String.valueOf(Call.Status.ACTIVE.id)});
  }
  
  private static Call getCallFromCursor(Cursor cursor) {
    Call result = new Call();
    result.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    result.setCallId(cursor.getInt(cursor.getColumnIndexOrThrow("call_id")));    
    result.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
    result.setIncoming(cursor.getInt(cursor.getColumnIndexOrThrow("incoming"))==1);
    result.setRead(cursor.getInt(cursor.getColumnIndexOrThrow("read"))==1);
    result.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
    result.setStatus(Call.Status.fromId(cursor.getInt(cursor.getColumnIndexOrThrow("status"))));
    result.setDateCall(cursor.getLong(cursor.getColumnIndexOrThrow("date_call")));
    return result;
  }
  
  /**
   * Example: with count 3 and offset 2, the cursor starts at the third newest row and reads
   * positions 2, 3 and 4. Each row is inserted at index 0, giving [4, 3, 2], oldest first. The i
   * == 0 test stops the loop from stepping past the row moveToPosition already selected. An offset
   * past the end, or a count of 0, gives an empty list, and fewer remaining rows give a shorter
   * list.
   */
  public static List<Call> getCalls(int count, int offset) {
    List<Call> result = new ArrayList<Call>();
    final SQLiteDatabase database = getReadableDatabase();
    Cursor cursor = database.query("calls", null, null, null, null, null, "date_call DESC, _id DESC");
    if(cursor != null) {
      if(cursor.moveToPosition(offset) == true) {
        for(int i=0; i<count && (i == 0 || cursor.moveToNext()); i++) {
          result.add(0, getCallFromCursor(cursor));
        }
      }
      cursor.close();
    }
    return result;
  }
  
  /**
   * An empty table gives MAX = NULL, which getLong reads as 0.
   */
  public static long getMaxId() {
    long result = 0;
    final SQLiteDatabase database = getReadableDatabase();
    Cursor cursor = database.query("calls", new String[] { "MAX(_id)"}, null, null, null, null, null);
    if(cursor.moveToNext()) {
      result = cursor.getLong(0);
    }
    cursor.close();
    return result;
  }
  
  private static ContentValues getValues(Call call) {
    ContentValues values = new ContentValues();
    long id = call.getId();
    // A NULL _id on insert lets SQLite assign a new row id; the update in saveCall then matches
    // "0" or a negative id and changes nothing.
    putNull(values, "_id", id > 0 ? call.getId() : null);
    putNull(values, "call_id", call.getCallId() != 0 ? call.getCallId() : null);
    putNull(values, "address", call.getAddress());
    putNull(values, "incoming", call.isIncoming() ? 1 : 0);
    putNull(values, "read", call.isRead() ? 1 : 0);
    putNull(values, "duration", call.getDuration());
    // A missing status is stored as 0.
    putNull(values, "status", call.getStatus() == null ? 0 : call.getStatus().id);
    putNull(values, "date_call", call.getDateCall());
    return values;
  }
  
  public static void saveCall(Call call) {
    final SQLiteDatabase database = getWritableDatabase();
    final ContentValues values = getValues(call);
    // With CONFLICT_REPLACE, SQLite deletes any other row whose unique constraint these values
    // would break, both on the update and on the insert.
    int count = database.updateWithOnConflict("calls", values, "_id=?", new String[] { String.valueOf(call.getId())}, SQLiteDatabase.CONFLICT_REPLACE);
    if(count == 0) {
      database.insertWithOnConflict("calls", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
  }
  
}
