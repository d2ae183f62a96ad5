package com.talridex.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.talridex.activity.LaunchActivity;
import com.talridex.util.EngineFeature;

import java.util.Calendar;
import java.util.Date;

/**
 * Lazily created singleton writing to the calendar provider through the LaunchActivity's content
 * resolver.
 */
public class CalendarController implements EngineFeature {

	private ContentResolver resolver;
	private static CalendarController instance = null;
	private static final Uri EVENTS_URI = Uri.parse("content://calendar/events");
	private static final Uri REMINDERS_URI = Uri.parse("content://calendar/reminders");
	private static final String FREQ_DAILY = "DAILY";
	private static final String FREQ_WEEKLY = "WEEKLY";
	private static final String FREQ_MONTHLY = "MONTHLY";
	private static final String FREQ_YEARLY = "YEARLY";
	private static final String WEEKDAY_CODES[] = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_EVENT_ID = "event_id";
    private static final String COLUMN_DTSTART = "dtstart";
    private static final String COLUMN_DTEND = "dtend";
    private static final String COLUMN_HAS_ALARM = "hasAlarm";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_RRULE = "rrule";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_LAST_DATE = "lastDate";
    private static final String COLUMN_MINUTES = "minutes";
    private static final String COLUMN_CALENDAR_ID = "calendar_id";
	private static final int RECUR_NONE = 0;
	private static final int RECUR_DAILY = 1;
	private static final int RECUR_WEEKLY = 2;
	private static final int RECUR_MONTHLY_MDAY = 3;
	private static final int RECUR_YEARLY = 4;
	private static final int RECUR_MONTHLY_WDAY = 5;
	
	/**
	 * Week-of-month ordinal used only by RECUR_MONTHLY_WDAY; set by xfTimetoMsTime and 1 until
	 * then.
	 */
	private int weekOrdinal;
	
	private CalendarController() {
		resolver = LaunchActivity.getInstance().getContentResolver();
		weekOrdinal = 1;
	}
	
