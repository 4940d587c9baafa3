/*
 * Shows a popup calendar with one CalendarView per adapter inside a ViewFlipper, under a title
 * with the year and month on display. initData sets each view to a month around today, with
 * today's month in the middle view, and chooses today; onShowMenu needs that to have run, because
 * it reads the chosen day. The chosen day lives in mCurrent and changes only through onSetCurrent,
 * which marks the day's cell in its month view, clears the other views and reports the day to the
 * listener.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quadalix.cn.sign.WorkDayConfig;
import com.quadalix.crm.R;
import com.quadalix.view.calender.CalendarAdapter;
import com.quadalix.view.calender.CalendarItem;
import com.quadalix.view.calender.CalendarView;

import java.util.Calendar;

/**
 * A calendar that drops over the screen: five months around the present one (one adapter each),
 * flipped with the arrows. Choosing a day, or moving the day with setLastDayCurrent and
 * setNextDayCurrent, tells the OnUpdateListener.
 */
public class CalendarMenu {

	public interface OnUpdateListener {
		/** month is 1 to 12; index is the day's cell in its month grid. */
		void onUpdateCalendar(int year, int month, int day, boolean isWorkDay, int index, boolean isItemClick);

		void onDismissMenu();
	}

	private Activity mActivity;
	private View mAnchor;
	private OnUpdateListener mListener;
	private CalendarView[] mViews;
	private ViewFlipper mFlipper;
	private TextView mTitleText;
	private PopupWindow mPopup;
	private Calendar mCurrent;
	private int mPage;

	public CalendarMenu(Activity activity, View anchor, CalendarAdapter[] adapters, OnUpdateListener listener) {
		this.mActivity = activity;
		this.mAnchor = anchor;
		this.mListener = listener;
		float density = activity.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleLayout = new LinearLayout(activity);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (10 * density);
		TextView lastText = newText("◀", pad);
		mTitleText = newText("", pad);
		TextView nextText = newText("▶", pad);
		titleLayout.addView(lastText);
		// Zero width with weight 1 lets the title take all the space between the two arrows.
		titleLayout.addView(mTitleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		titleLayout.addView(nextText);
		root.addView(titleLayout);

		LinearLayout weekLayout = new LinearLayout(activity);
		String[] weeks = activity.getResources().getStringArray(R.array.calendar_week_names);
		for (String week : weeks) {
			TextView text = newText(week, pad / 2);
			text.setTextColor(0xff999999);
			weekLayout.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(weekLayout);

		mFlipper = new ViewFlipper(activity);
		mViews = new CalendarView[adapters.length];
		for (int i = 0; i < adapters.length; i++) {
			// The view index, the flipper child index and the adapter index are the same i, which
			// pageOf and onShowPage rely on.
			final CalendarView view = new CalendarView(activity);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setCalendarAdapter(adapters[i]);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					CalendarItem item = view.getCalendarData().getCalendarsItem(position);
					// Only cells whose isNowDate() is true respond. Choosing one reports it with
					// isItemClick true, then closes the popup, which also calls onDismissMenu.
					if (item.isNowDate()) {
						onSetCurrent(item.getYear(), item.getMonth(), item.getSpecialDay(), true);
						mPopup.dismiss();
					}
				}
			});
			mViews[i] = view;
			mFlipper.addView(view);
		}
		root.addView(mFlipper);

		lastText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowPage(mPage - 1);
			}
		});
		nextText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowPage(mPage + 1);
			}
		});

		// With focus and a background drawable, the back key and touches outside close the popup,
		// and every close, however it happens, calls onDismissMenu.
		mPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopup.setOutsideTouchable(true);
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mListener.onDismissMenu();
			}
		});
	}

	private TextView newText(String text, int pad) {
		TextView view = new TextView(mActivity);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(pad, pad, pad, pad);
		view.setTextColor(0xff333333);
		return view;
	}

	/** Shows the months around today and chooses today. */
	public void initData() {
		Calendar today = Calendar.getInstance();
		// With five views, center is 2, and the views show the present month minus two up to plus
		// two; a present month of 1 gives 11 and 12 of the year before, then 1, 2 and 3.
		int center = mViews.length / 2;
		for (int i = 0; i < mViews.length; i++) {
			Calendar month = Calendar.getInstance();
			// clear() and day 1 leave only the year and month in play, so the add moves by whole
			// months.
			month.clear();
			month.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
			month.add(Calendar.MONTH, i - center);
			mViews[i].setShowDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
		}
		onSetCurrent(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), false);
	}

	public void onShowMenu() {
		// Opens on the page that holds the chosen day; if that day is in none of the months,
		// pageOf returns -1 and the page stays as it was.
		onShowPage(pageOf(mCurrent));
		mPopup.showAtLocation(mAnchor, Gravity.TOP, 0, 0);
	}

	/** The data of the year changed: redraws the months of that year. */
	public void onShowMenuNotify(int year) {
		for (CalendarView view : mViews) {
			// Only the months of the given year redraw, as only their adapters are notified.
			if (view.getShowYear() == year) {
				view.getCalendarAdapter().notifyDataSetChanged();
			}
		}
	}

	public void setLastDayCurrent() {
		onMoveDay(-1);
	}

	public void setNextDayCurrent() {
		onMoveDay(1);
	}

	private void onMoveDay(int days) {
		// A copy is moved so that mCurrent changes only through onSetCurrent.
		Calendar day = (Calendar) mCurrent.clone();
		day.add(Calendar.DAY_OF_MONTH, days);
		// A day outside every shown month is ignored: on the last day of the last month,
		// setNextDayCurrent does nothing.
		if (pageOf(day) >= 0) {
			onSetCurrent(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), false);
		}
	}

	private void onShowPage(int page) {
		// At either end, an arrow does nothing.
		if (page < 0 || page >= mViews.length) {
			return;
		}
		mPage = page;
		mFlipper.setDisplayedChild(page);
		mTitleText.setText(mActivity.getString(R.string.calendar_year_month, mViews[page].getShowYear(),
				mViews[page].getShowMonth()));
	}

	private int pageOf(Calendar day) {
		for (int i = 0; i < mViews.length; i++) {
			// Calendar stores the month 0-based, so 1 is added to compare it with the 1-based
			// months of the views.
			if (mViews[i].getShowYear() == day.get(Calendar.YEAR) && mViews[i].getShowMonth() == day.get(Calendar.MONTH) + 1) {
				return i;
			}
		}
		return -1;
	}

	private void onSetCurrent(int year, int month, int day, boolean isItemClick) {
		mCurrent = Calendar.getInstance();
		// Clearing drops the current time, so mCurrent is midnight of the day in the default time
		// zone.
		mCurrent.clear();
		mCurrent.set(year, month - 1, day);
		int page = pageOf(mCurrent);
		int index = -1;
		for (int i = 0; i < mViews.length; i++) {
			// Only the month that holds the day gets a cell index; every other view is set to -1
			// and redrawn, so at most one cell is marked.
			int cell = i == page ? mViews[i].getCalendarData().indexOfDay(day) : -1;
			mViews[i].getCalendarData().setCalendarIndex(cell);
			mViews[i].getCalendarAdapter().notifyDataSetChanged();
			if (i == page) {
				index = cell;
			}
		}
		// isWorkDay is given the day's midnight in seconds since the epoch.
		boolean isWorkDay = WorkDayConfig.getIntence(mActivity).isWorkDay((int) (mCurrent.getTimeInMillis() / 1000L));
		// index stays -1 when the day falls outside the shown months.
		mListener.onUpdateCalendar(year, month, day, isWorkDay, index, isItemClick);
	}
}
