package com.quadalix.view.calender;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * The cells of a CalendarView; a subclass draws them.
 */
public abstract class CalendarAdapter extends BaseAdapter {

	protected Context mContext;
	/** The height of a cell: a seventh of the screen width. */
	protected int height;

	public CalendarAdapter(Context context) {
		this.mContext = context;
		this.height = context.getResources().getDisplayMetrics().widthPixels / 7;
	}

	/** Whether the day at dateTime (seconds) has sign-in records still to be checked. */
	public abstract void onUnprocessedSignedLog(boolean isUnFinish, long dateTime);

	/** The view whose month the cells show. */
	public abstract void setCalendarView(CalendarView calendarView);
}
