/*
 * Draws each day cell of a CalendarView's month grid for the sign-management screen, reading the
 * cells and the chosen index from the view's calendar data. The chosen cell gets the date
 * background with white text, cells whose isNowDate() is false are greyed, and the rest are dark.
 * The sign-status icon of the cell layout is hidden.
 */
package com.quadalix.cn.sign;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.crm.R;
import com.quadalix.view.calender.CalendarAdapter;
import com.quadalix.view.calender.CalendarItem;
import com.quadalix.view.calender.CalendarView;

/**
 * One month of the sign-management calendar; the chosen day is highlighted.
 */
public class SignManageCalendarAdapter extends CalendarAdapter {

	private LayoutInflater inflater;
	/**
	 * Set only by setCalendarView; it must be set before the grid asks for a count or a view,
	 * since both read its calendar data.
	 */
	private CalendarView mCalendarView;

	public SignManageCalendarAdapter(SignManageActivity mActivity, SignManageLogic mLogic) {
		super(mActivity);
		inflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mCalendarView.getCalendarData().getCalendarsSize();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.calendar_item_2, null);
			holder.special_text = (TextView) convertView.findViewById(R.id.special_text);
			holder.date_layout = (RelativeLayout) convertView.findViewById(R.id.date_layout);
			// Done once at inflation, since recycled cells keep their hidden icon.
			convertView.findViewById(R.id.sign_status_image).setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.date_layout.getLayoutParams();
			// height comes from CalendarAdapter; the cell is made two pixels shorter than it.
			params.height = height - 2;
			holder.date_layout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CalendarItem item = mCalendarView.getCalendarData().getCalendarsItem(position);
		holder.special_text.setText(item.getSpecialDay() + "");
		// Each branch sets both background and text color, so a recycled cell never keeps the
		// highlight of the day it showed before.
		if (!item.isNowDate()) {
			holder.date_layout.setBackgroundResource(0);
			holder.special_text.setTextColor(0xffc3c3c3);
		} else if (position == mCalendarView.getCalendarData().getCalendarIndex()) {
			holder.date_layout.setBackgroundResource(R.drawable.sign_date_bg);
			holder.special_text.setTextColor(Color.WHITE);
		} else {
			holder.date_layout.setBackgroundResource(0);
			holder.special_text.setTextColor(0xff333333);
		}
		return convertView;
	}

	@Override
	public void onUnprocessedSignedLog(boolean isUnFinish, long dateTime) {
	}

	@Override
	public void setCalendarView(CalendarView calendarView) {
		this.mCalendarView = calendarView;
	}

	private class ViewHolder {
		TextView special_text;
		RelativeLayout date_layout;
	}
}
