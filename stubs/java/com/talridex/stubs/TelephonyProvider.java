package com.talridex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stands in for Android's telephony provider (authority telephony), which Robolectric lacks, with
 * what apn/AccessPoint asks of it: the carriers table (the APNs) and carriers/preferapn, where
 * writing apn_id chooses the preferred APN and a query answers with that APN's row.
 */
public class TelephonyProvider extends SqliteProvider {

    public TelephonyProvider() {
        super("telephony.db",
                "CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " numeric TEXT, mcc TEXT, mnc TEXT, apn TEXT, user TEXT,"
                        + " password TEXT, proxy TEXT, port TEXT)",
                "CREATE TABLE preferapn (_id INTEGER PRIMARY KEY, apn_id INTEGER)");
    }

    private static boolean preferApn(Uri uri) {
        return uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).equals("preferapn");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (preferApn(uri)) {
            selection = and("_id IN (SELECT apn_id FROM preferapn)", selection);
        }
        return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insert(uri, "carriers", values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!preferApn(uri)) {
            throw new UnsupportedOperationException("the app only updates carriers/preferapn");
        }
        ContentValues preferred = new ContentValues();
        preferred.put("_id", 1);
        preferred.put("apn_id", values.getAsLong("apn_id"));
        db.replace("preferapn", null, preferred);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("carriers", selection, selectionArgs);
    }
}
