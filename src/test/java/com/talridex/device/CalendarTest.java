/*
 * Exercises CalendarController against a calendar content provider: it converts times, appends
 * items with and without reminders and recurrence, queries by time range, updates, deletes, and
 * handles a provider that rejects inserts. Items are compared through show, and the recurrence
 * rule is read straight from the events table.
 */
package com.talridex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talridex.stubs.AppRun;
import com.talridex.stubs.CalendarProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private static final long HOUR = 3600000;

    /** A device calendar that takes no new events: its provider answers an insert with null. */
    public static class FullCalendarProvider extends CalendarProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    /** id alarmed date startTime endTime name description recurrence */
    private static String show(CalendarItem item) {
        return item.getId() + " " + item.getAlarmed() + " " + item.getDate() + " "
                + item.getStartTime() + " " + item.getEndTime() + " " + item.getName() + " "
                + item.getDescription() + " " + item.getRecurrence();
    }

    /**
     * Reads the stored RRULE text of one event by id.
     */
    private static String rrule(Context context, String id) {
        Cursor c = context.getContentResolver().query(Uri.parse("content://calendar/events"),
                new String[] { "rrule" }, "events._id=?", new String[] { id }, null);
        c.moveToFirst();
        String rrule = c.getString(0);
        c.close();
        return rrule;
    }

    @Test
    public void appendsQueriesUpdatesAndDeletesItems() {
        Context context = AppRun.start();
        CalendarController calendar = CalendarController.getInstance();
        // The month argument is one-based: 3 maps to Calendar.MARCH.
        long start = calendar.xfTimetoMsTime(2024, 3, 5, 10, 0, 0, 0);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 0, 0).getTimeInMillis(), start);

        // Alarmed with a 15-minute reminder and recurrence 2; the rrule check below shows that 2
        // stores a weekly rule on the start's weekday.
        String weekly = calendar.appendItem(1, "stand-up", start, start + HOUR, "Meeting", 15, 2);
        String lunch = calendar.appendItem(0, "noodles", start + 2 * HOUR, start + 3 * HOUR, "Lunch", 10, 0);
        assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=TU", rrule(context, weekly));
        CalendarItem[] items = calendar.getItemsBetween(start, start + 3 * HOUR);
        assertEquals(2, items.length);
        // For an alarmed item, date is the start minus the reminder, so start - 15 × 60000 ms.
        // Lunch is not alarmed, so its date equals its start despite the 10 minutes.
        assertEquals(weekly + " 1 " + (start - 15 * 60000) + " " + start + " " + (start + HOUR)
                + " Meeting stand-up 2", show(items[0]));
        assertEquals(lunch + " 0 " + (start + 2 * HOUR) + " " + (start + 2 * HOUR) + " "
                + (start + 3 * HOUR) + " Lunch noodles 0", show(items[1]));
        // An item is returned only when it lies wholly inside the range. Moving from by 1 ms drops
        // the meeting, and moving to back by 1 ms drops lunch as well, which gives null rather
        // than an empty array.
        assertEquals(1, calendar.getItemsBetween(start + 1, start + 3 * HOUR).length);
        assertNull(calendar.getItemsBetween(start + 1, start + 3 * HOUR - 1));

        assertEquals(0, calendar.updateItem(weekly, 1, "all", start, start + HOUR, "Daily", 30, 1));
        assertEquals(weekly + " 1 " + (start - 30 * 60000) + " " + start + " " + (start + HOUR)
                + " Daily all 1", show(calendar.getItemsBetween(start, start + HOUR)[0]));
        // Turning the alarm on moves lunch's date to start + 2h - 5 × 60000 ms.
        assertEquals(0, calendar.updateItem(lunch, 1, "noodles", start + 2 * HOUR, start + 3 * HOUR, "Lunch", 5, 0));
        assertEquals(start + 2 * HOUR - 5 * 60000, calendar.getItemsBetween(start + 1, start + 3 * HOUR)[0].getDate());
        assertEquals(-1, calendar.updateItem("999", 0, null, start, start, "x", 0, 0));
        // An unknown id and a non-numeric id both return -1.
        assertEquals(-1, calendar.updateItem("x", 0, null, start, start, "x", 0, 0));

        assertEquals(0, calendar.deleteItem(lunch));
        // A second delete of the same id returns -1.
        assertEquals(-1, calendar.deleteItem(lunch));
        assertEquals(1, calendar.getItemsBetween(start, start + 3 * HOUR).length);

        // With a provider that answers inserts with null, appendItem returns null instead of an
        // id.
        Robolectric.setupContentProvider(FullCalendarProvider.class, "calendar");
        assertNull(calendar.appendItem(0, "noodles", start, start + HOUR, "Lunch", 0, 0));
    }
}
