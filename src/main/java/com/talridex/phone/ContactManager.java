/*
 * Reads and writes contacts and contact groups through the legacy Contacts content provider; apart
 * from the constructor, every public method is static and takes a Context only to get its
 * ContentResolver. A contact travels as a ContactItem holding a name, mobile, home and work
 * numbers, one work email, one home postal address, and a work company and title. Reads assemble
 * it from the people row plus the phones, contact-methods and organizations sub-directories, and
 * writes split it back into those rows. Updates compare each field with the stored row: a blank
 * value removes a stored one, a missing row gets an insert, and otherwise the row is updated. No
 * state is kept between calls.
 */
package com.talridex.phone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.GroupMembership;
import android.provider.Contacts.Groups;
import android.provider.Contacts.GroupsColumns;
import android.provider.Contacts.Organizations;
import android.provider.Contacts.People;
import android.provider.Contacts.PeopleColumns;
import android.provider.Contacts.Phones;
import android.util.Log;
import com.talridex.util.EngineFeature;
import com.talridex.util.XfaceUtils;

/**
 * 联系管理类
 * 
 */
public class ContactManager implements EngineFeature {
	public ContactManager() {

	}

	/**
	 * Counts people rows by querying only the _ID column, and returns -1 when the provider gives
	 * back a null cursor so a failed query can be told apart from an empty table, which gives 0.
	 */
	public static int getContactCount(Context context) {
		int count;
		ContentResolver resolver = context.getContentResolver();
		Cursor people = resolver.query(People.CONTENT_URI, new String[] { People._ID }, null, null,
				People.DEFAULT_SORT_ORDER);
		count = (people == null) ? (-1) : people.getCount();
		if (people != null) {
			people.close();
		}
		return count;
	}

	/**
	 * Deletes the people row whose _ID equals id, passed as a bound argument; the deleted-row
	 * count is not used, so 0 comes back even when no row matched.
	 */
	public static int deleteContact(Context context, String id) {
		context.getContentResolver().delete(People.CONTENT_URI, People._ID + "=?", new String[] { id });
		return 0;
	}

