package com.quadalix.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that tells its text width once it is laid out, and can measure a text at a width
 * (to count lines before showing it).
 */
public class MyTextView extends TextView {

	public interface CalculateLineCountCallBack {
		void onLineCountCallBack(MyTextView view, int width);
	}

	private CalculateLineCountCallBack mCallBack;

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCalculateLineCountCallBack(CalculateLineCountCallBack callBack) {
		this.mCallBack = callBack;
	}

	/** The layout the text would have at the given width, with this view's paint and spacing. */
	public Layout createWorkingLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), Math.max(width, 0), Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (mCallBack != null && width > 0) {
			mCallBack.onLineCountCallBack(this, width);
		}
	}
}
