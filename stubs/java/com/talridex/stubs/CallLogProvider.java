package com.talridex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;

/**
 * Stands in for Android's call log provider (authority call_log), which Robolectric lacks, with
 * what phone/CallRecord and CallLogObserver ask of it: the calls table, newest first unless a sort
 * order is given, and a change notification on call_log/calls for every insert and delete.
 */
public class CallLogProvider extends SqliteProvider {

    public CallLogProvider() {
        super("calllog.db", "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query("calls", projection, selection, selectionArgs, null, null,
                sortOrder == null ? Calls.DEFAULT_SORT_ORDER : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = insert(Calls.CONTENT_URI, "calls", values);
        getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app does not update the call log");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("calls", selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
        }
        return count;
    }
}
