package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of a screen with an input: tells its listener when its size changes, which is when the
 * soft keyboard opens (smaller) or closes (larger).
 */
public class ResizeRelativeLayout extends RelativeLayout {

	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener;

	public ResizeRelativeLayout(Context context) {
		super(context);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null && oldw != 0 && oldh != 0) {
			mListener.onResize(w, h, oldw, oldh);
		}
	}
}
