package com.talridex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaFile;
import android.net.Uri;

/**
 * Stands in for Android's media provider (authority media) as an app targeting SDK 22 finds it,
 * with what TelephonyUtils.setDefaultRingtone and RingtoneManager ask of it: audio rows
 * (media/<volume>/audio/media) that name their file in _data, a row by id, and a row's type, the
 * MIME type the device derives from the file's name. Robolectric's own FakeMediaProvider refuses
 * _data, as the device does only for apps targeting Android 11 and later.
 */
public class MediaProvider extends SqliteProvider {

    public MediaProvider() {
        super("media.db", "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                + " _data TEXT, mime_type TEXT, is_ringtone INTEGER, is_notification INTEGER,"
                + " is_alarm INTEGER, is_music INTEGER)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String volume = uri.getPathSegments().get(0);
        if (uri.getPathSegments().size() > 3) {
            return db.query("audio", projection, and("volume = ? AND _id = ?", selection),
                    args(selectionArgs, volume, uri.getLastPathSegment()), null, null, sortOrder);
        }
        return db.query("audio", projection, and("volume = ?", selection),
                args(selectionArgs, volume), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
        String type = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        values.put("volume", uri.getPathSegments().get(0));
        values.put("mime_type", MediaFile.getMimeTypeForFile(values.getAsString("_data")));
        return insert(uri, "audio", values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app does not update media");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app does not delete media");
    }
}
