/*
 * Gives the table classes in this package shared access to one lazily created DatabaseHelper, plus
 * conversion helpers. getHelper builds the helper from the application context on first use and
 * keeps it in a static field for all later calls. The toJson and jsonTo...Array pairs pack arrays
 * into a JSON text column and back. Both directions treat null and empty alike and return null.
 * putNull maps a Java value onto the matching ContentValues put.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.util.DatabaseHelper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseDb {

	private static DatabaseHelper helper;
	
	/**
	 * The helper is created once and then reused by every subclass; all readable and writable
	 * handles come from it.
	 */
	private static DatabaseHelper getHelper() {
	  if(helper == null) {
	    helper = new DatabaseHelper(App.getContext());
	  }
	  return helper;
	}
	
	protected static SQLiteDatabase getReadableDatabase() {
		return getHelper().getReadableDatabase();
	}
	
	protected static SQLiteDatabase getWritableDatabase() {
    return getHelper().getWritableDatabase();
	}
	
	/**
	 * Null and empty input both give null, so an empty array becomes null after a round trip.
	 */
	protected static String toJson(String[] array) {
		if(array != null && array.length > 0) {
			JSONArray jsonArray = new JSONArray(Arrays.asList(array));
			return jsonArray.toString();
		}
		return null;
	}
	
	protected static String[] jsonToStringArray(String json) {
		String[] result = null;
		if(json != null) {
			try {
				JSONArray array = new JSONArray(json);
				if(array.length() > 0) {
					result = new String[array.length()];
					for(int i=0; i<result.length; i++) {
					  // JSON null entries are kept as Java null instead of being passed to
					  // getString for conversion.
					  if(array.isNull(i)) {
					    result[i] = null;
					  } else {
					    result[i] = array.getString(i);
					  }
					}
				}
			} catch (JSONException e) {
        // On malformed JSON the error is logged and null is returned, because result is still
        // unassigned when the JSONArray constructor throws.
        App.error("failed to parse db array", e);
      }
		}
		return result;
	}
	  
	protected static String toJson(long[] array) {
    if(array != null && array.length > 0) {
      JSONArray jsonArray = new JSONArray();
      for(long l : array) {
        jsonArray.put(l);
      }      
      return jsonArray.toString();
    }
    return null;
  }
  
  protected static long[] jsonToLongArray(String json) {
    long[] result = null;
    if(json != null) {
      try {
        JSONArray array = new JSONArray(json);
        if(array.length() > 0) {
          result = new long[array.length()];
          for(int i=0; i<result.length; i++) {
            result[i] = array.getLong(i);
          }
        }
      } catch (JSONException e) {
        // If an element cannot be read as a long after the array is allocated, the exception lands
        // here and the partly filled array is returned, with zeros in the slots not yet set.
        App.error("failed to parse db array", e);
      }
    }
    return result;
  }
  
	/**
	 * Writes a NULL only when value is null. Integer, String, Long, byte[] and Uri (stored as its
	 * text) are supported, and any other type, such as Boolean, throws IllegalArgumentException,
	 * which is why callers pass booleans as 1 or 0. Primitive int and long arguments arrive
	 * autoboxed as Integer and Long.
	 */
	protected static void putNull(ContentValues values, String key, Object value) {
		if(value == null) {
			values.putNull(key);
		} else if(value instanceof Integer) {
			values.put(key, (Integer)value);
		} else if(value instanceof String) {
			values.put(key, (String)value);
		} else if(value instanceof Long) {
		  values.put(key, (Long)value);
    } else if(value instanceof byte[]) {
      values.put(key, (byte[])value);
    } else if(value instanceof Uri) {
      values.put(key, value.toString());
		} else {
			throw new IllegalArgumentException("Unsupported type: "+value.getClass().getName());
		}
	}
}
