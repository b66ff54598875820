/*
 * Stores a single theme setting through the content resolver as a one-row table.
 * insertSettingsValues asks settingsExist whether the row with _id 1 is present. It inserts the
 * theme when that row is absent and updates it otherwise, so repeated calls overwrite the same
 * value.
 */
package com.briletec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ProntSettingsTable {
	private Context context;

	public static final String PRONTO_SETTINGS_TABLE_NAME = "prontosettings";
	public static final String PRONTO_SETTINGS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.briletec."
			+ PRONTO_SETTINGS_TABLE_NAME;

	public static final String PRONTO_SETTINGS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.briletec."
			+ PRONTO_SETTINGS_TABLE_NAME;

	public static final String FIELD_ID = "_id";
	public static final String FIELD_THEME_ID = "theme_id";

	public static final Uri PRONTO_SETTINGS_URI = Uri.parse("content://com.briletec.db/"
			+ PRONTO_SETTINGS_TABLE_NAME);

	public static final Uri PRONTO_SETTINGS_ID_URI_BASE = Uri.parse("content://com.briletec.db/"
			+ PRONTO_SETTINGS_TABLE_NAME + "/");

	/**
	 * The table holds only an autoincrement id and the theme id as text.
	 */
	public static final String TABLE_PRONTO_SETTINGS_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ PRONTO_SETTINGS_TABLE_NAME
			+ " ("
			+ FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ FIELD_THEME_ID + " TEXT"

			+ ");";
	public static final String[] PRONTO_SETTINGS_FULL_PROJECTION = new String[] {
			FIELD_ID,
			FIELD_THEME_ID
	};

	public String _id = "";
	public String theme_id = "";

	public ProntSettingsTable(String theme_id, Context context) {
		this.theme_id = theme_id;
		this.context = context;
	}

	public void insertSettingsValues() {

		if (!settingsExist()) {
			context.getContentResolver().insert(PRONTO_SETTINGS_URI, getContentValues());
		} else {
			// A null selection updates every row the provider matches at this URI, not just the
			// row with _id 1.
			context.getContentResolver().update(PRONTO_SETTINGS_URI, getContentValues(), null, null);
		}

	}

	private ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(FIELD_THEME_ID, theme_id);

		return values;
	}

	private boolean settingsExist() {

		String[] allColumns = new String[] { FIELD_THEME_ID };
		// The check is fixed to _id 1, which is the id SQLite gives the first row inserted into an
		// empty AUTOINCREMENT table.
		Cursor cursor = context.getContentResolver().query(PRONTO_SETTINGS_URI, allColumns,
				FIELD_ID + " = 1", null, null);
		// An empty result leaves the cursor after the last row, so the method returns false.
		cursor.moveToFirst();
		boolean retBool = false;
		if (!cursor.isAfterLast()) {

			retBool = true;

		}
		cursor.close();
		return retBool;
	}
}
