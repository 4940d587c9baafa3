package com.quadalix.view.calender;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The 42 day cells (six weeks from Sunday) of a shown month, and the index of the chosen cell.
 */
public class CalendarData {

	private ArrayList<CalendarItem> mCalendars = new ArrayList<CalendarItem>();
	private int mCalendarIndex = -1;

	/** Fills the cells for the month (1 to 12). */
	void onSetMonth(int year, int month) {
		mCalendars.clear();
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		for (int i = 0; i < 42; i++) {
			CalendarItem item = new CalendarItem();
			item.setYear(cal.get(Calendar.YEAR));
			item.setMonth(cal.get(Calendar.MONTH) + 1);
			item.setSpecialDay(cal.get(Calendar.DAY_OF_MONTH));
			item.setNowDate(item.getYear() == year && item.getMonth() == month);
			mCalendars.add(item);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public int getCalendarsSize() {
		return mCalendars.size();
	}

	public CalendarItem getCalendarsItem(int position) {
		return mCalendars.get(position);
	}

	/** The chosen cell, or -1. */
	public int getCalendarIndex() {
		return mCalendarIndex;
	}

	public void setCalendarIndex(int index) {
		this.mCalendarIndex = index;
	}

	/** The cell of the day in the shown month, or -1. */
	public int indexOfDay(int day) {
		for (int i = 0; i < mCalendars.size(); i++) {
			CalendarItem item = mCalendars.get(i);
			if (item.isNowDate() && item.getSpecialDay() == day) {
				return i;
			}
		}
		return -1;
	}
}