	/**
	 * Links person id to the group named groupName by exact name. Returns 0 without inserting when
	 * the person is already a member, so repeated calls add no duplicate rows, and -1 when no
	 * group has that name.
	 */
	public static int addContactToGroup(Context context, String id, String groupName) {
		int result = 0;
		ContentResolver resolver = context.getContentResolver();

		if (isInGroup(id, groupName, resolver)) {
			return result;
		}

		String groupId = getGroupId(resolver, groupName);
		if (groupId == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(GroupMembership.PERSON_ID, id);

		values.put(GroupMembership.GROUP_ID, groupId);
		resolver.insert(GroupMembership.CONTENT_URI, values);

		return result;
	}

	/**
	 * Builds a full ContactItem for one person: the name from the people row, then phones, email
	 * and address, and organization from that person's sub-directories. Returns null when the
	 * query fails or no row has that id; the people cursor is closed before the sub-queries run.
	 */
	private static ContactItem getContactById(ContentResolver resolver, String id) {
		ContactItem info = new ContactItem();
		String select = "people._id=?";
		Cursor people = resolver.query(People.CONTENT_URI, new String[] { People._ID, PeopleColumns.NAME }, select,
				new String[] { id }, null);
		if (people == null) {
			return null;
		}

		if (!people.moveToFirst()) {
			people.close();
			return null;
		}

		info.setId(id);
		info.setName(people.getString(people.getColumnIndex(PeopleColumns.NAME)));
		people.close();

		Uri contactRef = ContentUris.withAppendedId(People.CONTENT_URI, Long.parseLong(id));
		loadPhones(resolver, contactRef, info);
		loadContactMethods(resolver, contactRef, info);
		loadOrganization(resolver, contactRef, info);

		return info;
	}

	/**
	 * Returns the contact at zero-based position index in the people query's unsorted order by
	 * stepping the cursor one row per index, e.g. index 2 moves through rows 0, 1 and 2, then
	 * loading that row's id in full through getContactById. A negative index behaves as 0 because
	 * the loop does not run, and an empty table lands after the last row and returns null.
	 */
	public static ContactItem getContactAt(Context context, int index) {
		ContactItem info = null;

		ContentResolver resolver = context.getContentResolver();
		Cursor people = resolver.query(People.CONTENT_URI, new String[] { People._ID }, null, null, null);
		if (people == null) {
			return null;
		}

		people.moveToPosition(0);
		for (int i = 0; i < index; i++) {
			people.moveToNext();
		}
		// Past the last row there is no contact at this index.
		if (people.isAfterLast()) {
			people.close();
			return null;
		}
		String id = people.getString(people.getColumnIndexOrThrow(People._ID));
		info = getContactById(resolver, id);
		people.close();
		return info;
	}

	/**
	 * Creates an unstarred person in the My Contacts group, then adds each non-blank phone as its
	 * own typed row, the email as a work contact method and the address as a home one. Returns the
	 * new person's id, taken as the last path segment of the URI the provider returned.
	 */
	public static String addContact(Context context, ContactItem info) {
		String name = info.getName();
		String mobileNum = info.getMobilePhone();
		String homeNum = info.getHomePhone();
		String workNum = info.getWorkPhone();
		String email = info.getEmail();
		String address = info.getAddress();
		String company = info.getCompany();
		String title = info.getTitle();

		ContentValues values = new ContentValues();
		values.put(People.NAME, name);
		values.put(People.STARRED, 0);

		ContentResolver resolver = context.getContentResolver();
		Uri ref = Contacts.People.createPersonInMyContactsGroup(resolver, values);
		insertPhone(resolver, ref, mobileNum, Contacts.PhonesColumns.TYPE_MOBILE);
		insertPhone(resolver, ref, homeNum, Contacts.PhonesColumns.TYPE_HOME);
		insertPhone(resolver, ref, workNum, Contacts.PhonesColumns.TYPE_WORK);
		insertContactMethod(resolver, ref, email, Contacts.KIND_EMAIL);
		insertContactMethod(resolver, ref, address, Contacts.KIND_POSTAL);

		// The same values object is reused for the organization row; clearing it drops the name
		// and starred columns, so size() below counts only company and title and a work
		// organization row is inserted only when at least one of them is non-blank.
		values.clear();
		if (!XfaceUtils.isBlank(company)) {
			values.put(Contacts.Organizations.COMPANY, company);
		}
		if (!XfaceUtils.isBlank(title)) {
			values.put(Contacts.Organizations.TITLE, title);
		}
		if (values.size() > 0) {
			values.put(Contacts.Organizations.TYPE, Contacts.OrganizationColumns.TYPE_WORK);
			Uri orgRef = Uri.withAppendedPath(ref, Contacts.Organizations.CONTENT_DIRECTORY);
			resolver.insert(orgRef, values);
		}

		return ref.getLastPathSegment();
	}

	/**
	 * Fills the item's mobile, home and work numbers from the person's phone rows; the query
	 * itself skips null numbers and every other phone type. Dashes are stripped, so 555-0100 is
	 * stored as 5550100, and when several rows share a type the last one read wins because each
	 * setter overwrites the previous value.
	 */
	private static void loadPhones(ContentResolver resolver, Uri contactRef, ContactItem info) {

		Cursor phones = resolver.query(Uri.withAppendedPath(contactRef, People.Phones.CONTENT_DIRECTORY),
				new String[] { People.Phones.NUMBER, People.Phones.TYPE }, People.Phones.NUMBER
						+ " is not null and " + People.Phones.TYPE + " in (?,?,?)",
				new String[] { String.valueOf(People.Phones.TYPE_MOBILE), String.valueOf(People.Phones.TYPE_HOME),
						String.valueOf(People.Phones.TYPE_WORK) }, null);

		if (phones != null && phones.moveToFirst()) {
			do {
				String number = phones.getString(phones
						.getColumnIndexOrThrow(People.Phones.NUMBER));
				int kind = phones.getInt(phones.getColumnIndexOrThrow(People.Phones.TYPE));
				number = number.replaceAll("-", "");
				// 只保留手机、家庭、公司信息
				if (kind == People.Phones.TYPE_MOBILE) {
					info.setMobilePhone(number);
				} else if (kind == People.Phones.TYPE_HOME) {
					info.setHomePhone(number);
				} else if (kind == People.Phones.TYPE_WORK) {
					info.setWorkPhone(number);
				}
			} while (phones.moveToNext());
			phones.close();
		} else if (phones != null) {
			phones.close();
		}
	}

	/**
	 * 插入联系人电话。
	 * 
	 * @param resolver
	 *            ContentResolver
	 * @param contactRef
	 *            联系人Uri
	 * @param number
	 *            电话号码
	 * @param kind
	 *            电话类型
	 */
	private static void insertPhone(ContentResolver resolver, Uri contactRef, String number, int kind) {
		// Blank numbers are skipped, which lets addContact pass every phone field without checking
		// it first.
		if (XfaceUtils.isBlank(number)) {
			return;
		}

		ContentValues values = new ContentValues();
		Uri phonesUri = Uri.withAppendedPath(contactRef, People.Phones.CONTENT_DIRECTORY);
		values.put(People.Phones.TYPE, kind);
		values.put(People.Phones.NUMBER, number);
		resolver.insert(phonesUri, values);
	}

	/**
	 * Brings the person's first phone row of type kind in line with number: a blank number deletes
	 * a stored one, a non-blank number replaces it, and a blank number with no stored row changes
	 * nothing. kind is the type code as a decimal string; it is joined into the selection text
	 * directly and parsed back to an int on the insert path.
	 */
	private static void updatePhone(ContentResolver resolver, Uri contactRef, String number, String kind) {
		Uri phonesUri = Uri.withAppendedPath(contactRef, People.Phones.CONTENT_DIRECTORY);
		String select = People.Phones.TYPE + "=" + kind;
		Cursor c = resolver.query(phonesUri, new String[] { People.Phones._ID, People.Phones.NUMBER }, select, null,
				null);
		if (c != null && c.moveToFirst()) {
			String id = c.getString(c.getColumnIndexOrThrow(People.Phones._ID));
			String origNumber = c.getString(c.getColumnIndexOrThrow(People.Phones.NUMBER));
			Uri phoneRef = Uri.withAppendedPath(Contacts.Phones.CONTENT_URI, id);
			if (origNumber != null && XfaceUtils.isBlank(number)) {
				resolver.delete(phoneRef, null, null);
			} else if (!XfaceUtils.isBlank(number)) {
				ContentValues values = new ContentValues(2);
				values.put(People.Phones.TYPE, kind);
				values.put(People.Phones.NUMBER, number);
				if (origNumber == null) {
					resolver.insert(phoneRef, values);
				} else {
					resolver.update(phoneRef, values, null, null);
				}
			}
		} else {
			// No row of this type yet: a new number gets a row of its own.
			insertPhone(resolver, contactRef, number, Integer.parseInt(kind));
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Applies the same delete, replace or insert rule as updatePhone to the first contact-method
	 * row matching both kind and type, which are bound as selection arguments. On the insert path
	 * insertContactMethod sets the type from kind alone, work for email and home otherwise, which
	 * matches the pairs updateContact passes.
	 */
	private static void updateContactMethod(ContentResolver resolver, Uri contactRef, String data, String kind,
			String type) {
		Uri contactMethodUri = Uri.withAppendedPath(contactRef, People.ContactMethods.CONTENT_DIRECTORY);
		String select = People.ContactMethods.KIND + "=? and " + People.ContactMethods.TYPE + "=?";
		String[] selectArgs = new String[] { kind, type };
		Cursor c = resolver.query(contactMethodUri, new String[] { People.ContactMethods._ID,
				People.ContactMethods.DATA }, select, selectArgs, null);
		if (c != null && c.moveToFirst()) {
			String id = c.getString(c.getColumnIndexOrThrow(People.ContactMethods._ID));
			Uri methodRef = Uri.withAppendedPath(ContactMethods.CONTENT_URI, id);
			String origData = c.getString(c.getColumnIndexOrThrow(People.ContactMethods.DATA));
			if (origData != null && XfaceUtils.isBlank(data)) {
				resolver.delete(methodRef, null, null);
			} else if (!XfaceUtils.isBlank(data)) {
				ContentValues values = new ContentValues(3);
				values.put(People.ContactMethods.KIND, kind);
				values.put(People.ContactMethods.TYPE, type);
				values.put(People.ContactMethods.DATA, data);
				if (origData == null) {
					resolver.insert(methodRef, values);
				} else {
					resolver.update(methodRef, values, null, null);
				}
			}
		} else {
			insertContactMethod(resolver, contactRef, data, Integer.parseInt(kind));
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Writes the name first; when that update touches no row, because no person has this id, it
	 * returns -1 and nothing else is changed. Otherwise each phone type, the work email, the home
	 * address and the work organization are reconciled in turn and 0 is returned, so a blank
	 * phone, email or address in the item removes the stored one.
	 */
	public static int updateContact(Context context, ContactItem info) {
		int result = 0;

		Uri contactRef = Uri.withAppendedPath(People.CONTENT_URI, info.getId());
		ContentValues values = new ContentValues();
		String mobile = info.getMobilePhone();
		String home = info.getHomePhone();
		String work = info.getWorkPhone();
		String email = info.getEmail();
		String address = info.getAddress();
		String title = info.getTitle();
		String company = info.getCompany();

		ContentResolver resolver = context.getContentResolver();
		values.put(People.NAME, info.getName());
		int count = resolver.update(contactRef, values, null, null);
		if (count == 0) {
			result = -1;
		} else {
			updatePhone(resolver, contactRef, mobile, String.valueOf(Contacts.PhonesColumns.TYPE_MOBILE));
			updatePhone(resolver, contactRef, work, String.valueOf(Contacts.PhonesColumns.TYPE_WORK));
			updatePhone(resolver, contactRef, home, String.valueOf(Contacts.PhonesColumns.TYPE_HOME));

			updateContactMethod(resolver, contactRef, email, String.valueOf(Contacts.KIND_EMAIL),
					String.valueOf(Contacts.ContactMethodsColumns.TYPE_WORK));
			updateContactMethod(resolver, contactRef, address, String.valueOf(Contacts.KIND_POSTAL),
					String.valueOf(Contacts.ContactMethodsColumns.TYPE_HOME));
			updateOrganization(resolver, contactRef, company, title);
		}

		return result;
	}

	/**
	 * Finds the membership row for this person and group name and deletes it through its own _ID,
	 * so only the first matching row is removed. Returns 0 whether or not a row was found.
	 */
	public static int removeContactFromGroup(Context context, String id, String groupName) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(GroupMembership.CONTENT_URI, new String[] { GroupMembership._ID },
				GroupMembership.PERSON_ID + "=?" + " and " + GroupMembership.NAME + "=?", new String[] { id,
						groupName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getCount() != 0) {
				String groupMemberId = cursor.getString(cursor.getColumnIndexOrThrow(GroupMembership._ID));
				resolver.delete(Uri.withAppendedPath(GroupMembership.CONTENT_URI, groupMemberId), null, null);
				cursor.close();
			} else {
				cursor.close();
			}
		}

		return 0;
	}

	/**
	 * Walks every phone row with a non-null number, strips dashes from each and compares the
	 * result exactly with phone, so phone must be given without dashes to match. The first
	 * matching person is loaded in full through getContactById; null is returned when nothing
	 * matches or the query fails.
	 */
	public static ContactItem getContactByPhone(Context context, String phone) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(Phones.CONTENT_URI, new String[] { Phones.PERSON_ID, Phones.NUMBER }, Phones.NUMBER
				+ " is not null", null, null);

		if (c == null || !c.moveToFirst()) {
			if (c != null) {
				c.close();
			}
			return null;
		}

		ContactItem info = null;
		do {
			String num = c.getString(c.getColumnIndexOrThrow(Phones.NUMBER));
			num = num.replaceAll("-", "");
			if (num.equals(phone)) {
				String id = c.getString(c.getColumnIndex(Phones.PERSON_ID));
				info = getContactById(resolver, id);
				break;
			}
		} while (c.moveToNext());
		c.close();
		return info;
	}

	/**
	 * Returns the _ID, as a string, of the first group whose name equals groupName, or null when
	 * no group matches or the query fails.
	 */
	private static String getGroupId(ContentResolver resolver, String groupName) {
		String selection = groupNameSelection();
		String id;
		Cursor cursor = resolver.query(Groups.CONTENT_URI, new String[] { Groups._ID }, selection,
				new String[] { groupName }, null);
		if (cursor == null || !cursor.moveToFirst()) {
			id = null;
			if (cursor != null) {
				cursor.close();
			}
		} else {
			id = cursor.getString(cursor.getColumnIndex(Groups._ID));
			cursor.close();
		}
		return id;
	}

	/**
	 * Copies company and title from the first organization row of the person that has at least one
	 * of them set, so either may still be null. The selection does not filter on organization
	 * type.
	 */
	private static void loadOrganization(ContentResolver resolver, Uri contactRef, ContactItem info) {
		Cursor cursor = resolver.query(
				Uri.withAppendedPath(contactRef, Contacts.Organizations.CONTENT_DIRECTORY), new String[] {
						Contacts.Organizations.COMPANY, Contacts.Organizations.TITLE },
				Contacts.Organizations.COMPANY + " is not null or " + Contacts.Organizations.TITLE + " is not null",
				null, null);

		if (cursor != null && cursor.moveToFirst()) {
			info.setCompany(cursor.getString(cursor
					.getColumnIndex(Contacts.Organizations.COMPANY)));
			info.setTitle(cursor.getString(cursor.getColumnIndex(Contacts.Organizations.TITLE)));
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * The selection limits rows to non-null data that is either a work email or a home postal
	 * address, and the two flags keep the first of each, so later rows of the same kind cannot
	 * overwrite it.
	 */
	private static void loadContactMethods(ContentResolver resolver, Uri contactRef, ContactItem info) {
		Cursor contactMethods = resolver.query(Uri.withAppendedPath(contactRef,
				People.ContactMethods.CONTENT_DIRECTORY), new String[] { ContactMethods.KIND, ContactMethods.DATA },
				// 联系地址只保留家居的，Email只保留工作的
				ContactMethods.DATA + " is not null and ((" + ContactMethods.TYPE + "=? and " + ContactMethods.KIND
						+ "=?) or (" + ContactMethods.TYPE + "=? and " + ContactMethods.KIND + "=?))", new String[] {
						String.valueOf(Contacts.ContactMethodsColumns.TYPE_WORK), String.valueOf(Contacts.KIND_EMAIL),
						String.valueOf(Contacts.ContactMethodsColumns.TYPE_HOME),
						String.valueOf(Contacts.KIND_POSTAL) }, null);
		if (contactMethods != null && contactMethods.moveToFirst()) {
			boolean hasAddress = false;
			boolean hasEmail = false;
			do {
				int kind = contactMethods.getInt(contactMethods
						.getColumnIndex(ContactMethods.KIND));
				String data = contactMethods.getString(contactMethods
						.getColumnIndex(ContactMethods.DATA));
				if (kind == Contacts.KIND_EMAIL && !hasEmail) {
					info.setEmail(data);
					hasEmail = true;
				} else if (kind == Contacts.KIND_POSTAL && !hasAddress) {
					info.setAddress(data);
					hasAddress = true;
				}
			} while (contactMethods.moveToNext());
		}

		if (contactMethods != null) {
			contactMethods.close();
		}
	}

	/**
	 * Adds one contact method of the given kind for the person, skipping blank data just as
	 * insertPhone skips blank numbers.
	 */
	private static void insertContactMethod(ContentResolver resolver, Uri contactRef, String data, int kind) {
		if (XfaceUtils.isBlank(data)) {
			return;
		}

		// Email设置为Work属性，地址设置为Home属性
		int type = (Contacts.KIND_EMAIL == kind ? ContactMethods.TYPE_WORK : ContactMethods.TYPE_HOME);

		Uri contactMethodsUri = Uri.withAppendedPath(contactRef, People.ContactMethods.CONTENT_DIRECTORY);
		ContentValues value = new ContentValues();
		value.put(ContactMethods.KIND, kind);
		value.put(ContactMethods.DATA, data);
		value.put(ContactMethods.TYPE, type);
		resolver.insert(contactMethodsUri, value);
	}

	/**
	 * Reconciles the person's first work organization row with company and title: when both are
	 * blank a row holding either value is deleted, and any non-blank value is written to the row.
	 * A blank field is left out of the values, so the stored company or title stays when only the
	 * other one is given. With no work row at all, a new one is inserted only when company or
	 * title is non-blank.
	 */
	private static void updateOrganization(ContentResolver resolver, Uri contactRef, String company, String title) {
		Uri orgRefUri = Uri.withAppendedPath(contactRef, Organizations.CONTENT_DIRECTORY);
		Cursor c = resolver.query(orgRefUri, new String[] { Organizations._ID, Organizations.COMPANY,
				Organizations.TITLE }, Organizations.TYPE + "=" + Organizations.TYPE_WORK, null, null);

		if (c != null && c.moveToFirst()) {
			String orgId = c.getString(c.getColumnIndexOrThrow(Organizations._ID));
			String origCompany = c.getString(c.getColumnIndexOrThrow(Organizations.COMPANY));
			String origTitle = c.getString(c.getColumnIndexOrThrow(Organizations.TITLE));

			Uri orgUri = Uri.withAppendedPath(Organizations.CONTENT_URI, orgId);
			if ((origCompany != null || origTitle != null) && XfaceUtils.isBlank(company)
					&& XfaceUtils.isBlank(title)) {
				resolver.delete(orgUri, null, null);
			} else if (!XfaceUtils.isBlank(company) || !XfaceUtils.isBlank(title)) {
				ContentValues values = new ContentValues(3);
				values.put(Organizations.TYPE, Organizations.TYPE_WORK);
				if (!XfaceUtils.isBlank(company)) {
					values.put(Organizations.COMPANY, company);
				}
				if (!XfaceUtils.isBlank(title)) {
					values.put(Organizations.TITLE, title);
				}

				if (origCompany == null && origTitle == null) {
					resolver.insert(orgUri, values);
				} else {
					resolver.update(orgUri, values, null, null);
				}
			}
		} else if (!XfaceUtils.isBlank(company) || !XfaceUtils.isBlank(title)) {
			// No work organization row yet: one is added, as addContact does.
			ContentValues values = new ContentValues(3);
			values.put(Organizations.TYPE, Organizations.TYPE_WORK);
			if (!XfaceUtils.isBlank(company)) {
				values.put(Organizations.COMPANY, company);
			}
			if (!XfaceUtils.isBlank(title)) {
				values.put(Organizations.TITLE, title);
			}
			resolver.insert(orgRefUri, values);
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Returns the names of all groups in query order, or null rather than an empty array when
	 * there are none or the query fails; the array is sized from getCount before the rows are
	 * walked.
	 */
	public static String[] getGroupNames(Context context) {
		String[] groupNames = null;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Contacts.Groups.CONTENT_URI, new String[] { GroupsColumns.NAME }, null, null,
				null);
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			return groupNames;
		}

		groupNames = new String[cursor.getCount()];
		int i = 0;
		do {
			groupNames[i] = cursor.getString(cursor.getColumnIndex(GroupsColumns.NAME));
			i++;
		} while (cursor.moveToNext());
		cursor.close();

		return groupNames;
	}

	/**
	 * True when at least one membership row links this person to a group of this name; a failed
	 * query counts as not a member, so addContactToGroup then goes on to look up the group and
	 * insert.
	 */
	private static boolean isInGroup(String id, String groupName, ContentResolver resolver) {
		String[] groupMembershipParam = { GroupMembership._ID, GroupMembership.NAME };
		Cursor groupMembership = resolver.query(GroupMembership.CONTENT_URI, groupMembershipParam,
				GroupMembership.PERSON_ID + "=?" + " and " + GroupMembership.NAME + "=?", new String[] { id,
						groupName }, null);
		boolean inGroup = (groupMembership != null && groupMembership.getCount() != 0);
		if (groupMembership != null) {
			groupMembership.close();
		}
		return inGroup;
	}

	/**
	 * Returns contacts from startIndex through endIndex inclusive, with endIndex clamped to the
	 * last row. With 5 contacts, 3 to 10 gives 2 items (positions 3 and 4) and 5 to 6 gives null;
	 * a failed count of -1 makes any non-negative startIndex return null. Each item comes from
	 * getContactAt, which runs the people query again for every index.
	 */
	public static ContactItem[] getContacts(Context context, int startIndex, int endIndex) {
		ContactItem[] items = null;
		int count = getContactCount(context);

		if (startIndex >= count) {
			return null;
		}

		if (endIndex >= count) {
			endIndex = count - 1;
		}

		items = new ContactItem[(endIndex - startIndex) + 1];
		for (int i = startIndex; i <= endIndex; i++) {
			items[i - startIndex] = getContactAt(context, i);
		}

		return items;
	}

	/**
	 * Checks for a group by exact name; a failed query counts as the group being absent, so
	 * createGroup then inserts one.
	 */
	private static boolean groupExists(ContentResolver resolver, String groupName) {
		String selection = groupNameSelection();
		Cursor cursor = resolver.query(Contacts.Groups.CONTENT_URI, new String[] { Groups._ID }, selection,
				new String[] { groupName }, null);
		if (cursor == null) {
			return false;
		}
		boolean groupExists = cursor.getCount() != 0;
		cursor.close();
		return groupExists;
	}

	/**
	 * Selection shared by getGroupId and groupExists, with the group name bound as the single
	 * argument.
	 */
	private static String groupNameSelection() {
		StringBuilder selection = new StringBuilder();
		selection.append(GroupsColumns.NAME).append("=?");
		return selection.toString();
	}

	/**
	 * Lists the names of the groups that person personId belongs to, one entry per membership row,
	 * or null when there are none or the query fails.
	 */
	public static String[] getGroupMemberNames(Context context, String personId) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(GroupMembership.CONTENT_URI, new String[] { GroupMembership.NAME }, GroupMembership.PERSON_ID
				+ "=?", new String[] { personId }, null);
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}

		String[] groupsName = new String[cursor.getCount()];
		int i = 0;
		do {
			groupsName[i] = cursor.getString(cursor.getColumnIndex(GroupMembership.NAME));
			i++;
		} while (cursor.moveToNext());

		cursor.close();
		return groupsName;
	}

	/**
	 * Inserts a group with this name only when groupExists finds none, so repeated calls add no
	 * duplicates; 0 is returned in every case.
	 */
	public static int createGroup(Context context, String groupName) {
		ContentResolver resolver = context.getContentResolver();
		if (!groupExists(resolver, groupName)) {
			ContentValues values = new ContentValues(1);
			values.put(Groups.NAME, groupName);
			resolver.insert(Groups.CONTENT_URI, values);
		}

		return 0;
	}

	/**
	 * Builds a people selection from the person ids of every membership row in the named group;
	 * ids 3, 8 and 12 give "people._id in (3, 8, 12)". The ids are joined into the text as read,
	 * and null is returned when the group has no members or the query fails.
	 */
	private static String buildMemberFilter(ContentResolver resolver, String groupName) {
		String memberQuery = null;
		Cursor members = resolver.query(GroupMembership.CONTENT_URI, new String[] { GroupMembership.PERSON_ID,
				GroupMembership.NAME }, GroupMembership.NAME + "=? and " + GroupMembership.PERSON_ID
				+ " is not null", new String[] { groupName }, null);
		if (members == null || !members.moveToFirst()) {
			if (members != null) {
				members.close();
			}
			return null;
		}

		do {
			String id = members.getString(members.getColumnIndex(GroupMembership.PERSON_ID));
			if (memberQuery == null) {
				memberQuery = "people._id in (" + id;
			} else {
				memberQuery += ", " + id;
			}
		} while (members.moveToNext());

		if (memberQuery != null) {
			memberQuery += ")";
		}

		members.close();
		return memberQuery;
	}

	/**
	 * Refuses the default My Contacts group and returns -1 for it; an unknown name returns 0 with
	 * nothing deleted, and otherwise the group row is deleted through its id.
	 */
	public static int deleteGroup(Context context, String groupName) {
		if (groupName.equals(Contacts.Groups.GROUP_MY_CONTACTS)) {
			Log.i("xface", "Can not delete default group--\"Contacts\"");
			return -1;
		}

		ContentResolver resolver = context.getContentResolver();
		String groupId = getGroupId(resolver, groupName);
		if (groupId == null) {
			return 0;
		}
		Uri uri = Uri.withAppendedPath(Groups.CONTENT_URI, groupId);
		resolver.delete(uri, null, null);

		return 0;
	}

	/**
	 * Loads every person in the named group with full details, using buildMemberFilter as the
	 * people selection. Unlike getContactById, name and id are read straight from this cursor, so
	 * the people table is queried once; null comes back when the query fails or matches no person.
	 */
	public static ContactItem[] getGroupMembers(Context context, String groupName) {
		ContactItem[] contactMembers = null;

		ContentResolver resolver = context.getContentResolver();
		String memberFilter = buildMemberFilter(resolver, groupName);
		// 分组没有成员时不查询全部联系人
		if (memberFilter == null) {
			return null;
		}
		Cursor people = resolver.query(People.CONTENT_URI, new String[] { People._ID, PeopleColumns.NAME }, memberFilter,
				null, null);
		if (people == null) {
			return null;
		}
		if (!people.moveToFirst() || people.getCount() == 0) {
			people.close();
			return null;
		}

		contactMembers = new ContactItem[people.getCount()];
		int i = 0;
		do {
			ContactItem info = new ContactItem();
			info.setId(people.getString(people.getColumnIndex(People._ID)));
			info.setName(people.getString(people.getColumnIndex(PeopleColumns.NAME)));
			Uri contactRef = ContentUris.withAppendedId(People.CONTENT_URI, Long.parseLong(info.getId()));
			loadPhones(resolver, contactRef, info);
			loadContactMethods(resolver, contactRef, info);
			loadOrganization(resolver, contactRef, info);
			contactMembers[i++] = info;
		} while (people.moveToNext());
		people.close();

		return contactMembers;
	}
}
