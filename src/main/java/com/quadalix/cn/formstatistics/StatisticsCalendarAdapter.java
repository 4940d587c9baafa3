/*
 * Renders day cells for a CalendarView from the calendar data that view holds, and highlights a
 * cell only when the shown month matches the year and month kept in FormStatisticsLogic.
 * setCalendarView must run before the list asks for getCount or getView, since both read the day
 * items through mCalendarView. Cells are inflated from calendar_item_2 with the sign status image
 * hidden, and they reuse a ViewHolder stored in the view's tag.
 */
package com.quadalix.cn.formstatistics;

import android.content.Context;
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

class StatisticsCalendarAdapter extends CalendarAdapter{
	
	private LayoutInflater inflater;
	private CalendarView mCalendarView;
	private FormStatisticsLogic logic;
	
	public StatisticsCalendarAdapter(Context context, FormStatisticsLogic logic) {
		super(context);
		this.logic = logic;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The cell count comes from the attached calendar view's data, so mCalendarView must
		// already be set when the list first lays out.
		return  mCalendarView.getCalendarData().getCalendarsSize();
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
		StatisticsCalendarAdapter.ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new StatisticsCalendarAdapter.ViewHolder();
			convertView = inflater.inflate(R.layout.calendar_item_2, null);
			mViewHolder.special_text = (TextView) convertView.findViewById(R.id.special_text);
			mViewHolder.date_layout = (RelativeLayout) convertView.findViewById(R.id.date_layout);
			
			// The sign status icon is hidden once, at inflation; recycled cells keep it hidden
			// because nothing shows it again.
			convertView.findViewById(R.id.sign_status_image).setVisibility(View.GONE);
			// height comes from CalendarAdapter and the date area is made 2 px shorter than it;
			// this sizing runs only for newly inflated cells, so recycled cells keep their first
			// height.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mViewHolder.date_layout.getLayoutParams();
			params.height = height - 2;
			mViewHolder.date_layout.setLayoutParams(params);
			
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (StatisticsCalendarAdapter.ViewHolder) convertView.getTag();
		}

		CalendarItem mItem = mCalendarView.getCalendarData().getCalendarsItem(position);
		mViewHolder.special_text.setText(mItem.getSpecialDay()+ "");

		// There are three looks: an isNowDate day in the month selected in logic and at the
		// calendar's current index gets sign_date_bg and white text; other isNowDate days get dark
		// grey 0xff333333; the rest get light grey 0xffc3c3c3. Every branch resets the background
		// so a recycled cell never keeps an old highlight.
		if (mItem.isNowDate()) {
			if (mCalendarView.getShowYear() == logic.getShowYear() && mCalendarView.getShowMonth() == logic.getShowMonth()) {
				if (position == mCalendarView.getCalendarData().getCalendarIndex()) {
					mViewHolder.date_layout.setBackgroundResource(R.drawable.sign_date_bg);
					mViewHolder.special_text.setTextColor(Color.WHITE);
				} else {
					mViewHolder.date_layout.setBackgroundResource(0);
					mViewHolder.special_text.setTextColor(0xff333333);
				}
			}else {
				mViewHolder.date_layout.setBackgroundResource(0);
				mViewHolder.special_text.setTextColor(0xff333333);
			}
		} else {
			mViewHolder.date_layout.setBackgroundResource(0);
			mViewHolder.special_text.setTextColor(0xffc3c3c3);
		}

		return convertView;
	}
	
	/**
	 * Has no body, so unprocessed sign log callbacks change nothing in this calendar.
	 */
	@Override
	public void onUnprocessedSignedLog(boolean isUnFinish, long dateTime) {

	}
	
	/**
	 * getCount and getView dereference this reference, so it has to be set before the adapter is
	 * used for display.
	 */
	@Override
	public void setCalendarView(CalendarView mCalendarView) {
		this.mCalendarView = mCalendarView;
	}
	
	class ViewHolder{
		TextView special_text;
		RelativeLayout date_layout;
	}
}
