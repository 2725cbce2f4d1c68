/*
 * Keeps Group rows in the "groups" table. It offers full listing, search and name suggestions
 * through BaseFulltextDb helpers, plus save and delete by id. Rows are mapped by
 * getGroupFromCursor and written by getValues; the member list goes through toJson on write and
 * jsonToLongArray on read.
 */
package com.zenmevia.android.tablet.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevia.android.tablet.data.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupsDb extends BaseFulltextDb {

	public static void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("groups", null, null);
	}

	public static void deleteGroup(Group group) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("groups", "_id=?", new String[] { String.valueOf(group.getId()) });
	}
	
	/**
	 * A null cursor or no matches both give an empty list; the cursor is closed once every row is
	 * mapped.
	 */
	public static List<Group> findGroupsBySearchQuery(String query) {
		List<Group> result = new ArrayList<Group>();
		
		Cursor cursor = retrieveEntityCursorBySearch("groups", "name", query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Group group = getGroupFromCursor(cursor);
				result.add(group);
			}
			cursor.close();
		}
		
		return result;
	}

	/**
	 * user_count is read from its own column, not computed from the length of the users array.
	 */
	private static Group getGroupFromCursor(Cursor cursor) {
		Group group = new Group();
		group.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		group.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		group.setUsers(jsonToLongArray(cursor.getString(cursor.getColumnIndexOrThrow("users"))));
		group.setUserCount(cursor.getInt(cursor.getColumnIndexOrThrow("user_count")));
		return group;
	}

	public static List<Group> getGroups() {
		List<Group> result = new ArrayList<Group>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("groups", null,
				null, null, null, null, null);		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Group group = getGroupFromCursor(cursor);
				result.add(group);
			}
			cursor.close();
		}
		return result;
	}

	public static List<String> getSearchSuggestions(String query) {
		return findSimpleSuggestions("groups", "name", query);
	}
	
	private static ContentValues getValues(Group group) {
		ContentValues values = new ContentValues();
		
		putNull(values, "_id", group.getId());
		putNull(values, "name", group.getName());
		putNull(values, "users", toJson(group.getUsers()));
		putNull(values, "user_count", group.getUserCount());

		return values;
	}
	
	/**
	 * Uses a single INSERT with CONFLICT_REPLACE instead of update-then-insert. When the new row
	 * clashes with a stored one on a primary or unique key, SQLite deletes the old row and inserts
	 * this one whole.
	 */
	public static void saveGroup(Group group) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = getValues(group);
		db.insertWithOnConflict("groups", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

}
