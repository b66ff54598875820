package com.briletec.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A SIP account, stored as one row of the accounts table.
 */
public class SipProfile {

    public static final String ACCOUNTS_TABLE_NAME = "accounts";
    public static final Uri ACCOUNT_URI = Uri.parse("content://com.briletec.db/" + ACCOUNTS_TABLE_NAME);

    public static final String FIELD_ID = "id";
    public static final String FIELD_ACTIVE = "active";
    public static final String FIELD_PROXY = "proxy";

    public long id = -1;
    public boolean active = true;
    public String acc_id;
    public String reg_uri;
    public String[] proxies;
    public String realm;
    public String username;
    public String data;
    public String display_name;
    public boolean allow_contact_rewrite = true;
    public String operator_code;
    public int key_1;
    public String starts_with;
    public int compression;
    public String balance_url;
    public String call_history_url;
    public String ivr;
    public String ani;
    public String t;
    public int multiplier;
    public String extra_u1;
    public String extra_u2;
    public String extra_u3;
    public String extra_u4;
    public String iurl;
    public String murl;
    public String pid;
    private String dialer_name;

    public SipProfile() {
    }

    public SipProfile(Cursor c) {
        id = c.getLong(c.getColumnIndex(FIELD_ID));
        active = c.getInt(c.getColumnIndex(FIELD_ACTIVE)) == 1;
        acc_id = c.getString(c.getColumnIndex("acc_id"));
        reg_uri = c.getString(c.getColumnIndex("reg_uri"));
        String proxy = c.getString(c.getColumnIndex(FIELD_PROXY));
        proxies = proxy == null ? null : proxy.split("\\|");
        realm = c.getString(c.getColumnIndex("realm"));
        username = c.getString(c.getColumnIndex("username"));
        data = c.getString(c.getColumnIndex("data"));
        display_name = c.getString(c.getColumnIndex("display_name"));
        allow_contact_rewrite = c.getInt(c.getColumnIndex("allow_contact_rewrite")) == 1;
        operator_code = c.getString(c.getColumnIndex("operator_code"));
        key_1 = c.getInt(c.getColumnIndex("key_1"));
        starts_with = c.getString(c.getColumnIndex("starts_with"));
        compression = c.getInt(c.getColumnIndex("compression"));
        balance_url = c.getString(c.getColumnIndex("balance_url"));
        call_history_url = c.getString(c.getColumnIndex("call_history_url"));
        ivr = c.getString(c.getColumnIndex("ivr"));
        ani = c.getString(c.getColumnIndex("ani"));
        t = c.getString(c.getColumnIndex("t"));
        multiplier = c.getInt(c.getColumnIndex("multiplier"));
        extra_u1 = c.getString(c.getColumnIndex("extra_u1"));
        extra_u2 = c.getString(c.getColumnIndex("extra_u2"));
        extra_u3 = c.getString(c.getColumnIndex("extra_u3"));
        extra_u4 = c.getString(c.getColumnIndex("extra_u4"));
        iurl = c.getString(c.getColumnIndex("iurl"));
        murl = c.getString(c.getColumnIndex("murl"));
        pid = c.getString(c.getColumnIndex("pid"));
        dialer_name = c.getString(c.getColumnIndex("dialer_name"));
    }

    public ContentValues getDbContentValues() {
        ContentValues values = new ContentValues();
        values.put(FIELD_ACTIVE, active ? 1 : 0);
        values.put("acc_id", acc_id);
        values.put("reg_uri", reg_uri);
        values.put(FIELD_PROXY, proxies == null ? null : TextUtils.join("|", proxies));
        values.put("realm", realm);
        values.put("username", username);
        values.put("data", data);
        values.put("display_name", display_name);
        values.put("allow_contact_rewrite", allow_contact_rewrite ? 1 : 0);
        values.put("operator_code", operator_code);
        values.put("key_1", key_1);
        values.put("starts_with", starts_with);
        values.put("compression", compression);
        values.put("balance_url", balance_url);
        values.put("call_history_url", call_history_url);
        values.put("ivr", ivr);
        values.put("ani", ani);
        values.put("t", t);
        values.put("multiplier", multiplier);
        values.put("extra_u1", extra_u1);
        values.put("extra_u2", extra_u2);
        values.put("extra_u3", extra_u3);
        values.put("extra_u4", extra_u4);
        values.put("iurl", iurl);
        values.put("murl", murl);
        values.put("pid", pid);
        values.put("dialer_name", dialer_name);
        return values;
    }

    // the first stored account that matches the selection, or null
    public static SipProfile getProfileFromDb(Context ctx, String selection, String[] selectionArgs) {
        Cursor c = ctx.getContentResolver().query(ACCOUNT_URI, null, selection, selectionArgs, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new SipProfile(c) : null;
        } finally {
            c.close();
        }
    }

    public String getDialer_name() {
        return dialer_name;
    }

    public void setDialer_name(String dialer_name) {
        this.dialer_name = dialer_name;
    }
}
