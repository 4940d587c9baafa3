package com.quadalix.view.calender;

/**
 * One day cell of a month grid.
 */
public class CalendarItem {

	private int year;
	private int month;
	private int specialDay;
	private boolean nowDate;

	public CalendarItem() {
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/** 1 to 12. */
	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	/** The day of the month. */
	public int getSpecialDay() {
		return specialDay;
	}

	public void setSpecialDay(int specialDay) {
		this.specialDay = specialDay;
	}

	/** true when the day belongs to the month shown (not a filler of the weeks before or after). */
	public boolean isNowDate() {
		return nowDate;
	}

	public void setNowDate(boolean nowDate) {
		this.nowDate = nowDate;
	}
}
