package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that leaves the touches to its child while isTouchEvent is set.
 */
public class MyScrollView extends ScrollView {

	/** Set while a scrolling child (ChildGridView) is being moved. */
	public boolean isTouchEvent = false;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isTouchEvent) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
