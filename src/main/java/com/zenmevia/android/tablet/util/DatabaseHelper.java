/*
 * Defines the app's SQLite schema through SQLiteOpenHelper. onCreate builds a fresh database, and
 * onUpgrade brings an existing one up to VERSION. Both paths share the same private create and
 * alter helpers. onCreate runs the base tables and then every later addition, so it reaches the
 * same schema an upgraded database has. The helpers only issue DDL statements; reading and writing
 * rows happens elsewhere.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenmevia.android.tablet.App;

public class DatabaseHelper extends SQLiteOpenHelper {
  /**
   * SQLiteOpenHelper compares this with the version stored in the database file and calls onCreate
   * or onUpgrade. Raising it needs a matching block in onUpgrade and a matching call in onCreate.
   */
  public static final int VERSION = 8;
  public static final String NAME = "mysms.db";

  public DatabaseHelper(Context context) {
    super(context, NAME, null, VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createContactsTable(db);
    createContactRoutingTable(db);
    createConversationsTable(db);
    createMessagesTable(db);
    createConnectorsTable(db);
    createAttachmentsTable(db);
    createDraftAttachmentsTable(db);
    createAttachmentUploadsTable(db);
    createGroupsTable(db);
    addContactMsisdnsTypeColumn(db);
    addMessageSeenColumn(db);
    addDraftDateColumn(db);
    createCallsTable(db);
    addMessageScheduledColumn(db);
    addDraftScheduledDateColumn(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    App.info("Upgrading database from version " + oldVersion + " to " + newVersion);
    if (oldVersion <= 1 && newVersion > 1) {
      createGroupsTable(db);
    }
    if (oldVersion <= 2 && newVersion > 2) {
      addContactMsisdnsTypeColumn(db);
    }
    if (oldVersion <= 3 && newVersion > 3) {
      addMessageSeenColumn(db);
    }
    if (oldVersion <= 5 && newVersion > 5) {
      addDraftDateColumn(db);
    }
    if (oldVersion <= 6 && newVersion > 6) {
      createCallsTable(db);
    }
    if (oldVersion <= 7 && newVersion > 7) {
      addMessageScheduledColumn(db);
      addDraftScheduledDateColumn(db);
    }
  }

  private void createContactsTable(SQLiteDatabase db) {
    // _id has no AUTOINCREMENT, so it is an alias of the SQLite rowid. Ids come from the inserting
    // code, or else from the next free rowid.
    db.execSQL("CREATE TABLE contacts (" +
               "  _id              INTEGER PRIMARY KEY NOT NULL," +
               "  name             TEXT NOT NULL," +
               "  msisdns          TEXT NOT NULL," +
               "  contact_groups   TEXT," +
               "  avatar_url       TEXT," +
               "  avatar           BLOB" +
               ")");
  }

  private void createContactRoutingTable(SQLiteDatabase db) {
    // AUTOINCREMENT keeps SQLite from reusing the ids of deleted routing rows. a2a_available
    // defaults to -1 rather than 0 when an insert omits it.
    db.execSQL("CREATE TABLE contact_routing (" +
               "  _id            INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
               "  msisdn         TEXT NOT NULL," +
               "  channel        INTEGER NOT NULL," +
               "  a2a_available  INTEGER DEFAULT(-1)," +
               "  last_update    INTEGER DEFAULT(0)" +
               ")");
  }

  private void createConversationsTable(SQLiteDatabase db) {
    // max_message_id and date_last_message are NOT NULL without defaults, so every insert must
    // supply both.
    db.execSQL("CREATE TABLE conversations (" +
               "  _id                   INTEGER PRIMARY KEY NOT NULL," +
               "  msisdn                TEXT NOT NULL," +
               "  snippet               TEXT," +
               "  messages_unread       INTEGER DEFAULT(0)," +
               "  messages_unsent       INTEGER DEFAULT(0)," +
               "  max_message_id        INTEGER NOT NULL," +
               "  date_last_message     INTEGER NOT NULL," +
               "  draft                 TEXT," +
               "  attachment_key        TEXT" +
               ")");
  }

  private void createMessagesTable(SQLiteDatabase db) {
    // message_id is UNIQUE, so a second row with the same non-null message_id fails unless the
    // insert uses a conflict clause. SQLite still allows many rows whose message_id is null.
    db.execSQL("CREATE TABLE messages (" +
               "  _id                   INTEGER PRIMARY KEY NOT NULL," +
               "  message_id            INTEGER UNIQUE," +
               "  conversation_id       INTEGER NOT NULL," +
               "  message               TEXT," +
               "  incoming              INTEGER NOT NULL," +
               "  read                  INTEGER NOT NULL," +
               "  locked                INTEGER NOT NULL," +
               "  origin                INTEGER NOT NULL," +
               "  status                INTEGER DEFAULT(0)," +
               "  date_sent             INTEGER DEFAULT(0)," +
               "  error_code            INTEGER DEFAULT(0)," +
               "  sort_order            INTEGER DEFAULT(0)," +
               "  draft_attachment_key  TEXT" +
               ")");
  }

  private void createConnectorsTable(SQLiteDatabase db) {
    // priority_national and priority_foreign are NOT NULL and have no defaults, so inserts must
    // set both.
    db.execSQL("CREATE TABLE sms_connectors (" +
               "  _id                INTEGER PRIMARY KEY NOT NULL," +
               "  name               TEXT NOT NULL," +
               "  color              INTEGER DEFAULT(0)," +
               "  max_length         INTEGER DEFAULT(0)," +
               "  max_recipients     INTEGER DEFAULT(0)," +
               "  encodings          INTEGER DEFAULT(0)," +
               "  recipient_regex    TEXT," +
               "  priority_national  INTEGER NOT NULL," +
               "  priority_foreign   INTEGER NOT NULL" +
               ")");
  }

  private void createAttachmentsTable(SQLiteDatabase db) {
    // key, part_id and file_name must be given on insert; numeric columns left out default to 0.
    db.execSQL("CREATE TABLE attachments (" +
               "  _id                INTEGER PRIMARY KEY NOT NULL," +
               "  attachment_type    INTEGER DEFAULT(0)," +
               "  key                TEXT NOT NULL," +
               "  part_id            INTEGER NOT NULL," +
               "  type_id            INTEGER DEFAULT(0)," +
               "  file_name          TEXT NOT NULL," +
               "  file_size          INTEGER DEFAULT(0)," +
               "  url                TEXT," +
               "  uri                TEXT," +
               "  preview_image_url  TEXT," +
               "  preview_image      BLOB," +
               "  error_code         INTEGER DEFAULT(0)," +
               "  date_last_access   INTEGER DEFAULT(0)" +
               ")");
  }

  private void createDraftAttachmentsTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE draft_attachments (" +
               "  _id          INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
               "  draft_key    TEXT NOT NULL," +
               "  key          TEXT" +
               ")");
  }

  private void createAttachmentUploadsTable(SQLiteDatabase db) {
    // Each row references one attachment_id. preview, uploaded and complete are integer columns
    // that default to 0.
    db.execSQL("CREATE TABLE attachment_uploads (" +
               "  _id                  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
               "  attachment_id        INTEGER NOT NULL," +
               "  preview              INTEGER DEFAULT(0)," +
               "  aws_access_key_id    TEXT," +
               "  bucket_name          TEXT," +
               "  key                  TEXT," +
               "  acl                  TEXT," +
               "  content_type         TEXT," +
               "  content_disposition  TEXT," +
               "  storage_class        TEXT," +
               "  policy               TEXT," +
               "  signature            TEXT," +
               "  uploaded             INTEGER DEFAULT(0)," +
               "  complete             INTEGER DEFAULT(0)" +
               ")");
  }

  private void createCallsTable(SQLiteDatabase db) {
    // call_id is UNIQUE in the same way as message_id in messages, so a duplicate non-null call_id
    // is rejected.
    db.execSQL("CREATE TABLE calls (" +
               "  _id            INTEGER PRIMARY KEY NOT NULL," +
               "  call_id        INTEGER UNIQUE," +
               "  address        TEXT NOT NULL," +
               "  incoming       INTEGER NOT NULL," +
               "  read           INTEGER NOT NULL," +
               "  duration       INTEGER DEFAULT(0)," +
               "  status         INTEGER DEFAULT(0)," +
               "  date_call      INTEGER DEFAULT(0)" +
               ")");
  }

  private void createGroupsTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE groups (" +
               "  _id         INTEGER PRIMARY KEY NOT NULL," +
               "  name        TEXT NOT NULL," +
               "  users       TEXT," +
               "  user_count  INTEGER DEFAULT(0)" +
               ")");
  }

  private void addContactMsisdnsTypeColumn(SQLiteDatabase db) {
    // SQLite accepts ADD without the COLUMN keyword. Existing contacts rows get NULL in
    // msisdns_type.
    db.execSQL("ALTER TABLE contacts" +
               " ADD " +
               " msisdns_type " +
               " TEXT");
  }

  private void addMessageSeenColumn(SQLiteDatabase db) {
    // After the column is added, existing message rows read the DEFAULT(0) value for seen.
    db.execSQL("ALTER TABLE messages" +
               " ADD " +
               " seen " +
               " INTEGER DEFAULT(0)");
  }

  private void addDraftDateColumn(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE conversations" +
               " ADD " +
               " draft_date " +
               " INTEGER DEFAULT(0)");
  }

  /**
   * Called both from onCreate and from the version 8 upgrade. Existing messages read 0 for
   * date_scheduled.
   */
  private void addMessageScheduledColumn(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE messages" +
               " ADD " +
               " date_scheduled " +
               " INTEGER DEFAULT(0)");
  }

  private void addDraftScheduledDateColumn(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE conversations" +
               " ADD " +
               " draft_scheduled_date " +
               " INTEGER DEFAULT(0)");
  }
}
