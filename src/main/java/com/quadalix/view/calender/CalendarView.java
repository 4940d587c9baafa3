/*
 * A GridView of seven stretched columns that shows one month. setShowDate refills the shared
 * CalendarData with 42 cells, drops the chosen cell and asks the adapter to redraw.
 * setCalendarAdapter links the adapter and the view both ways, so the adapter can read the cells
 * and the shown month through the getters.
 */
package com.quadalix.view.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A month grid: seven columns of the days of a month, drawn by a CalendarAdapter.
 */
public class CalendarView extends GridView {

	private CalendarData mCalendarData = new CalendarData();
	private CalendarAdapter mAdapter;
	private int mShowYear;
	private int mShowMonth;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setNumColumns(7);
		setStretchMode(STRETCH_COLUMN_WIDTH);
	}

	public void setCalendarAdapter(CalendarAdapter adapter) {
		this.mAdapter = adapter;
		adapter.setCalendarView(this);
		setAdapter(adapter);
	}

	/** Shows the month (1 to 12). */
	public void setShowDate(int year, int month) {
		mShowYear = year;
		mShowMonth = month;
		mCalendarData.onSetMonth(year, month);
		// The old index points into the previous month's grid, so it is reset to -1 with every
		// month change.
		mCalendarData.setCalendarIndex(-1);
		// setShowDate may be called before any adapter is set; the grid then draws the filled
		// cells once setAdapter hands it one.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public CalendarData getCalendarData() {
		return mCalendarData;
	}

	public int getShowYear() {
		return mShowYear;
	}

	/** 1 to 12. */
	public int getShowMonth() {
		return mShowMonth;
	}

	public CalendarAdapter getCalendarAdapter() {
		return mAdapter;
	}
}
