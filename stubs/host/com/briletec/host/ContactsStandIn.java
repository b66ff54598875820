package com.briletec.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), over SQLite.
 * It answers what Pronto asks: the contacts list, the contacts filter uri and the phone numbers of
 * a contact; it is filled with insert on Contacts.CONTENT_URI and Phone.CONTENT_URI.
 */
public class ContactsStandIn extends ContentProvider {

    private static final String CONTACTS = "contacts";
    private static final String PHONES = "phones";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + CONTACTS + " (" + Contacts._ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Contacts.LOOKUP_KEY + " TEXT, "
                        + Contacts.DISPLAY_NAME + " TEXT, " + Contacts.PHOTO_THUMBNAIL_URI + " TEXT, "
                        + Contacts.SORT_KEY_PRIMARY + " TEXT, " + Contacts.IN_VISIBLE_GROUP
                        + " INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE " + PHONES + " (" + Phone._ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Phone.CONTACT_ID + " INTEGER, "
                        + Phone.NUMBER + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // contacts, contacts/filter/TERM or data/phones
    private static String tableOf(Uri uri) {
        if (uri.getPathSegments().get(0).equals(CONTACTS)) {
            return CONTACTS;
        } else if (uri.getPath().equals(Phone.CONTENT_URI.getPath())) {
            return PHONES;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableOf(uri));
        if (uri.getPathSegments().size() == 3 && "filter".equals(uri.getPathSegments().get(1))) {
            builder.appendWhere(Contacts.DISPLAY_NAME + " LIKE ");
            builder.appendWhereEscapeString("%" + uri.getLastPathSegment() + "%");
        }
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        ContentValues row = new ContentValues(values);
        if (table.equals(CONTACTS)) {
            String name = values.getAsString(Contacts.DISPLAY_NAME);
            row.put(Contacts.SORT_KEY_PRIMARY, name);
            row.put(Contacts.LOOKUP_KEY, "lookup-" + name);
        }
        long id = helper.getWritableDatabase().insert(table, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Pronto does not change contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Pronto does not delete contacts");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