	/**
	 * Returns minutes of the first reminder for the event, or 0 if none or the query fails.
	 */
	private int getReminderMinutes(int eventID) {
		Cursor cursor;
		String[] projection = new String[]{COLUMN_EVENT_ID, COLUMN_MINUTES};
		String selection = COLUMN_EVENT_ID + "=" + eventID + " and " + COLUMN_MINUTES + " is not null";
		
		if ((cursor = resolver.query(REMINDERS_URI, projection, selection, null, null)) == null) {
			return 0;
		}
		
		int minutes = 0;		
		if (cursor.moveToFirst()) {
			minutes = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MINUTES));
		}
		
		cursor.close();		
		return minutes;
	}
	
	/**
	 * Matches by substring in this order; MONTHLY always maps to RECUR_MONTHLY_MDAY, so a stored
	 * weekday-monthly rule reads back as day-of-month.
	 */
	private int parseRecurrence(String rrule) {
		int ret = RECUR_NONE;
		
		if (rrule == null) {
			return ret;
		}
		
		if (rrule.contains(FREQ_DAILY)) {
			ret = RECUR_DAILY;
		}
		else if (rrule.contains(FREQ_WEEKLY)) {
			ret = RECUR_WEEKLY;
		}
		else if (rrule.contains(FREQ_MONTHLY)) {
			ret = RECUR_MONTHLY_MDAY;
		}
		else if (rrule.contains(FREQ_YEARLY)) {
			ret = RECUR_YEARLY;
		}
		
		return ret;
	}
	
	private ContentValues buildValues(int hasAlarm, String description, long startTime, 
			long endTime, String title, int recurrence) {

		String rrule = buildRrule(startTime, recurrence);
		ContentValues values = new ContentValues();
		values.put(COLUMN_TITLE,  title);
		values.put(COLUMN_DESCRIPTION,  description);
		values.put(COLUMN_DTSTART,  startTime);
		values.put(COLUMN_DTEND, endTime);
		values.put(COLUMN_HAS_ALARM, hasAlarm);
		values.put(COLUMN_RRULE, rrule);
		// Duration in seconds, e.g. start 0 and end 90000 ms gives "P90S".
		values.put(COLUMN_DURATION, "P" +((endTime - startTime)/1000) + "S");
		values.put(COLUMN_LAST_DATE,  endTime);
		

		return values;
	}
	
	/*Build rrule value according to recurrence*/
	private String buildRrule(long datetime, int recurrence) {
		Date date = new Date(datetime);
		int wday = date.getDay();
		int mday = date.getDate();
		String rrule;

		
		/*build rrule string*/
        switch (recurrence) {
        case RECUR_NONE:
            rrule = null;
            break;
        case RECUR_DAILY:
            rrule = "FREQ=" + FREQ_DAILY + ";WKST=SU";
            break;
        case RECUR_WEEKLY:
            rrule = "FREQ=" + FREQ_WEEKLY + ";WKST=SU;BYDAY=" + WEEKDAY_CODES[wday];
            break;
        case RECUR_MONTHLY_MDAY:
            rrule = "FREQ=" + FREQ_MONTHLY + ";WKST=SU;BYMONTHDAY=" + mday;
            break;
        case RECUR_YEARLY:
            rrule = "FREQ=" + FREQ_YEARLY + ";WKST=SU";
            break;
        case RECUR_MONTHLY_WDAY:
            // e.g. weekOrdinal 2 on a Tuesday gives "BYDAY=2TU"; -1 gives "BYDAY=-1TU".
            rrule = "FREQ=" + FREQ_MONTHLY + ";WKST=SU;BYDAY=" + weekOrdinal + WEEKDAY_CODES[wday];
            break;
        default:
            rrule = null;
            break;
    	}
        return rrule;
	}
	
	/**
	 * Updates the first reminder row for the event if one exists, otherwise inserts a new row.
	 */
	private void setReminderMinutes(int eventID, int minutes) {
		Cursor cursor;
		String[] projection = new String[]{COLUMN_EVENT_ID, COLUMN_ID};
		String selection = COLUMN_EVENT_ID + "=" + eventID;
		
		cursor = resolver.query(REMINDERS_URI, projection, selection, null, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
			cursor.close();
			
			Uri uri = Uri.withAppendedPath(REMINDERS_URI, Integer.toString(id));
			ContentValues values = new ContentValues();
			values.put(COLUMN_MINUTES, minutes);
			resolver.update(uri, values, null, null);
		}
		else {
			if (cursor != null) {
				cursor.close();
			}
			ContentValues values = new ContentValues();
			values.put(COLUMN_EVENT_ID, eventID);
			values.put(COLUMN_MINUTES, minutes);
			resolver.insert(REMINDERS_URI, values);
		}
	}
	
	public static CalendarController getInstance() {
		if (instance == null) {
			instance = new CalendarController();
		}
		
		return instance;
	}
	
    /** 
     * Add an item to Calendar.
     * 
     * @param hasAlarm Does this item has alarm.
     * @param description The description of this item.
     * @param startTime The start time of this item shows in calendar, measured in milliseconds.
     * @param endTime The end time of this item shows in calendar, measured in milliseconds.
     * @param title The name of this item.
     * @param reminder Minutes before alarm if alarm is set.
     * @param recurrence The circle of this item can be 1)DAILY 2)WEEKLY 3)MONTHLY 4)YEARLY or none
     * @return The id of output item.
     */
	public String appendItem(int hasAlarm, String description, long startTime, 
			long endTime, String title, int reminder, int recurrence) {
		
		ContentValues values = buildValues(hasAlarm, description, startTime, 
				endTime, title, recurrence);
		
		/*add calendar id*/
		values.put(COLUMN_CALENDAR_ID, 1);
		
    	Uri uri = null;
    	try
		{
			uri = resolver.insert(EVENTS_URI, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		// The provider returns the new row id as the last path segment; no URI or -1 is treated as
		// failure and gives null.
		if (uri == null) {
			return null;
		}
		String id = uri.getLastPathSegment();
		int eventId = Integer.parseInt(id);
		
		if (eventId == -1) {
			id = null;
		}
		else if (hasAlarm == 1) {
			values.clear();
			values.put(COLUMN_EVENT_ID, eventId);
			values.put(COLUMN_MINUTES, reminder);
			resolver.insert(REMINDERS_URI, values);
		}

		return id;
	}

	/**
	 * Delete an item in calendar by given id.
	 * @param id The ID of item which is to delete.
	 * @return The result of success or fail. 
	 */
	public int deleteItem(String id) {
		
        // Returns -1 when no row was deleted, e.g. for an unknown id.
        Uri uri = Uri.withAppendedPath(EVENTS_URI, id);
		if (resolver.delete(uri, null, null) == 0) {
			return -1;
		}
		return 0;
	}

	/**
	 * Gets all the items between two time points.
	 * 
	 * @param startTime Start time point, measured in milliseconds.
	 * @param endTime End time point, measured in milliseconds.
	 * @return An array of calendar items.
	 */
	public CalendarItem[] getItemsBetween(long startTime, long endTime) {
		
		String[] projection = new String[]{COLUMN_DTSTART, COLUMN_DTEND, COLUMN_HAS_ALARM, 
				COLUMN_TITLE, COLUMN_DESCRIPTION, COLUMN_RRULE, COLUMN_ID};
		String[] selectionArgs = new String[] { String.valueOf(startTime), String.valueOf(endTime) };
		Cursor cursor;
		
		// Only events from selected calendars that lie wholly inside the window are returned.
		if ((cursor = resolver.query(EVENTS_URI, projection, "selected=1 and " + COLUMN_DTSTART +
				">=? and " + COLUMN_DTEND + "<=?", 
				selectionArgs, null)) == null) {
			return null;
		}
		
		int count = cursor.getCount();
		CalendarItem[] items;
		
		/*allocate a sized array and put items fetched*/
		if (cursor.moveToFirst() && count != 0) {
			items = new CalendarItem[count];
		}
		else
		{
			cursor.close();
			return null;
		}
				
		int i = 0;
		do {
			long date = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DTSTART));
			long endDate = cursor.getLong(cursor.getColumnIndex(COLUMN_DTEND));
			int hasAlarm = cursor.getInt(cursor.getColumnIndex(COLUMN_HAS_ALARM));
			String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
			String description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
			String rrule = cursor.getString(cursor.getColumnIndex(COLUMN_RRULE));
			int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
			
			// The first time is the alarm time: start minus reminder minutes, e.g. a 10:00 start
			// with a 15-minute reminder gives 9:45.
			items[i] = new CalendarItem(String.valueOf(id), hasAlarm, date - getReminderMinutes(id)*60*1000, 
					date, endDate, title, description, parseRecurrence(rrule));
			i++;
		} while (cursor.moveToNext());
		
		cursor.close();
		return items;
	}

	/**
	 * Update a calendar item.
	 *  
	 * @param id The ID of item need to update.
	 * @param hasAlarm Does this item has alarm.
	 * @param description The description of this item.
	 * @param startTime The start time of this item shows in calendar, measured in milliseconds.
	 * @param endTime The end time of this item shows in calendar, measured in milliseconds.
	 * @param title The name of this item.
	 * @param reminder Minutes before alarm if alarm is set.
	 * @param recurrence The circle of this item can be 1)DAILY 2)WEEKLY 3)MONTHLY 4)YEARLY or none
	 * @return The result of success or fail. 
	 */
	public int updateItem(String id, int hasAlarm, String description, long startTime, 
			long endTime, String title, int reminder, int recurrence) {
		
		ContentValues values = buildValues(hasAlarm, description, startTime, 
				endTime, title, recurrence);
		
		/*Verify the input id*/
		String[] projection = new String[]{COLUMN_ID};
		// The id must be an integer; it is also placed straight into the selection text.
		try {
			Integer.parseInt(id);
		}
		catch (NumberFormatException e) {
			return -1;
		}		
		String selection = "selected=1 and events._id=" + id;
		Cursor cursor = resolver.query(EVENTS_URI, projection, selection, null, null);
		// Fails with -1 before updating if no event with this id is in a selected calendar.
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return -1;
		}
		else {
			cursor.close();
		}
		
		Uri uri = Uri.withAppendedPath(EVENTS_URI, id);
		int rowsUpdated = resolver.update(uri, values, null, null);
		
		// Reminder minutes are written only when hasAlarm is 1; existing reminder rows are left as
		// they are otherwise.
		if (hasAlarm == 1) {
			setReminderMinutes(Integer.valueOf(id), reminder);
		}
		
		return (rowsUpdated > 0 ? 0 : -1);
	}
	
	/**
	 * Converts to epoch milliseconds in the default time zone; month is 1-based, e.g. 3 means
	 * March. Out-of-range values roll over, e.g. January 32 becomes February 1.
	 */
	public long xfTimetoMsTime(int year, int month, int day, int hour,
								int minute, int second, int millisecond) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month-1);
		cal.set(Calendar.DATE, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, millisecond);		
		// Side effect: records the weekday's occurrence in the month for later weekday-monthly
		// rules.
		weekOrdinal = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		
		/*week number should be -1 if it's fifth of a month*/
		weekOrdinal = (weekOrdinal == 5 ? -1 : weekOrdinal);
		
		Date date = cal.getTime();
		return date.getTime();
	}
    
}
