package com.talridex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The part shared by the SQLite-backed stand-ins for Android's system content providers (which
 * Robolectric lacks): a database file in the app's data folder made from the given schema, and the
 * selection helpers they use. Each stand-in keeps its own file, as the system providers do.
 */
abstract class SqliteProvider extends ContentProvider {

    private final String file;
    private final String[] schema;
    SQLiteDatabase db;

    SqliteProvider(String file, String... schema) {
        this.file = file;
        this.schema = schema;
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), file, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Inserts the row and answers with its URI under base, or null when the insert fails. */
    Uri insert(Uri base, String table, ContentValues values) {
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(base, id);
    }

    /** The clause joined to the caller's selection with AND. */
    static String and(String clause, String selection) {
        return selection == null ? clause : clause + " AND (" + selection + ")";
    }

    /** The values for the clause's placeholders, then the caller's selection arguments. */
    static String[] args(String[] selectionArgs, String... first) {
        int more = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[first.length + more];
        System.arraycopy(first, 0, all, 0, first.length);
        if (more > 0) {
            System.arraycopy(selectionArgs, 0, all, first.length, more);
        }
        return all;
    }
}
