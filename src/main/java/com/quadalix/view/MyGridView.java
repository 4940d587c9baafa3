package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, for use inside a scrolling parent. A tap on no cell is
 * told to the OnTouchBlankPositionListener.
 */
public class MyGridView extends GridView {

	public interface OnTouchBlankPositionListener {
		/** true when the tap is used up. */
		boolean onTouchBlankPosition();
	}

	private OnTouchBlankPositionListener mBlankListener;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		this.mBlankListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mBlankListener != null && ev.getAction() == MotionEvent.ACTION_UP && isEnabled()
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			if (mBlankListener.onTouchBlankPosition()) {
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
