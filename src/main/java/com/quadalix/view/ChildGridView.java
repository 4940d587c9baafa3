/*
 * Overrides measuring to lay out all rows, then caps the height at three rows. Touch events are
 * reported to the listener before the normal grid handling.
 */
package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid inside a scrolling parent: it shows all its rows up to three, then scrolls by itself and
 * tells the OnChildScrollListener while a finger moves it.
 */
public class ChildGridView extends GridView {

	public interface OnChildScrollListener {
		void onScroll(boolean isScroll);
	}

	private static final int MAX_ROWS = 3;

	private OnChildScrollListener mListener;

	public ChildGridView(Context context) {
		super(context);
	}

	public ChildGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnChildScrollListener(OnChildScrollListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST size this large makes GridView measure the height of all its rows instead of
		// fitting to one.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		int columns = getNumColumns();
		// Before the first children exist, or while the column count is not yet known (not
		// positive), the full height stands.
		if (getAdapter() == null || getChildCount() == 0 || columns <= 0) {
			return;
		}
		// Rounds up: 10 items in 4 columns give 3 rows, so there is no cap; 13 items give 4 rows,
		// capped at 3.
		int rows = (getAdapter().getCount() + columns - 1) / columns;
		if (rows > MAX_ROWS) {
			int rowHeight = getChildAt(0).getMeasuredHeight() + getVerticalSpacing();
			// Takes the first child's height for every row and adds the vertical spacing three
			// times.
			int height = rowHeight * MAX_ROWS + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mListener.onScroll(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mListener.onScroll(false);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
