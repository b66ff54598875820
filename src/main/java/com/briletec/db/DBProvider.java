package com.briletec.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.briletec.api.SipProfile;

/**
 * Pronto's own data: its SIP accounts, the inbox messages and the settings.
 */
public class DBProvider extends ContentProvider {

    public static final String AUTHORITY = "com.briletec.db";

    private static final String DATABASE_NAME = "pronto.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ACCOUNTS_CREATE = "CREATE TABLE IF NOT EXISTS "
            + SipProfile.ACCOUNTS_TABLE_NAME + " ("
            + SipProfile.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SipProfile.FIELD_ACTIVE + " INTEGER,"
            + "acc_id TEXT, reg_uri TEXT, " + SipProfile.FIELD_PROXY + " TEXT, realm TEXT,"
            + "username TEXT, data TEXT, display_name TEXT, allow_contact_rewrite INTEGER,"
            + "operator_code TEXT, key_1 INTEGER, starts_with TEXT, compression INTEGER,"
            + "balance_url TEXT, call_history_url TEXT, ivr TEXT, ani TEXT, t TEXT,"
            + "multiplier INTEGER, extra_u1 TEXT, extra_u2 TEXT, extra_u3 TEXT, extra_u4 TEXT,"
            + "iurl TEXT, murl TEXT, pid TEXT, dialer_name TEXT"
            + ");";

    private static final String[] TABLES = {
            SipProfile.ACCOUNTS_TABLE_NAME,
            BroadCastMessageTable.BROADCAST_MESSAGES_TABLE_NAME,
            ProntSettingsTable.PRONTO_SETTINGS_TABLE_NAME
    };

    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_ACCOUNTS_CREATE);
            db.execSQL(BroadCastMessageTable.TABLE_BROADCAST_MESSAGES_CREATE);
            db.execSQL(ProntSettingsTable.TABLE_PRONTO_SETTINGS_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    // ".../broadcastmessage" and ".../broadcastmessage/" name the same table
    private static String tableOf(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        for (String known : TABLES) {
            if (known.equals(table)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static Uri tableUri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    private void notifyChange(String table) {
        getContext().getContentResolver().notifyChange(tableUri(table), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = tableOf(uri);
        Cursor c = mOpenHelper.getReadableDatabase().query(table, projection, selection,
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), tableUri(table));
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        long rowId = mOpenHelper.getWritableDatabase().insert(table, null, values);
        if (rowId < 0) {
            return null;
        }
        notifyChange(table);
        return Uri.withAppendedPath(tableUri(table), String.valueOf(rowId));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        int count = mOpenHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        notifyChange(table);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        int count = mOpenHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        notifyChange(table);
        return count;
    }
}
