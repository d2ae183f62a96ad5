package com.talridex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Stands in for Android's SMS and MMS providers (authorities sms and mms), which Robolectric lacks,
 * with what message/* and TelephonyUtils.getUnreadMessageCount ask of them: the folders sms/inbox,
 * sent, draft and failed (rows of the sms table told apart by type, as on the device), a message by
 * id (sms/<id>), and mms/inbox (pdu rows in msg_box 1). Rows come newest first unless a sort order
 * is given; a new row without a date gets the current time.
 */
public class MessagesProvider extends SqliteProvider {

    /** The folder names; a folder's box number is its index here (inbox 1, sent 2, ...). */
    private static final List<String> FOLDERS =
            Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed");

    public MessagesProvider() {
        super("mmssms.db",
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                        + " address TEXT, subject TEXT, body TEXT, date INTEGER,"
                        + " read INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_box INTEGER,"
                        + " date INTEGER, read INTEGER NOT NULL DEFAULT 0)");
    }

    private static String table(Uri uri) {
        return uri.getAuthority().equals("sms") ? "sms" : "pdu";
    }

    private static String box(Uri uri) {
        return uri.getAuthority().equals("sms") ? "type" : "msg_box";
    }

    /** The folder's box number, or -1 when the URI names no folder. */
    private static int folder(Uri uri) {
        return uri.getPathSegments().size() == 1
                ? FOLDERS.indexOf(uri.getLastPathSegment()) : -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int box = folder(uri);
        if (box < 1) {
            return null;
        }
        return db.query(table(uri), projection, and(box(uri) + " = ?", selection),
                args(selectionArgs, String.valueOf(box)), null, null,
                sortOrder == null ? "date DESC" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int box = folder(uri);
        if (box < 1) {
            return null;
        }
        values = new ContentValues(values);
        values.put(box(uri), box);
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        return insert(Uri.parse("content://" + uri.getAuthority()), table(uri), values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app does not update messages");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!uri.getLastPathSegment().matches("[0-9]+")) {
            throw new UnsupportedOperationException("the app deletes messages only by id");
        }
        return db.delete(table(uri), and("_id = ?", selection),
                args(selectionArgs, uri.getLastPathSegment()));
    }
}
