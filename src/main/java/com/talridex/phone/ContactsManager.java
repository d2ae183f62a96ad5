/*
 * Reads and writes the Android contacts provider through static methods, mapping each contact to a
 * ContactItem with a name, a home address, a work email, work, mobile and home phones, and a work
 * company and title. Single-contact reads go through the load helpers, each of which fills one
 * field of a ContactItem from one query. getContactRange instead opens one cursor per kind of
 * data, each sorted by contact id, and merges them in buildContacts. Writes build
 * ContentProviderOperation lists and apply them in one applyBatch call: insertContact
 * back-references the new raw contact at index 0 and then calls separateRawContacts, while
 * updateContact compares stored and new values through queueDataOp. Group methods match groups by
 * title among rows not flagged deleted, and most int results use 0 for success and -1 for failure.
 */
package com.talridex.phone;

import static android.provider.ContactsContract.AUTHORITY;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.talridex.util.EngineFeature;
import com.talridex.util.XfaceUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsManager implements EngineFeature{

    /**
     * Passed to String.replaceAll as a regular expression; a lone hyphen has no special meaning
     * there, so every hyphen is removed, e.g. "555-0100" becomes "5550100". findContactByPhone,
     * loadPhones and buildContacts all strip numbers this way, so stored and searched numbers
     * compare alike.
     */
    private static String separator = "-";

    /**
     * Inserts a group only when no non-deleted group already has the title, so two calls with one
     * title leave one group. It returns 0 whether or not a row was inserted, and the insert result
     * is not checked.
     */
    public static int createGroup(Context context, String title) {
        ContentResolver contentResolver = context.getContentResolver();
        if (!groupExists(contentResolver, title)) {
            ContentValues cv = new ContentValues();
            cv.put(Groups.TITLE, title);
            contentResolver.insert(Groups.CONTENT_URI, cv);
        }
        return 0;
    }

    /**
     * Returns -1 when no non-deleted group has the title or when the contact has no raw contacts;
     * otherwise writes one membership data row per raw contact and returns 0.
     */
    public static int addContactToGroup(Context context, String id, String title) {
        ContentResolver cr = context.getContentResolver();
        String groupId = getGroupIdByTitle(cr, title);
        if (groupId == null) { // 该用户组不存在
            return -1;
        }
        // Removing existing memberships first means a contact that is already in the group ends
        // with one membership row per raw contact, not duplicates. When the contact has no raw
        // contacts this call deletes nothing and returns -1, and the check below then returns -1
        // as well.
        removeContactFromGroup(context, id, title); // 先将该联系人从该用户组中移除

        String[] rawIds = getRawContactIds(context, id);
        if (rawIds == null) { // 该联系人不存在
            return -1;
        }
        ContentValues cv = new ContentValues();
        // The same ContentValues is reused, so clear() drops the previous raw id before the next
        // row is filled. A contact aggregated from two raw contacts gets two membership rows, both
        // pointing at groupId.
        for (String rawId : rawIds) {
            cv.clear();
            cv.put(GroupMembership.RAW_CONTACT_ID, rawId);
            cv.put(GroupMembership.GROUP_ROW_ID, groupId);
            cv.put(ContactsContract.Data.MIMETYPE,
                    GroupMembership.CONTENT_ITEM_TYPE);
            cr.insert(ContactsContract.Data.CONTENT_URI, cv);
        }
        return 0;
    }


    /**
     * Returns -1 when the contact has no raw contacts. Returns 0 both when the group title is
     * unknown, since there is nothing to remove, and after the delete, whatever number of rows it
     * removed.
     */
    public static int removeContactFromGroup(Context context, String id, String title) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] rawIds = getRawContactIds(context, id);
        if (rawIds == null) {
            return -1;// 该联系人不存在
        }
        String groupId = getGroupIdByTitle(contentResolver, title);
        if (groupId == null) {
            return 0;// 该用户组不存在
        }
        // Group id and MIME type are bound as arguments, while the raw ids are written into the
        // SQL text. With raw ids 12 and 15 the clause ends "raw_contact_id in (12,15)"; with only
        // 12 it ends "raw_contact_id=12".
        StringBuilder selection = new StringBuilder();
        selection.append(GroupMembership.GROUP_ROW_ID + "=? and ");
        selection.append(GroupMembership.MIMETYPE + "=? and ");
        selection.append(Data.RAW_CONTACT_ID);
        if (rawIds.length > 1) {// 多个原始联系人组成一个联系人
            selection.append(" in (");
            for (String rawId : rawIds) {
                selection.append(rawId).append(",");
            }
            // Drops the trailing comma the loop leaves, so the list closes as "(12,15)" rather
            // than "(12,15,)".
            selection.deleteCharAt(selection.length() - 1);
            selection.append(")");
        } else {
            selection.append("=" + rawIds[0]);
        }
        String[] args = { groupId, GroupMembership.CONTENT_ITEM_TYPE };
        contentResolver.delete(ContactsContract.Data.CONTENT_URI,
                selection.toString(), args);
        return 0;
    }

    /**
     * Returns -1 when no contact row has the item's id, when that contact has no raw contacts, or
     * when the batch throws. Returns 0 when the stored and new items compare equal or the batch is
     * applied. Changes are written to the first raw contact found only, each field matched by raw
     * id, MIME type and, except for the name, a type value.
     */
    public static int updateContact(Context context, ContactItem contact) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[] { Contacts._ID,
                Contacts.HAS_PHONE_NUMBER };
        String selection = Contacts._ID + "=?";
        Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, projection,
                selection, new String[] { String.valueOf(contact.getId()) }, null);
        if (cursor == null) {
            return -1;// 该ID对应的联系人不存在
        }
        // The cursor stays open past this check because HAS_PHONE_NUMBER is read from it further
        // down, before it is closed.
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            // 该ID对应的联系人不存在
            cursor.close();
            return -1;
        }
        // update execute
        RETURN: {
            // The labelled block RETURN is left by break, which falls through to the final return
            // -1; the success paths return from inside the block.
            projection = new String[] { RawContacts._ID };
            selection = RawContacts.CONTACT_ID + "=?";
            String[] args = { contact.getId() };
            Cursor rawCursor = contentResolver.query(RawContacts.CONTENT_URI,
                    projection, selection, args, null);
            if (rawCursor == null) {
                break RETURN;// 该联系人的原始联系人不存在
            }
            if (rawCursor.getCount() == 0 || !rawCursor.moveToFirst()) {
                break RETURN;// 该联系人的原始联系人不存在
            }
            // just get the first contact
            String rawId = rawCursor.getString(rawCursor
                    .getColumnIndexOrThrow(RawContacts._ID));
            rawCursor.close();

            // 比较当前联系人与将更新的联系人有无差别
            ContactItem storedContact = getContactItem(contentResolver, cursor
                    .getInt(cursor
                            .getColumnIndexOrThrow(Contacts.HAS_PHONE_NUMBER)) > 0,
                    contact.getId());
            cursor.close();
            // storedContact comes from getContactItem, so it holds the same filtered values as
            // other reads: only non-null values of the same types that the diffs below target.
            // When storedContact.equals(contact) is true no batch is applied and 0 is returned.
            if (storedContact != null) {
                if (storedContact.equals(contact)) {
                    return 0;
                }
            }
            // Each field below queues zero, one or two operations on ops, and all of them reach
            // the provider together in the single applyBatch call at the end.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // The name row is matched on raw id and MIME type only, as the name has no type value
            // to match; the other kinds add their type column, so that for example the work number
            // is changed without touching mobile or home rows.
            String[] selectionNames = { Data.RAW_CONTACT_ID, Data.MIMETYPE };
            String[] selectionArgs = { rawId,
                    StructuredName.CONTENT_ITEM_TYPE };
            // 修改姓名
            queueSingleValueOp(ops, selectionNames, selectionArgs,
                    StructuredName.DISPLAY_NAME, storedContact.getName(),
                    contact.getName());
            // 修改地址
            selectionNames = new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, StructuredPostal.TYPE
            };// 地址类型.结构化地址
            // The type value is passed as a string because selection arguments are strings; when a
            // field is new, queueDataOp also inserts these same strings as the column values of
            // the new row.
            selectionArgs = new String[] { rawId, StructuredPostal.CONTENT_ITEM_TYPE,
                    String.valueOf(StructuredPostal.TYPE_HOME) };
            queueSingleValueOp(ops, selectionNames, selectionArgs,
                    StructuredPostal.FORMATTED_ADDRESS,
                    storedContact.getAddress(), contact.getAddress());
            // 修改邮箱
            selectionNames = new String[] {Data.RAW_CONTACT_ID, Data.MIMETYPE, Email.TYPE
            };
            // 邮箱类型-工作电邮
            selectionArgs = new String[] { rawId,
                    Email.CONTENT_ITEM_TYPE, String.valueOf(CommonDataKinds.Email.TYPE_WORK) };
            queueSingleValueOp(ops, selectionNames, selectionArgs, Email.DATA,
                    storedContact.getEmail(), contact.getEmail());
            // 修改电话
            selectionNames = new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Phone.TYPE
            };// 电话类型-工作
            selectionArgs = new String[] { rawId, Phone.CONTENT_ITEM_TYPE,
                    String.valueOf(Phone.TYPE_WORK) };
            queueSingleValueOp(ops, selectionNames, selectionArgs, Phone.NUMBER,
                    storedContact.getWorkPhone(), contact.getWorkPhone());
            selectionNames = new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Phone.TYPE
            };// 电话类型-手机
            selectionArgs = new String[] { rawId, Phone.CONTENT_ITEM_TYPE,
                    String.valueOf(Phone.TYPE_MOBILE) };
            queueSingleValueOp(ops, selectionNames, selectionArgs, Phone.NUMBER,
                    storedContact.getMobilePhone(), contact.getMobilePhone());
            selectionNames = new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Phone.TYPE
            };// 电话类型-家庭
            selectionArgs = new String[] { rawId, Phone.CONTENT_ITEM_TYPE,
                    String.valueOf(Phone.TYPE_HOME) };
            queueSingleValueOp(ops, selectionNames, selectionArgs, Phone.NUMBER,
                    storedContact.getHomePhone(), contact.getHomePhone());
            // 修改公司及职位
            selectionNames = new String[] {Data.RAW_CONTACT_ID, Data.MIMETYPE, Organization.TYPE
            };
            // 公司类型-工作
            selectionArgs = new String[] { rawId,
                    Organization.CONTENT_ITEM_TYPE,
                    String.valueOf(Organization.TYPE_WORK) };
            // Company and title travel as one pair so that a single Organization row holds both;
            // the pair is null only when both parts are null. A company set with a null title
            // becomes {company, null}, which is compared and updated rather than deleted.
            String[] oldOrg = (storedContact.getCompany() == null 
                    && storedContact.getTitle() == null) ? null : new String[] {
                    storedContact.getCompany(), storedContact.getTitle() };
            String[] newOrg = (contact.getCompany() == null && contact
                    .getTitle() == null) ? null : new String[] {
                    contact.getCompany(), contact.getTitle() };
            // queueDataOp is called directly because the organization has two content columns,
            // COMPANY and TITLE, which it matches by index against the old and new pairs.
            queueDataOp(ops, selectionNames, selectionArgs,
                    new String[] { Organization.COMPANY, Organization.TITLE },
                    oldOrg, newOrg);
            // An exception from applyBatch is printed and control falls out of the block to return
            // -1.
            try {
                contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Deletes every raw contact of the contact, one delete call each. Returns -1 only when the
     * contact has no raw contacts, and 0 otherwise whatever the delete counts are.
     */
    public static int deleteContact(Context context, String id) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] rawIds = getRawContactIds(context, id);
        if (rawIds == null) {
            return -1;
        }
        for (String rawId : rawIds) {
            // With CALLER_IS_SYNCADAPTER set to true the provider removes the raw contact rows
            // outright instead of only flagging them deleted for a later sync.
            contentResolver.delete(ContentUris.withAppendedId(
                    RawContacts.CONTENT_URI, Long.parseLong(rawId)).buildUpon()
                    .appendQueryParameter(
                            ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build(), null, null);
        }
        return 0;
    }

    /**
     * Returns null when the group title is unknown or the group has no member rows; otherwise maps
     * each member raw contact to its contact id and loads those contacts through getContactsByIds.
     */
    public static ContactItem[] getContactsInGroup(Context context,
            String groupName) {
        ContentResolver contentResolver = context.getContentResolver();
        if (!groupExists(contentResolver, groupName)) {
            return null;// 该用户组不存在
        }
        String groupId = getGroupIdByTitle(contentResolver, groupName);
        String[] projection = new String[] { GroupMembership.RAW_CONTACT_ID };
        String selection = GroupMembership.GROUP_ROW_ID + "=? and "
                + GroupMembership.MIMETYPE + "=? and "
                + GroupMembership.RAW_CONTACT_ID + " is not null";
        String[] args = new String[] { groupId,
                GroupMembership.CONTENT_ITEM_TYPE };
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                projection, selection, args, null);
        String[] ids = null;
        if (cursor != null && cursor.moveToFirst()) {
            // The array holds one slot per membership row; two raw contacts of one contact give
            // the same contact id twice, and getContactsByIds then returns that contact once.
            ids = new String[cursor.getCount()];
            int i = 0;
            do {
                String rawId = cursor.getString(cursor
                        .getColumnIndexOrThrow(GroupMembership.RAW_CONTACT_ID));
                ids[i++] = getContactIdByRawId(contentResolver, rawId);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return ids == null ? null : getContactsByIds(contentResolver, ids);
    }

    /**
     * Returns the contacts at positions start through end inclusive in ascending _ID order, or
     * null when the contact query fails or finds no row. Each kind of detail is read by one query
     * over all contacts, and buildContacts merges those cursors with the contact cursor.
     */
    public static ContactItem[] getContactRange(Context context, int start,
            int end) {
        ContactItem[] ret = null;
        Cursor contactCursor = null;
        Cursor phoneCursor = null;
        Cursor orgCursor = null;
        Cursor emailCursor = null;
        Cursor addressCursor = null;
        Cursor nameCursor = null;
        ContentResolver cr = context.getContentResolver();
        // Bounds are inclusive: start 10 and end 19 give limit 10, and the sort order becomes "_id
        // ASC limit 10 offset 10", the eleventh through twentieth contacts. The limit and offset
        // ride inside the sort-order string, after the ORDER BY the provider builds from it.
        int limit = end - start + 1;
        String[] projection = new String[] { Contacts._ID };
        String sortOrder = Contacts._ID + " ASC " + (
                start == 0 ? "limit " + limit : "limit " + limit + " offset "
                        + start);
        contactCursor = cr.query(Contacts.CONTENT_URI, projection, null, null,
                sortOrder);
        if (contactCursor == null) {
            return ret;
        }
        try {
            // first check
            if (!hasFirstRow(contactCursor)) {
                contactCursor.close();
                return ret;
            }
            // 一、查找电话号码
            projection = new String[] { Phone.CONTACT_ID, Phone.TYPE,
                    Phone.NUMBER };
            // Only home, work and mobile numbers are read, the three phone types ContactItem has
            // setters for in this code, and null numbers are left out so replaceAll in
            // buildContacts always has a string.
            String selection = Phone.TYPE + " in (?,?,?) and "
                    + Phone.NUMBER + " is not null";
            String[] args = new String[] { String.valueOf(Phone.TYPE_HOME),
                    String.valueOf(Phone.TYPE_WORK),
                    String.valueOf(Phone.TYPE_MOBILE) };
            // Every detail query is sorted ascending by contact id, the order buildContacts needs
            // to walk each cursor forward only once alongside the contact cursor.
            sortOrder = Phone.CONTACT_ID + " ASC";
            phoneCursor = cr.query(Phone.CONTENT_URI, projection, selection,
                    args, sortOrder);
            // 二、查找公司及职位
            projection = new String[] { Organization.CONTACT_ID,
                    Organization.TITLE, Organization.COMPANY };
            // Values here are written into the SQL text instead of being bound; the filter matches
            // what loadOrganization reads for one contact, a work organization with a company or a
            // title.
            String orgSelection = "(" + Data.MIMETYPE + "='" +
                    Organization.CONTENT_ITEM_TYPE
                    + "') AND " + Organization.TYPE + "='"
                    + Organization.TYPE_WORK + "'" + " AND ("
                    + Organization.TITLE + " is not null OR "
                    + Organization.COMPANY + " is not null"
                    + ")";
            sortOrder = Organization.CONTACT_ID + " ASC";
            orgCursor = cr.query(Data.CONTENT_URI, projection, orgSelection, null,
                    sortOrder);
            // 三、查找邮箱地址
            projection = new String[] { CommonDataKinds.Email.CONTACT_ID,
                    CommonDataKinds.Email.CONTACT_ID,
                    CommonDataKinds.Email.DATA };
            // Work emails only, the same filter as loadEmail, so a contact read in a range and the
            // same contact read alone carry the same email kind.
            String emailSelection = CommonDataKinds.Email.TYPE + "='"
                    + CommonDataKinds.Email.TYPE_WORK + "'" + " AND "
                    + CommonDataKinds.Email.DATA + " is not null";
            sortOrder = CommonDataKinds.Email.CONTACT_ID + " ASC";
            emailCursor = cr.query(CommonDataKinds.Email.CONTENT_URI,
                    projection, emailSelection, null, sortOrder);
            // 四、查找地址 结构化地址只需要住宅类型的
            projection = new String[] { CommonDataKinds.StructuredPostal.CONTACT_ID,
                    CommonDataKinds.StructuredPostal.DATA };
            // Home postal rows only; StructuredPostal.DATA is the same data1 column that
            // insertContact and updateContact fill through FORMATTED_ADDRESS.
            String addressSelection = CommonDataKinds.StructuredPostal.TYPE + "="
                    + CommonDataKinds.StructuredPostal.TYPE_HOME + " AND "
                    + CommonDataKinds.StructuredPostal.DATA + " is not null";
            sortOrder = CommonDataKinds.StructuredPostal.CONTACT_ID + " ASC";
            addressCursor = cr.query(CommonDataKinds.StructuredPostal.CONTENT_URI, projection,
                    addressSelection, null, sortOrder);
            // 五、查找姓名
            projection = new String[] { Data.CONTACT_ID, Data.DATA1 };
            // Data.DATA1 is projected, and buildContacts reads it back by the name
            // StructuredName.DISPLAY_NAME, which the contract defines as that same data1 column.
            String nameSelection = Data.MIMETYPE + "='" +
                    CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                    + "' AND " + CommonDataKinds.StructuredName.DISPLAY_NAME + " is not null";
            sortOrder = CommonDataKinds.StructuredName.CONTACT_ID + " ASC";
            nameCursor = cr.query(Data.CONTENT_URI, projection, nameSelection, null,
                    sortOrder);
            // 依次处理每个联系人的信息
            ret = buildContacts(contactCursor, phoneCursor, orgCursor, emailCursor
                    , addressCursor, nameCursor);
        } finally {
            // The five detail cursors are closed here whether the queries and the merge finish or
            // throw; the contact cursor is closed after the finally block.
            closeCursor(phoneCursor);
            closeCursor(orgCursor);
            closeCursor(emailCursor);
            closeCursor(addressCursor);
            closeCursor(nameCursor);
        }
        if (contactCursor != null) {
            contactCursor.close();
        }
        return ret;
    }

    /**
     * Returns the titles of the non-deleted groups the contact belongs to, or null when it has no
     * membership rows or none of its group ids resolves to a title. Each membership row costs one
     * further query in getGroupTitleById.
     */
    public static String[] getContactGroups(Context context, String id) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[] { GroupMembership.GROUP_ROW_ID };
        String selection = GroupMembership.CONTACT_ID + "=? and "
                + GroupMembership.MIMETYPE + "=? and "
                + GroupMembership.GROUP_ROW_ID + " is not null";
        String[] args = new String[] { id, GroupMembership.CONTENT_ITEM_TYPE };
        String name = null;
        List<String> ret = null;
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                projection, selection, args, null);
        if (cursor == null || !cursor.moveToFirst()) {
            closeCursor(cursor);
            return null;
        }
        ret = new ArrayList<String>(3);
        String groupId = null;
        do {
            groupId = cursor.getString(cursor.getColumnIndexOrThrow(GroupMembership.GROUP_ROW_ID));
            // A membership can point at a group flagged deleted; getGroupTitleById then returns
            // null and that group is left out of the result.
            name = getGroupTitleById(contentResolver, groupId);
            if (name != null) {
                ret.add(name);
            }
        } while (cursor.moveToNext());
        cursor.close();
        if (ret == null || ret.size() == 0) {
            return null;
        }
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * Returns the new contact id, or null when the batch throws or separateRawContacts finds no
     * contact for the raw id. Only non-null fields of the item get data rows, each linked to the
     * raw contact inserted at index 0.
     */
    public static String insertContact(Context context, ContactItem contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // This insert must stay at index 0. Every data row below back-references index 0 for its
        // RAW_CONTACT_ID, and results[0] is read for the new raw id. Aggregation is suspended so
        // the provider gives the raw contact a contact of its own and does not join it to another
        // one while the data rows are added.
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(RawContacts.DIRTY, "1") // 表明该原始联系人需要执行同步操作
                .withValue(RawContacts.AGGREGATION_MODE,
                        RawContacts.AGGREGATION_MODE_SUSPENDED).build());
        // A null name leaves out the name row, and separateRawContacts then skips its same-name
        // phase.
        if (contact.getName() != null) { // 插入姓名的内容操作
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(
                            Data.MIMETYPE,
                            StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            StructuredName.DISPLAY_NAME, contact.getName())
                    .build());
        }

        // The address is stored as a home-type row with only the formatted address filled, the
        // same type that loadAddress reads and updateContact matches.
        if (contact.getAddress() != null) {// 插入地址的内容操作
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
                    .withValue(
                            Data.MIMETYPE,
                            StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(
                            StructuredPostal.TYPE,
                            StructuredPostal.TYPE_HOME)
                    .withValue(
                            StructuredPostal.FORMATTED_ADDRESS,
                            contact.getAddress()).build());
        }

        // The email is stored as a work-type row, the type loadEmail and updateContact match;
        // other types would not be read back by this class.
        if (contact.getEmail() != null) {
            // 插入Email的内容操作
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Email.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE,
                            Email.CONTENT_ITEM_TYPE)
                    .withValue(
                            Email.TYPE,
                            Email.TYPE_WORK)
                    .withValue(Email.DATA,
                            contact.getEmail()).build());
        }
        // 插入电话的内容操作
        addPhoneOperations(contact, ops);
        // 插入公司及职位的内容操作
        addOrganizationOp(contact, ops);
        // By the time applyBatch runs, the phone and organization helpers have appended after the
        // email row, so the raw contact insert is still at index 0 and every back-reference
        // resolves to it.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentProviderResult[] results = contentResolver.applyBatch(AUTHORITY, ops);
            // results[0] belongs to the raw contact insert; parseId takes the trailing number of
            // its URI, e.g. a URI ending in "/42" gives "42". separateRawContacts then returns the
            // contact id that raw contact ends up under.
            String rawId = String.valueOf(ContentUris.parseId(results[0].uri));
            return separateRawContacts(contentResolver, rawId, contact.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * which is a zero-based position in ascending _ID order: 0 gives "limit 1" and 4 gives "limit
     * 1 offset 4", the fifth contact. Returns null when no contact sits at that position.
     */
    public static ContactItem getContactByIndex(Context context, int which) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[] { Contacts._ID,
                Contacts.HAS_PHONE_NUMBER };
        String sortOrder = Contacts._ID + " ASC " + (
                which == 0 ? "limit 1" : "limit 1 offset " + which);
        Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, projection,
                null, null, sortOrder);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() != 1 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        ContactItem contact = new ContactItem();
        String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
        contact.setId(id);
        // Phone rows are queried only when the provider reports that the contact has a phone
        // number, saving one query for contacts without numbers.
        if (cursor.getInt(cursor.getColumnIndexOrThrow(Contacts.HAS_PHONE_NUMBER)) > 0) {
            loadPhones(contentResolver, id, contact);
        }
        loadOrganization(contentResolver, id, contact);
        loadEmail(contentResolver, id, contact);
        loadAddress(contentResolver, id, contact);
        loadName(contentResolver, id, contact);
        cursor.close();
        return contact;
    }

    /**
     * Scans every non-null phone number in the provider, strips hyphens, and takes the first
     * contact whose number then equals phone exactly; spaces or brackets are kept, so "555 0100"
     * does not match "5550100". Returns null when nothing matches.
     */
    public static ContactItem findContactByPhone(Context context, String phone) {
        ContentResolver contentResolver = context.getContentResolver();
        ContactItem contact = null;
        String[] projection = new String[] { Phone.CONTACT_ID, Phone.NUMBER };
        Cursor cursor = contentResolver.query(Phone.CONTENT_URI, projection,
                Phone.NUMBER + " is not null", null, null);
        if (cursor == null) {
            return null;
        }
        String id = null;
        if (cursor.moveToFirst()) {
            boolean find = false;
            do {
                int columnNumber = cursor.getColumnIndexOrThrow(Phone.NUMBER);
                String number = cursor.getString(columnNumber);
                // 去除联系人中的分隔符
                number = number.replaceAll(separator, "");
                if (phone.equals(number)) {
                    find = true;
                    // Breaking out leaves the cursor on the matching row, and the contact id is
                    // read from that row below.
                    break;
                }
            } while (cursor.moveToNext());
            if (find) {
                id = cursor.getString(cursor.getColumnIndexOrThrow(Phone.CONTACT_ID));
            }
        }
        // The item is filled by the same load helpers as getContactItem, except that loadPhones
        // runs without a HAS_PHONE_NUMBER check because a phone row was just found.
        if (id != null) {
            // 找到该电话号码所对应的用户，填充该用户的所有信息
            contact = new ContactItem();
            contact.setId(id);
            loadPhones(contentResolver, id, contact);
            loadOrganization(contentResolver, id, contact);
            loadEmail(contentResolver, id, contact);
            loadAddress(contentResolver, id, contact);
            loadName(contentResolver, id, contact);
        }
        if (cursor != null) {
            cursor.close();
        }
        return contact;
    }

    /**
     * Counts every row of the contacts table by projecting only _ID; a null cursor gives 0.
     */
    public static int getContactCount(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[] { Contacts._ID };
        Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, projection,
                null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Deletes the group with the given title. */
    public static int deleteGroup(Context context, String groupName) {

        // Only groups not flagged deleted match, so a group that is already flagged gives -1. When
        // several groups share the title all of them are deleted, and any count above zero returns
        // 0.
        final String WHERE = Groups.TITLE + "=?"
                + " AND " + Groups.DELETED + "=0";
        ContentResolver contentResolver = context.getContentResolver();
        int count = contentResolver.delete(Groups.CONTENT_URI, WHERE,
                new String[] { String.valueOf(groupName) });
        return count > 0 ? 0 : -1;
    }

    /** Returns true if the specified group already exists. */
    private static boolean groupExists(ContentResolver contentResolver,
            String groupName) {
        // Uses the same title and deleted-flag filter as getGroupIdByTitle, so both agree on
        // whether a group exists; with two matching groups it still returns true.
        String[] projection = new String[] { Groups._ID };
        final String WHERE = Groups.TITLE + "=?" + " and "
                + Groups.DELETED + "=0";

        Cursor cursor = contentResolver.query(Groups.CONTENT_URI, projection,
                WHERE, new String[] { String.valueOf(groupName) }, null);

        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }

        return false;
    }



    /**
     * Sets the email from the first non-null work email row of the contact and leaves the field
     * unchanged when there is none; further work emails are ignored.
     */
    private static void loadEmail(ContentResolver contentResolver, String id,
            ContactItem contact) {
        Cursor contactCursor = null;
        String[] projection = new String[]{
                Email.DATA
        };
        String selection = Email.CONTACT_ID + "=? AND "
                +Email.TYPE + "='" + Email.TYPE_WORK + "' AND "
                + Email.DATA + " is not null";
        try {
            contactCursor = contentResolver.query(Email.CONTENT_URI,
                    projection, selection, new String[] { String.valueOf(id) }, null);
            if ((contactCursor != null) && contactCursor.moveToFirst()) {
                contact.setEmail(contactCursor.getString(contactCursor
                        .getColumnIndexOrThrow(Email.DATA)));
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
    }

    /**
     * Applies every non-null home, mobile and work number of the contact. With two numbers of one
     * type the later row overwrites the earlier one, and as no sort order is given, which row is
     * later is the provider's row order.
     */
    private static void loadPhones(ContentResolver contentResolver, String id,
            ContactItem contact) {
        String[] projection = new String[]{
                Phone.TYPE,
                Phone.NUMBER
        };
        // The contact id is bound, while the three type constants are written into the SQL text as
        // numbers.
        String selection = Phone.CONTACT_ID + "=?"
                + " AND (" +
                Phone.TYPE+"="+Phone.TYPE_HOME+
                " OR " +
                Phone.TYPE+"="+Phone.TYPE_MOBILE +
                " OR "+
                Phone.TYPE+"="+Phone.TYPE_WORK+")" +
                " AND " +
                Phone.NUMBER + " is not null";

        Cursor phoneCursor = null;
        try {
            // 查找该联系人的所有电话(d住宅,工作,手机)
            phoneCursor = contentResolver.query(Phone.CONTENT_URI, projection,
                    selection, new String[] { String.valueOf(id) }, null);
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                do {
                    int columnTypeIndex = phoneCursor
                            .getColumnIndexOrThrow(Phone.TYPE);
                    int columnNumberIndex = phoneCursor
                            .getColumnIndexOrThrow(Phone.NUMBER);
                    int phoneType = phoneCursor.getInt(columnTypeIndex);
                    String phoneNumber = phoneCursor
                            .getString(columnNumberIndex);
                    // 去除联系人中电话号码的分隔符
                    phoneNumber = phoneNumber.replaceAll(separator, "");
                    if (phoneType == Phone.TYPE_HOME) {
                        contact.setHomePhone(phoneNumber);
                    } else if (phoneType == Phone.TYPE_WORK) {
                        contact.setWorkPhone(phoneNumber);
                    } else if (phoneType == Phone.TYPE_MOBILE) {
                        contact.setMobilePhone(phoneNumber);
                    }
                } while (phoneCursor.moveToNext());
            }
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
    }

    /**
     * Sets title and company together from the first work organization row holding at least one of
     * them, so either can come back null; with no such row both fields keep their previous values.
     */
    private static void loadOrganization(ContentResolver contentResolver,
            String id, ContactItem contact) {
        String[] projection = new String[]{
                Organization.TITLE,
                Organization.COMPANY
        };
        String selection = "(" + Organization.CONTACT_ID + "=? AND "
                + Data.MIMETYPE + "='" +
                Organization.CONTENT_ITEM_TYPE
                + "')" + " AND " + Organization.TYPE + "='"
                + Organization.TYPE_WORK + "'" + " AND " +
                "(" + Organization.TITLE + " is not null OR "
                + Organization.COMPANY + " is not null)";
        Cursor orgCursor = null;
        try {
            orgCursor = contentResolver.query(Data.CONTENT_URI,
                    projection, selection, new String[] { String.valueOf(id) }, null);
            if (orgCursor != null && orgCursor.moveToFirst()) {
                contact.setTitle(orgCursor.getString(orgCursor
                        .getColumnIndexOrThrow(Organization.TITLE)));
                contact.setCompany(orgCursor.getString(orgCursor
                        .getColumnIndexOrThrow(Organization.COMPANY)));
            }
        } finally {
            if (orgCursor != null) {
                orgCursor.close();
            }
        }
    }

    /**
     * Sets the address from the first home postal row with non-null data, leaving it unchanged
     * otherwise.
     */
    private static void loadAddress(ContentResolver contentResolver, String id,
            ContactItem contact) {
        String[] projection = new String[]{
            StructuredPostal.DATA
        };
        String whereString = CommonDataKinds.StructuredPostal.CONTACT_ID + "=?"
                + " AND " + CommonDataKinds.StructuredPostal.TYPE + "=" +
                StructuredPostal.TYPE_HOME + " AND " +
                StructuredPostal.DATA + " is not null";
        Cursor addrCursor = null;
        try {
            addrCursor = contentResolver.query(
                    CommonDataKinds.StructuredPostal.CONTENT_URI, projection,
                    whereString, new String[] { String.valueOf(id) }, null);
            if ((addrCursor != null) && addrCursor.moveToFirst()) {
                contact.setAddress(addrCursor.getString(addrCursor
                        .getColumnIndexOrThrow(StructuredPostal.DATA)));
            }
        } finally {
            if (addrCursor != null) {
                addrCursor.close();
            }
        }
    }

    /**
     * Sets the name from the first structured-name row with a non-null display name, leaving it
     * unchanged otherwise.
     */
    private static void loadName(ContentResolver contentResolver, String id,
            ContactItem contact) {
        String[] projection = new String[] {
            StructuredName.DISPLAY_NAME
        };
        String selection = Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE + "='" +
                StructuredName.CONTENT_ITEM_TYPE + "' AND " + StructuredName.DISPLAY_NAME + " is not null";
        Cursor nameCursor = null;
        try {
            nameCursor = contentResolver.query(Data.CONTENT_URI, projection,
                    selection, new String[] { String.valueOf(id) }, null);
            if (nameCursor != null && nameCursor.moveToFirst()) {
                contact.setName(nameCursor.getString(nameCursor
                        .getColumnIndexOrThrow(StructuredName.DISPLAY_NAME)));
            }
        } finally {
            if (nameCursor != null) {
                nameCursor.close();
            }
        }
    }

    /**
     * Returns the raw contact ids of an aggregated contact, or null when the query fails or finds
     * none. Column 0 is _ID, the only projected column, and the array length is the row count.
     */
    private static String[] getRawContactIds(Context context, String contactId) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] args = new String[] { contactId };
        String[] projection = new String[] { RawContacts._ID };
        String selection = RawContacts.CONTACT_ID + "=?";
        Cursor cursor = contentResolver.query(RawContacts.CONTENT_URI,
                projection, selection, args, null);
        if (cursor == null || !cursor.moveToFirst()) {
            closeCursor(cursor);
            return null;
        }
        String[] ids = new String[cursor.getCount()];
        int i = 0;
        do {
            ids[i++] = cursor.getString(0);
        } while (cursor.moveToNext());
        cursor.close();
        return ids;
    }

    /**
     * Returns the id of the aggregated contact that owns a raw contact, or null when the raw id
     * has no row.
     */
    private static String getContactIdByRawId(ContentResolver contentResolver,
            String rawContactId) {
        String[] args = { rawContactId };
        Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { RawContacts.CONTACT_ID }, RawContacts._ID + "=?", args, null);
        if (cursor == null || !cursor.moveToFirst()) {
            closeCursor(cursor);
            return null;
        }
        String id = cursor.getString(cursor.getColumnIndexOrThrow(RawContacts.CONTACT_ID));
        cursor.close();
        return id;
    }

    /**
     * Returns the id of the first non-deleted group with the title, or null when there is none;
     * when two groups share a title, which one comes first depends on the provider's row order.
     */
    private static String getGroupIdByTitle(final ContentResolver cr,
            final String groupTitle) {
        String[] projection = new String[] { Groups._ID };
        String selection = Groups.TITLE + "=?" + " and "
                + Groups.DELETED + "=0";
        Cursor cursor = cr.query(Groups.CONTENT_URI, projection, selection,
                new String[] { String.valueOf(groupTitle) }, null);
        String id = null;
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndexOrThrow(Groups._ID));
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Reverse of getGroupIdByTitle: returns null for unknown ids and for groups flagged deleted.
     */
    private static String getGroupTitleById(final ContentResolver cr,
            final String groupId) {
        String[] projection = new String[] { Groups.TITLE };
        String selection = Groups._ID + "=?" + " and "
                + Groups.DELETED + "=0";
        Cursor cursor = cr.query(Groups.CONTENT_URI, projection, selection,
                new String[] { String.valueOf(groupId) }, null);
        String title = null;
        if (cursor != null && cursor.moveToFirst()) {
            title = cursor.getString(cursor.getColumnIndexOrThrow(Groups.TITLE));
        }
        if (cursor != null) {
            cursor.close();
        }
        return title;
    }

    /* 使RawContacts表中的两个原始联系人保持分开，即更新AggregationExceptions表 */
    private static final ContentProviderOperation buildAggregationExceptionOp(
            String rawId1, String rawId2) {
        // The exceptions table is written with an update rather than an insert; a KEEP_SEPARATE
        // row for a pair stops the provider from joining those two raw contacts into one contact.
        return ContentProviderOperation
                .newUpdate(AggregationExceptions.CONTENT_URI)
                .withValue(AggregationExceptions.TYPE,
                        AggregationExceptions.TYPE_KEEP_SEPARATE)
                .withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1,
                        rawId1)
                .withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2,
                        rawId2).build();
    }

    /* 将其他原始联系人从该联系人中分离出去，保证一个联系人只有一个原始联系人 */
    private static String separateRawContacts(final ContentResolver contentResolver,
            String rawId, final String name) {
        // Works in two phases. When name is non-null, rawId is first kept apart from every other
        // raw contact whose structured-name data1 equals the name. Then the loop reads the contact
        // id that now holds rawId, keeps rawId apart from every other raw contact under it, and
        // repeats until rawId is alone; that contact id is returned.
        String[] args = null;
        String[] projection = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (name != null) {
            String selection = Data.MIMETYPE + "=? and " + Data.RAW_CONTACT_ID
                    + "<>? and " + Data.DATA1 + "=?";// 查找同名的其他原始联系人
            args = new String[] { CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    rawId, name };
            projection = new String[] { Data.RAW_CONTACT_ID };
            Cursor cursor =
                    contentResolver.query(ContactsContract.Data.CONTENT_URI,
                            projection, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnId = cursor.getColumnIndexOrThrow(Data.RAW_CONTACT_ID);
                do {
                    // One exception per same-named raw contact, all applied in one batch; a
                    // failing batch is printed and the method still goes on to the second phase.
                    ops.add(buildAggregationExceptionOp(rawId, cursor.getString(columnId)));
                } while (cursor.moveToNext());
                try {
                    contentResolver.applyBatch(AUTHORITY, ops);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            } else {
                closeCursor(cursor);
            }
        }
        String contactId;
        // Each pass re-reads the contact id, since applying exceptions can move rawId under
        // another aggregate; the loop ends only when no other raw contact shares the current
        // contact id. ops.clear() drops operations already applied in the earlier phase or pass.
        do {
            contactId = getContactIdByRawId(contentResolver, rawId);
            ops.clear();
            String selection = RawContacts.CONTACT_ID + "=? and " + RawContacts._ID
                    + "<>?";// 查找该聚合联系人下的多个原始联系人
            args = new String[] { contactId, rawId };
            projection = new String[] { RawContacts._ID };
            Cursor rawCursor = contentResolver.query(RawContacts.CONTENT_URI,
                    projection, selection, args, null);
            if (rawCursor != null && rawCursor.moveToFirst()) {
                int columnRawId = rawCursor.getColumnIndexOrThrow(RawContacts._ID);
                do {
                    ops.add(buildAggregationExceptionOp(rawId,
                            rawCursor.getString(columnRawId)));
                } while (rawCursor.moveToNext());
                try {
                    contentResolver.applyBatch(AUTHORITY, ops);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    rawCursor.close();
                }
            } else {
                closeCursor(rawCursor);
                break;// 进入正常联系人流程
            }
        } while (true);// 再次循环，整个过程可能持续到重新获取的联系人是正常联系人为止
        return contactId;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Tests that the first row of {@code cursor} exists and moves the cursor to
     * it.
     */
    private static boolean hasFirstRow(Cursor cursor) {
        // The move matters as much as the test: buildContacts relies on it to place each detail
        // cursor on its first row before the merge starts.
        return (cursor != null && cursor.moveToFirst());
    }

    /** 根据各联系人的ID来获取联系人信息 */
    private static ContactItem[] getContactsByIds(final ContentResolver contentResolver,
            final String[] ids) {
        // Builds one OR term per id: ids {"4","9"} give "_id=? or _id=?" with arguments {"4","9"}.
        // An empty array leaves selection null, which selects every contact, but
        // getContactsInGroup only calls with at least one id.
        String selection = null;
        String[] selectionArgs = new String[ids.length];
        for (int k = 0; k < ids.length; k++) {
            if (selection == null) {
                selection = Contacts._ID + "=?";
            } else {
                selection += " or " + Contacts._ID + "=?";
            }
            selectionArgs[k] = String.valueOf(ids[k]);
        }
        String[] projection = new String[] { Contacts._ID, Contacts.HAS_PHONE_NUMBER };
        Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, projection,
                selection, selectionArgs, null);
        ContactItem[] contacts = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Results follow the provider's row order, not the order of ids, and a repeated id
            // matches its contact once, so the array can be shorter than ids.
            contacts = new ContactItem[cursor.getCount()];
            int i = 0;
            do {
                contacts[i++] = getContactItem(contentResolver,
                        cursor.getInt(cursor.getColumnIndexOrThrow(Contacts.HAS_PHONE_NUMBER)) > 0,
                        cursor.getString(cursor.getColumnIndexOrThrow(Contacts._ID)));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return contacts;
    }

    /* 返回某个id对应的联系人ContactItem */
    public static ContactItem getContactItem(ContentResolver contentResolver,
            boolean hasPhoneNumber, String id) {
        // With hasPhoneNumber false the phone query is skipped and the phone fields keep whatever
        // the new ContactItem holds.
        ContactItem contact = new ContactItem();
        if (hasPhoneNumber) {
            loadPhones(contentResolver, id, contact);
        }
        // 查找公司及职位
        loadOrganization(contentResolver, id, contact);
        // 查找邮箱地址
        loadEmail(contentResolver, id, contact);
        // 查找地址
        loadAddress(contentResolver, id, contact);
        // 查找联系人姓名
        loadName(contentResolver, id, contact);
        contact.setId(id);
        return contact;
    }

    /** 批量构造多个ContactItem对象 */
    private static ContactItem[]
            buildContacts(Cursor contactCursor, Cursor phoneCursor,
                    Cursor orgCursor, Cursor emailCursor,
                    Cursor addressCursor, Cursor nameCursor) {
        // Walks the contact cursor once and, for each contact, advances every detail cursor while
        // its contact id is not above the current one: smaller ids belong to contacts outside the
        // range and are skipped, equal ids are applied. With contacts 3 and 5 and phone rows for
        // 1, 3, 3, 5, 7, the row for 1 is skipped, both 3s go to contact 3, 5 goes to contact 5,
        // and the walk stops on 7.
        int contactIndex;// 联系人
        int orgIndex;// 组织和职位
        int emailIndex;// email
        int addressIndex;// 地址
        int nameIndex;// 姓名
        int contactLen;// max len of contacts
        int contactId;// 联系人id
        ContactItem[] contacts;// 联系人列表
        // Each flag is true only when the cursor exists and has a first row, and it stays true
        // until moveToNext runs off the end, after which that cursor is never read again.
        boolean hasPhones = hasFirstRow(phoneCursor);
        boolean hasOrgs = hasFirstRow(orgCursor);
        boolean hasEmails = hasFirstRow(emailCursor);
        boolean hasAddress = hasFirstRow(addressCursor);
        boolean hasNames = hasFirstRow(nameCursor);
        // getColumnIndexOrThrow is called on each detail cursor here, so all five must be non-null
        // on entry; the indexes are found once and reused in every pass.
        int phoneContactIndex = phoneCursor.getColumnIndexOrThrow(Phone.CONTACT_ID);
        int orgContactIndex = orgCursor.getColumnIndexOrThrow(Organization.CONTACT_ID);
        int emailContactIndex = emailCursor.getColumnIndexOrThrow(Email.CONTACT_ID);
        int addressContactIndex = addressCursor.
                getColumnIndexOrThrow(StructuredPostal.CONTACT_ID);
        int nameContactIndex = nameCursor.getColumnIndexOrThrow(Data.CONTACT_ID);
        contactLen = contactCursor.getCount();
        // One slot per contact row; every slot is filled because the loop creates an item for each
        // row of contactCursor.
        contacts = new ContactItem[contactLen];
        // 分析联系人列表
        contactIndex = 0;
        // getContactRange already moved contactCursor to its first row with hasFirstRow, so the
        // do-while starts on that row instead of skipping it.
        do {
            contacts[contactIndex] = new ContactItem();
            contactId = contactCursor.getInt(contactCursor
                    .getColumnIndexOrThrow(Contacts._ID));
            contacts[contactIndex].setId(String.valueOf(contactId));
            // 电话
            while (hasPhones && phoneCursor.getInt(phoneContactIndex) <= contactId) {
                if (phoneCursor.getInt(phoneContactIndex) == contactId) {
                    int columnType = phoneCursor.getColumnIndexOrThrow(Phone.TYPE);
                    int columnNumber = phoneCursor.getColumnIndexOrThrow(Phone.NUMBER);
                    int phoneType = phoneCursor.getInt(columnType);
                    String phoneNumber = phoneCursor.getString(columnNumber);
                    // 去除联系人中电话号码的分隔符
                    phoneNumber = phoneNumber.replaceAll(separator, "");
                    // 同其他处一样，对于同一类的电话，后面的取代前面的(getContactItem()亦是如此)
                    if (phoneType == Phone.TYPE_HOME) {
                        contacts[contactIndex].setHomePhone(phoneNumber);
                    } else if (phoneType == Phone.TYPE_WORK) {
                        contacts[contactIndex].setWorkPhone(phoneNumber);
                    } else if (phoneType == Phone.TYPE_MOBILE) {
                        contacts[contactIndex].setMobilePhone(phoneNumber);
                    }
                }
                // On the last row moveToNext returns false, which ends this loop for this contact
                // and every later one.
                hasPhones = phoneCursor.moveToNext();
            } // end of phones cursor loop
            // 公司及职位
            while (hasOrgs && orgCursor.getInt(orgContactIndex) <= contactId) {
                if (orgCursor.getInt(orgContactIndex) == contactId) {
                    orgIndex = orgCursor.getColumnIndexOrThrow(Organization.TITLE);
                    String title = orgCursor.getString(orgIndex);
                    orgIndex = orgCursor.getColumnIndexOrThrow(Organization.COMPANY);
                    String company = orgCursor.getString(orgIndex);
                    contacts[contactIndex].setTitle(title);
                    contacts[contactIndex].setCompany(company);
                }
                hasOrgs = orgCursor.moveToNext();
            } // end of orgs cursor loop
            // 邮箱地址
            while (hasEmails && emailCursor.getInt(emailContactIndex) <= contactId) {
                if (emailCursor.getInt(emailContactIndex) == contactId) {
                    emailIndex = emailCursor.getColumnIndexOrThrow(Email.DATA);
                    String email = emailCursor.getString(emailIndex);
                    contacts[contactIndex].setEmail(email);
                }
                hasEmails = emailCursor.moveToNext();
            } // end of emails cursor loop
            // 地址
            while (hasAddress && addressCursor.getInt(addressContactIndex) <= contactId) {
                if (addressCursor.getInt(addressContactIndex) == contactId) {
                    addressIndex = addressCursor.getColumnIndexOrThrow(StructuredPostal.DATA);
                    String address = addressCursor.getString(addressIndex);
                    contacts[contactIndex].setAddress(address);
                }
                hasAddress = addressCursor.moveToNext();
            } // end of addresses cursor loop
            // 姓名
            while (hasNames && nameCursor.getInt(nameContactIndex) <= contactId) {
                if (nameCursor.getInt(nameContactIndex) == contactId) {
                    nameIndex = nameCursor.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME);
                    String name = nameCursor.getString(nameIndex);
                    contacts[contactIndex].setName(name);
                }
                hasNames = nameCursor.moveToNext();
            } // end of names cursor loop
            contactIndex++;
        } while (contactCursor.moveToNext());
        return contacts;
    }

    /*
     * 插入电话的Operation,电话类型为：工作、手机、住宅
     */
    private static void addPhoneOperations(ContactItem contact,
            ArrayList<ContentProviderOperation> ops) {
        // Each number gets its own data row back-referencing index 0, so this must run after the
        // raw contact insert is added at that index; rows go in as work, mobile, home.
        if (contact.getWorkPhone() != null) {
            // 插入电话的内容操作
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.TYPE,
                            Phone.TYPE_WORK)
                    .withValue(Phone.NUMBER,
                            contact.getWorkPhone()).build());
        }
        if (contact.getMobilePhone() != null) {
            // 插入电话的内容操作
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.TYPE,
                            Phone.TYPE_MOBILE)
                    .withValue(Phone.NUMBER,
                            contact.getMobilePhone()).build());
        }
        if (contact.getHomePhone() != null) {
            // 插入电话的内容操作
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.TYPE,
                            Phone.TYPE_HOME)
                    .withValue(Phone.NUMBER,
                            contact.getHomePhone()).build());
        }
    }

    /**
     * Wraps a single column into one-element arrays for queueDataOp; a null old or new value stays
     * a null array, so queueDataOp can tell an insert or delete from an update.
     */
    private static void queueSingleValueOp(ArrayList<ContentProviderOperation> ops,
            String[] selectionNames, String[] selectionArgs,
            String contentField, String oldValue, String newValue) {
        queueDataOp(ops, selectionNames, selectionArgs, new String[] { contentField },
                oldValue == null ? null : new String[] { oldValue },
                newValue == null ? null : new String[] { newValue });
    }

    /** Queues the insert, delete or update that turns the old values into the new values. */
    private static void queueDataOp(ArrayList<ContentProviderOperation> ops,
            String[] selectionNames, String[] selectionArgs, String[] contentFields,
            String[] oldValues, String[] newValues) {
        // Both null: the field was absent and stays absent, so nothing is queued.
        if (oldValues == null && newValues == null) {
            return;
        }
        // Joins one equality per selection name: names {raw_contact_id, mimetype, data2} give
        // "raw_contact_id=? and mimetype=? and data2=?", bound in order to selectionArgs.
        String selection = null;
        for (String name : selectionNames) {
            if (selection == null) {
                selection = name + "=?";
            } else {
                selection += " and " + name + "=?";
            }
        }
        ContentProviderOperation.Builder builder = null;
        // The load helpers skip rows whose value is null, so a row can match the selection even
        // when the old value is null; deleting such rows first leaves exactly the inserted row.
        // The delete and the insert are both queued, delete first.
        if (oldValues == null) {
            ops.add(ContentProviderOperation
                    .newDelete(Data.CONTENT_URI)
                    .withSelection(selection, selectionArgs).build());
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            // The selection names double as column names, so the new row gets the same raw id,
            // MIME type and type value it is matched by, e.g. a new work phone gets the work type.
            for (int i = 0; i < selectionNames.length; i++) {
                builder.withValue(selectionNames[i], selectionArgs[i]);
            }
            for (int i = 0; i < contentFields.length; i++) {
                builder.withValue(contentFields[i], newValues[i]);
            }
        } else if (newValues == null) {
            // The new value is null, so every row matching raw id, MIME type and type is removed;
            // for the name this is every structured-name row of the raw contact.
            builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(selection, selectionArgs);
        } else if (valuesEqual(oldValues, newValues)) {
            // 不做任何处理
            return;
        } else {
            // 更新
            builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                    .withSelection(selection, selectionArgs);
            for (int i = 0; i < contentFields.length; i++) {
                builder.withValue(contentFields[i], newValues[i]);
            }
        }
        ops.add(builder.build());
    }

    /**  Returns true if every old value equals the new value at the same index. */
    private static boolean valuesEqual(String[] oldValues, String[] newValues) {
        // Loops over oldValues and indexes newValues at the same positions, so both arrays must
        // have the same length; every caller builds both from the same content field list, one
        // element for single values and two for the organization.
        for (int i = 0; i < oldValues.length; i++) {
            if (!XfaceUtils.isEqual(oldValues[i], newValues[i])) {
                return false;
            }
        }
        return true;
    }

    /*
     * 插入公司及职位的Operation
     */
    private static void addOrganizationOp(ContactItem contact,
            ArrayList<ContentProviderOperation> ops) {
        // Writes one work Organization row holding whichever of company and title is non-null,
        // leaving the other column out; the row back-references index 0, so it must be appended
        // after the raw contact insert.
        if (contact.getCompany() != null || contact.getTitle() != null) {
            Builder builder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Organization.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.TYPE, Organization.TYPE_WORK);
            if (contact.getCompany() != null) {
                builder = builder.withValue(Organization.COMPANY, contact.getCompany());
            }
            if (contact.getTitle() != null) {
                builder = builder.withValue(Organization.TITLE, contact.getTitle());
            }
            ops.add(builder.build());
        }
    }

    /**
     * Returns the titles of all non-deleted groups that have a title, in the provider's row order,
     * or null when there are none; two groups with one title both appear.
     */
    public static String[] getGroupNames(Context context) {
        String[] projection = new String[] { Groups._ID, Groups.TITLE };
        String selection = Groups.TITLE + " is not null and "
                + Groups.DELETED + "=0";
        Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI,
                projection, selection, null, null);
        String[] groupArray = null;
        if (cursor != null && cursor.moveToFirst()) {
            groupArray = new String[cursor.getCount()];
            int i = 0;
            do {
                groupArray[i++] = cursor.getString(cursor.getColumnIndexOrThrow(Groups.TITLE));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return groupArray;

    }

}
