package com.talridex.device;

/**
 * Holds one calendar entry as read by CalendarController.getItemsBetween; fields are set once in
 * the constructor and only read afterwards.
 */
public class CalendarItem {

	private int alarmed;
	/**
	 * Alarm time, which is the start minus the reminder minutes, so a 10:00 start with a 15-minute
	 * reminder gives 9:45.
	 */
	private long date;
	private long startTime;
	private long endTime;
	private String id;
	private String name;
	/**
	 * Recurrence code from parseRecurrence, where 0 means none.
	 */
	private int recurrence;
	private String description;
	
	public CalendarItem(String id, int alarmed, long date, long startTime, long endTime, String name, String description, int recurrence) {
		this.id = id;
		this.alarmed = alarmed;
		this.date = date;
		this.startTime = startTime;
		this.endTime = endTime;
		this.name = name;
		this.description = description;
		this.recurrence = recurrence;
	}

	public int getAlarmed() {
		return alarmed;
	}

	public long getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRecurrence() {
		return recurrence;
	}

	public long getStartTime() {
		return startTime;
	}
}
