package com.talridex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stands in for the device's calendar provider under the authority the app's code names
 * (calendar), which Robolectric lacks, with what device/CalendarController asks of it: events
 * and reminders, a row by id (events/<id>, reminders/<id>), and the device's own calendar (id 1,
 * shown) whose "selected" flag event queries read.
 */
public class CalendarProvider extends SqliteProvider {

    /** Events with the selected flag of their calendar. */
    private static final String EVENTS = "events JOIN (SELECT _id AS calendar, selected"
            + " FROM calendars) ON calendar_id = calendar";

    public CalendarProvider() {
        super("calendar.db",
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, selected INTEGER DEFAULT 1)",
                "INSERT INTO calendars DEFAULT VALUES",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER,"
                        + " duration TEXT, rrule TEXT, lastDate INTEGER, hasAlarm INTEGER)",
                "CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " event_id INTEGER, minutes INTEGER)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = uri.getPathSegments().get(0);
        return db.query(table.equals("events") ? EVENTS : table, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insert(uri, uri.getPathSegments().get(0), values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getPathSegments().get(0), values, and("_id = ?", selection),
                args(selectionArgs, uri.getLastPathSegment()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getPathSegments().get(0), and("_id = ?", selection),
                args(selectionArgs, uri.getLastPathSegment()));
    }
}
