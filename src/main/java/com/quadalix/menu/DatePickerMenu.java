/*
 * Builds the whole popup in code once, in the constructor: a white column with a Cancel/OK bar
 * over a DatePicker, held in a focusable, full-width PopupWindow. Each onShowMenu call stores the
 * tag, moves the picker to the requested day and shows the popup at the bottom of the activity's
 * window. OK reads the picker and reports it under the stored tag, while Cancel goes through
 * dismissMenu.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadalix.crm.R;

import java.util.Calendar;

/**
 * A date picker that rises from the bottom of the screen; OK tells the OnDateTimeListener the
 * date with the tag it was opened with.
 */
public class DatePickerMenu {

	public interface OnDateTimeListener {
		/** month is 0 to 11, as Calendar counts. */
		void onDate(String tag, int year, int month, int day);
	}

	private Activity mActivity;
	private OnDateTimeListener mListener;
	private PopupWindow mPopup;
	private DatePicker mDatePicker;
	private String mTag;

	public DatePickerMenu(Activity activity, OnDateTimeListener listener) {
		this.mActivity = activity;
		this.mListener = listener;
		// 12 dp in pixels, e.g. 24 at density 2.
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		TextView cancelText = new TextView(activity);
		cancelText.setText(R.string.menu_cancel_text);
		cancelText.setPadding(pad, pad, pad, pad);
		TextView okText = new TextView(activity);
		okText.setText(R.string.menu_ok_text);
		okText.setPadding(pad, pad, pad, pad);
		okText.setGravity(Gravity.END);
		// Equal weights give each label half the bar; OK's END gravity pushes its text to the
		// right edge.
		bar.addView(cancelText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(okText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		mDatePicker = new DatePicker(activity);
		root.addView(mDatePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMenu();
			}
		});
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus ends any edit still open in the picker's text fields, so the
				// getters below see the typed value. OK leaves the popup open; it closes only
				// through Cancel, dismissMenu, an outside touch or back.
				mDatePicker.clearFocus();
				mListener.onDate(mTag, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
			}
		});

		// The last argument makes the popup focusable; with a background drawable set and outside
		// touch on, a touch outside it dismisses it.
		mPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopup.setOutsideTouchable(true);
	}

	/** Opens on today. */
	public void onShowMenu(String tag) {
		onShowMenu(tag, 0);
	}

	/** Opens on the day at time (seconds); today when time is 0 or less. */
	public void onShowMenu(String tag, long time) {
		// Kept until the next show, so OK reports the tag of the latest opening.
		mTag = tag;
		Calendar cal = Calendar.getInstance();
		if (time > 0) {
			// time is in seconds; e.g. 86400 becomes 86400000 ms, one day after the epoch, read in
			// the device's zone.
			cal.setTimeInMillis(time * 1000L);
		}
		mDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		mPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void dismissMenu() {
		// The check makes a second call, or a call before the first show, do nothing.
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}
}
