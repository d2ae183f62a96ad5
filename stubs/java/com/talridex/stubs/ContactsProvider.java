package com.talridex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

/**
 * Stands in for Android's contacts provider (authority com.android.contacts), which Robolectric
 * lacks, with what phone/ContactsManager asks of it: raw_contacts, data (each row carrying its
 * contact's id; data/phones, data/emails and data/postals pick rows by mimetype), contacts (with
 * has_phone_number), groups (a delete only flags a group deleted, as for a caller that is not a sync
 * adapter) and aggregation_exceptions. Each new raw contact gets a contact of its own, unless its
 * aggregation mode is disabled (then it has none, so no contact query shows it), and a contact goes
 * when its last raw contact is deleted. Batches are ContentProvider.applyBatch's.
 */
public class ContactsProvider extends SqliteProvider {

    private static final String CONTACTS = "(SELECT _id, EXISTS (SELECT 1 FROM view_data"
            + " WHERE view_data.contact_id = contacts._id AND mimetype = ?) AS has_phone_number"
            + " FROM contacts)";

    public ContactsProvider() {
        super("contacts2.db",
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, dirty INTEGER, aggregation_mode INTEGER)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data4 TEXT)",
                "CREATE VIEW view_data AS SELECT data.*, contact_id FROM data"
                        + " JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id",
                "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " deleted INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE aggregation_exceptions (type INTEGER, raw_contact_id1 INTEGER,"
                        + " raw_contact_id2 INTEGER, UNIQUE (raw_contact_id1, raw_contact_id2))");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("contacts")) {
            return db.query(CONTACTS, projection, selection,
                    args(selectionArgs, Phone.CONTENT_ITEM_TYPE), null, null, sortOrder);
        }
        if (table.equals("data")) {
            String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
            String mimetype = "phones".equals(kind) ? Phone.CONTENT_ITEM_TYPE
                    : "emails".equals(kind) ? Email.CONTENT_ITEM_TYPE
                    : "postals".equals(kind) ? StructuredPostal.CONTENT_ITEM_TYPE : null;
            if (mimetype != null) {
                return db.query("view_data", projection, and("mimetype = ?", selection),
                        args(selectionArgs, mimetype), null, null, sortOrder);
            }
            table = "view_data";
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        Integer mode = values.getAsInteger(ContactsContract.RawContacts.AGGREGATION_MODE);
        if (table.equals("raw_contacts")
                && (mode == null || mode != ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)) {
            values = new ContentValues(values);
            values.put(ContactsContract.RawContacts.CONTACT_ID,
                    db.insert("contacts", "_id", new ContentValues()));
        }
        return insert(uri, table, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("aggregation_exceptions")) {
            // Raw contacts are never joined here, so keeping two apart only records the rule.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return 1;
        }
        return db.update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("groups")) {
            ContentValues deleted = new ContentValues();
            deleted.put(ContactsContract.Groups.DELETED, 1);
            return db.update(table, deleted, selection, selectionArgs);
        }
        if (table.equals("raw_contacts")) {
            String[] id = { uri.getLastPathSegment() };
            db.delete("data", "raw_contact_id = ?", id);
            int count = db.delete(table, "_id = ?", id);
            db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts"
                    + " WHERE contact_id IS NOT NULL)", null);
            return count;
        }
        if (table.equals("data")) {
            // The device's provider finds the data rows with a query before deleting them, and a
            // query takes no null selection argument.
            query(uri, new String[] { "_id" }, selection, selectionArgs, null).close();
        }
        return db.delete(table, selection, selectionArgs);
    }
}
