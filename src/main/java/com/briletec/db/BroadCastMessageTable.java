/*
 * Defines the schema, content URIs and column list of the broadcast message table, and wraps one
 * received message so it can be stored through the content resolver. The constructor copies the
 * fields of a BroadCastMessage.MessageContent and marks the message unread. insertMessageValues
 * then queries by message_id and inserts a row only when none matches, so a message delivered
 * twice is stored once. All reads and writes go through BROADCAST_MESSAGE_URI and the context's
 * content resolver.
 */
package com.briletec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lormelia.control.BroadCastMessage;

public class BroadCastMessageTable {
	private Context context;

	public static final String BROADCAST_MESSAGES_TABLE_NAME = "broadcastmessage";
	/**
	 * These MIME types follow the Android cursor convention: dir is for the whole table and item
	 * is for a single row.
	 */
	public static final String BROADCAST_MESSAGE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.briletec."
			+ BROADCAST_MESSAGES_TABLE_NAME;
	public static final String BROADCAST_MESSAGE_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.briletec."
			+ BROADCAST_MESSAGES_TABLE_NAME;

	public static final String FIELD_ID = "_id";
	public static final String FIELD_MESSAGE_ID = "message_id";
	public static final String FIELD_BROADCAST_MESSAGES_SUBJECT = "subject";
	public static final String FIELD_BROADCAST_MESSAGES_CONTENT = "content";
	public static final String FIELD_BROADCAST_MESSAGES_DATE = "date";
	public static final String FIELD_BROADCAST_MESSAGES_UNREAD_STATUS = "unreadstatus";
	public static final String FIELD_BROADCAST_MESSAGES_LINK = "message_link";
	public static final String FIELD_BROADCAST_MESSAGES_TYPE = "message_type";

	public static final Uri BROADCAST_MESSAGE_URI = Uri
			.parse("content://com.briletec.db/" + BROADCAST_MESSAGES_TABLE_NAME);
	public static final Uri BROADCAST_MESSAGE_ID_URI_BASE = Uri
			.parse("content://com.briletec.db/" + BROADCAST_MESSAGES_TABLE_NAME + "/");

	/**
	 * Every column except _id is TEXT, including date and unread status, so their values are
	 * stored and compared as strings. IF NOT EXISTS lets the statement run again on an existing
	 * database without an error.
	 */
	public static final String TABLE_BROADCAST_MESSAGES_CREATE = "CREATE TABLE IF NOT EXISTS " + BROADCAST_MESSAGES_TABLE_NAME
			+ " ("
			+ FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ FIELD_BROADCAST_MESSAGES_SUBJECT + " TEXT,"
			+ FIELD_MESSAGE_ID + " TEXT,"
			+ FIELD_BROADCAST_MESSAGES_CONTENT + " TEXT,"
			+ FIELD_BROADCAST_MESSAGES_DATE + " TEXT,"
			+ FIELD_BROADCAST_MESSAGES_UNREAD_STATUS + " TEXT,"
			+ FIELD_BROADCAST_MESSAGES_LINK + " TEXT,"
			+ FIELD_BROADCAST_MESSAGES_TYPE + " TEXT"

			+ ");";

	/**
	 * Lists all eight columns, _id included, for queries that return whole rows.
	 */
	public static final String[] BROADCAST_MESSAGE_FULL_PROJECTION = new String[] {
			FIELD_ID,
			FIELD_MESSAGE_ID,
			FIELD_BROADCAST_MESSAGES_SUBJECT,
			FIELD_BROADCAST_MESSAGES_CONTENT,
			FIELD_BROADCAST_MESSAGES_DATE,
			FIELD_BROADCAST_MESSAGES_TYPE,
			FIELD_BROADCAST_MESSAGES_UNREAD_STATUS,
			FIELD_BROADCAST_MESSAGES_LINK,
	};

	public String _id = "";
	public String message_id = "";
	public String subject = "";
	public String content = "";
	public String date = "";
	public String type = "";
	public String unreadstatus = "";
	public String link = "";

	/**
	 * Every new message starts as unread whatever the source object holds. The context is kept for
	 * the later resolver calls.
	 */
	public BroadCastMessageTable(BroadCastMessage.MessageContent mesgContent, Context context) {
		this.message_id = mesgContent.id;
		this.subject = mesgContent.subject;
		this.content = mesgContent.content;
		this.date = mesgContent.date;
		this.type = mesgContent.type;
		this.unreadstatus = "unread";
		this.link = mesgContent.link;
		this.context = context;
	}

	/**
	 * Deduplicates on message_id. A second call, or a new object with a matching id, finds the
	 * existing row and inserts nothing.
	 */
	public void insertMessageValues() {

		if (!messageExists(message_id)) {
			context.getContentResolver().insert(BROADCAST_MESSAGE_URI, getContentValues());
		}

	}

	/**
	 * _id is left out so that the database assigns it through AUTOINCREMENT.
	 */
	private ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(FIELD_MESSAGE_ID, message_id);
		values.put(FIELD_BROADCAST_MESSAGES_SUBJECT, subject);
		values.put(FIELD_BROADCAST_MESSAGES_CONTENT, content);
		values.put(FIELD_BROADCAST_MESSAGES_DATE, date);
		values.put(FIELD_BROADCAST_MESSAGES_LINK, link);
		values.put(FIELD_BROADCAST_MESSAGES_TYPE, type);
		values.put(FIELD_BROADCAST_MESSAGES_UNREAD_STATUS, unreadstatus);

		return values;
	}

	private boolean messageExists(String id) {

		String[] allColumns = new String[] { FIELD_MESSAGE_ID };
		// a null id can't be bound, so it is matched with IS NULL instead
		String selection = id == null ? FIELD_MESSAGE_ID + " IS NULL" : FIELD_MESSAGE_ID + " = ?";
		String[] selectionArgs = id == null ? null : new String[] { id };
		// Only message_id is projected because the method needs to know whether any row matches,
		// not what the row holds.
		Cursor cursor = context.getContentResolver().query(BROADCAST_MESSAGE_URI, allColumns,
				selection, selectionArgs, null);
		// On an empty cursor moveToFirst fails and the cursor sits after the last row, so retBool
		// stays false. One or more matches make it true.
		cursor.moveToFirst();
		boolean retBool = false;
		if (!cursor.isAfterLast()) {

			retBool = true;

		}
		// The cursor is closed before returning so that each check releases its cursor.
		cursor.close();
		return retBool;
	}

}
