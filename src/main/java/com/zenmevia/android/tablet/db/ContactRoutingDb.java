/*
 * Stores per-number routing data (channel, a2a availability, last update time) in the
 * contact_routing table. saveRouting updates by id when the object has a positive id; otherwise it
 * inserts and writes the new row id back into the object. getRoutings returns every row, in no
 * requested order.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevia.android.tablet.data.ContactRouting;

import java.util.ArrayList;
import java.util.List;

public class ContactRoutingDb extends BaseDb {   
  
  public static void clear() {
    final SQLiteDatabase database = getWritableDatabase();
    database.delete("contact_routing", null, null);
  }

  private static ContactRouting getContactRoutingFromCursor(Cursor cursor) {
    ContactRouting result = new ContactRouting();
    result.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    result.setMsisdn(cursor.getString(cursor.getColumnIndexOrThrow("msisdn")));
    result.setChannel(cursor.getInt(cursor.getColumnIndexOrThrow("channel")));
    // The flag is stored as 1 or 0 by getValues, and any other value reads as false.
    result.setA2aAvailable(cursor.getInt(cursor.getColumnIndexOrThrow("a2a_available"))==1);
    result.setLastUpdate(cursor.getLong(cursor.getColumnIndexOrThrow("last_update")));
    return result;
  }
  
  public static List<ContactRouting> getRoutings() {
    List<ContactRouting> result = new ArrayList<ContactRouting>();
    final SQLiteDatabase database = getReadableDatabase();
    Cursor cursor = database.query("contact_routing", null, null, null, null, null, null);
    if(cursor != null) {
      while(cursor.moveToNext()) {
        result.add(getContactRoutingFromCursor(cursor));
      }
      cursor.close();
    }
    return result;
  }
  
  /**
   * _id is left out, so an update never changes the row id and an insert lets SQLite assign one.
   */
  private static ContentValues getValues(ContactRouting routing) {
    ContentValues values = new ContentValues();
    putNull(values, "msisdn", routing.getMsisdn());
    putNull(values, "channel", routing.getChannel());
    putNull(values, "a2a_available", routing.isA2aAvailable() ? 1 : 0);
    putNull(values, "last_update", routing.getLastUpdate());
    return values;
  }
  
  public static void saveRouting(ContactRouting routing) {
    final SQLiteDatabase database = getWritableDatabase();
    ContentValues values = getValues(routing);
    if(routing.getId() > 0) {
      database.update("contact_routing", values, "_id=?", new String[] { String.valueOf(routing.getId())} );
    } else {
      // insert returns a long row id, which the int cast would truncate above Integer.MAX_VALUE. A
      // failed insert returns -1, which is stored as the id, so the next save inserts again.
      routing.setId((int)database.insert("contact_routing", null, values));
    }
  }
}
