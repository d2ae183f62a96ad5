/*
 * Checks AddressBook against Robolectric's contacts provider. Contacts added from ContactItem
 * values are counted, read by index or inclusive range, found by phone number, updated, grouped
 * and deleted. Changes give 0 on success and -1 on failure, and empty results come back as null
 * rather than empty arrays. show flattens a contact into one pipe-separated string, so a whole
 * contact is compared in one assertEquals.
 */
package com.talridex.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.talridex.stubs.AppRun;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** id name title address company email home mobile work */
    private static String show(ContactItem c) {
        // A null contact gives null so assertNull still works, and each null field prints as the
        // word null.
        return c == null ? null : c.getId() + "|" + c.getName() + "|" + c.getTitle() + "|"
                + c.getAddress() + "|" + c.getCompany() + "|" + c.getEmail() + "|"
                + c.getHomePhone() + "|" + c.getMobilePhone() + "|" + c.getWorkPhone();
    }

    @Test
    public void addsCountsReadsFindsUpdatesGroupsAndDeletesContacts() {
        Context context = AppRun.start();
        // appendItem returns the new contact's id as a string, and the expected strings below are
        // built from it.
        String li = AddressBook.appendItem(context, new ContactItem(null, "Li Lei", "Engineer",
                "1 Main St", "Talridex", "li@example.com", "010-1234", "138-0000-1111", "021-5555"));
        String han = AddressBook.appendItem(context, new ContactItem(null, "Han Meimei", null,
                null, null, null, null, "13900002222", null));
        assertEquals(2, AddressBook.getPhoneBookCount(context));
        // Phone numbers come back without their dashes: "138-0000-1111" reads as "13800001111",
        // and that form finds the contact.
        String liRead = li + "|Li Lei|Engineer|1 Main St|Talridex|li@example.com|0101234|13800001111|0215555";
        assertEquals(liRead, show(AddressBook.getItemFromIndex(context, 0)));
        // Both ends of the range are included, so 0 to 1 gives two contacts.
        ContactItem[] both = AddressBook.readBetween(context, 0, 1);
        assertEquals(liRead, show(both[0]));
        assertEquals(han + "|Han Meimei|null|null|null|null|null|13900002222|null", show(both[1]));
        assertEquals(han, AddressBook.findItemFromNumber(context, "13900002222").getId());
        assertEquals(li, AddressBook.findItemFromNumber(context, "13800001111").getId());

        ContactItem changed = AddressBook.getItemFromIndex(context, 1);
        changed.setName("Han Mei");
        changed.setEmail("han@example.com");
        // The contact read at index 1 is Han Meimei. Updating it and reading it again must give
        // exactly the changed values.
        assertEquals(0, AddressBook.updateItem(context, changed));
        assertEquals(show(changed), show(AddressBook.getItemFromIndex(context, 1)));

        assertEquals(0, AddressBook.createGroup(context, "Friends"));
        assertArrayEquals(new String[] { "Friends" }, AddressBook.getAvailableGroupNames(context));
        assertEquals(0, AddressBook.addItemToGroup(context, li, "Friends"));
        // Adding the same contact twice still gives 0, but the group keeps one member, as the
        // length check below shows.
        assertEquals(0, AddressBook.addItemToGroup(context, li, "Friends"));
        assertArrayEquals(new String[] { "Friends" }, AddressBook.getGroupNamesOfItem(context, li));
        ContactItem[] members = AddressBook.getGroupMembers(context, "Friends");
        assertEquals(1, members.length);
        assertEquals(liRead, show(members[0]));
        assertEquals(0, AddressBook.removeItemFromGroup(context, li, "Friends"));
        // A group with no members gives null, not an empty array, and a contact in no group gives
        // null too.
        assertNull(AddressBook.getGroupMembers(context, "Friends"));
        assertNull(AddressBook.getGroupNamesOfItem(context, li));
        // A contact id that does not exist cannot join a group.
        assertEquals(-1, AddressBook.addItemToGroup(context, "999", "Friends"));
        assertEquals(0, AddressBook.deleteGroup(context, "Friends"));
        assertNull(AddressBook.getAvailableGroupNames(context));
        // Once the group is deleted, deleting it again or adding to it gives -1.
        assertEquals(-1, AddressBook.deleteGroup(context, "Friends"));
        assertEquals(-1, AddressBook.addItemToGroup(context, li, "Friends"));
        assertNull(AddressBook.getGroupMembers(context, "Friends"));

        assertEquals(0, AddressBook.deleteItem(context, han));
        assertEquals(1, AddressBook.getPhoneBookCount(context));
        assertNull(AddressBook.findItemFromNumber(context, "13900002222"));
        // Only one contact is left, so index 1 is past the end.
        assertNull(AddressBook.getItemFromIndex(context, 1));
        assertEquals(-1, AddressBook.deleteItem(context, han));
        // Updating a deleted contact fails in the same way as deleting it again.
        assertEquals(-1, AddressBook.updateItem(context, changed));
    }

    @Test
    public void updateAddsRemovesAndChangesFieldsAndARangeSkipsEarlierContactsDetails() {
        Context context = AppRun.start();
        AddressBook.appendItem(context, new ContactItem(null, "First", "Boss", "1 Road", "Acme",
                "a@example.com", "111", "222", "333"));
        String id = AddressBook.appendItem(context, new ContactItem(null, "Second", null,
                "2 Road", null, null, "444", null, null));
        AddressBook.appendItem(context, new ContactItem(null, null, null, null, null, null,
                null, "555", null));

        // The update replaces fields as a whole. It adds a title, email, mobile and work number,
        // and clears the address and home number.
        ContactItem second = new ContactItem(id, "Second", "Clerk", null, null, "b@example.com",
                null, "666", "777");
        assertEquals(0, AddressBook.updateItem(context, second));
        assertEquals(show(second), show(AddressBook.findItemFromNumber(context, "666")));
        // The old home number 444 no longer finds anyone, so cleared fields are removed, not kept.
        assertNull(AddressBook.findItemFromNumber(context, "444"));

        // The range starts after the first contact. Its title, address and other details must not
        // show up in the two contacts read.
        ContactItem[] range = AddressBook.readBetween(context, 1, 2);
        assertEquals(2, range.length);
        assertEquals(show(second), show(range[0]));
        // The third contact was given only a mobile number, so every other field reads as null.
        assertEquals(range[1].getId() + "|null|null|null|null|null|null|555|null", show(range[1]));
    }

    @Test
    public void updateReadsTheContactNotItsRawContactAndAnUnknownGroupIsLeftQuietly() {
        Context context = AppRun.start();
        // a raw contact kept out of aggregation (as a sync adapter leaves one waiting for its
        // deletion) has no contact, so raw contact ids and contact ids differ from here on
        ContentValues unaggregated = new ContentValues();
        unaggregated.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
        context.getContentResolver().insert(RawContacts.CONTENT_URI, unaggregated);
        String id = AddressBook.appendItem(context, new ContactItem(null, "Wang", null, null,
                null, "wang@example.com", null, "13700003333", null));
        ContactItem changed = AddressBook.getItemFromIndex(context, 0);
        // The id from appendItem matches the one read back, even though raw contact ids are now
        // off by one.
        assertEquals(id, changed.getId());
        changed.setEmail(null);
        // Setting the email to null and updating must remove it from the stored contact.
        assertEquals(0, AddressBook.updateItem(context, changed));
        ContactItem read = AddressBook.getItemFromIndex(context, 0);
        assertEquals(show(changed), show(read));
        // A HashSet of size 1 means ContactItem's equals and hashCode treat the changed and
        // re-read contact as the same.
        assertEquals(1, new HashSet<ContactItem>(Arrays.asList(changed, read)).size());
        // Removing a contact from a group that was never created still gives 0.
        assertEquals(0, AddressBook.removeItemFromGroup(context, id, "Family"));
    }
}
