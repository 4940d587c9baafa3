package org.talbenor.logic;

/**
 * One moment split into the parts the lists show; filled by DateLogic.getDateInfo.
 */
public class DateInfo {

	private int day;
	private int days;
	private int month;
	private String hours;
	private String minutes;
	private String week;

	public DateInfo() {
	}

	/** Number of the local calendar day (days since 1970-01-01), so "yesterday" is getDay() - 1 across month and year ends. */
	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/** Day of the month, 1..31. */
	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	/** Month, 1..12. */
	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	/** Hour of the day as two digits, "00".."23". */
	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	/** Minutes as two digits, "00".."59". */
	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	/** Weekday name, e.g. "星期一". */
	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

}
