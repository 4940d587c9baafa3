package com.quadalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The letter index at the side of a contact list: a finger on it selects the letter under it.
 */
public class IndexLabView extends View {

	public interface OnIndexLabViewListener {
		void onSelected(View v, String CharLab, int index);

		void onCancel(View v);
	}

	private ArrayList<String> mLabs = new ArrayList<String>();
	private OnIndexLabViewListener mListener;
	private Paint mPaint;
	private int mSelected = -1;

	public IndexLabView(Context context) {
		super(context);
		init();
	}

	public IndexLabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexLabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setLabs(ArrayList<String> labs) {
		mLabs = labs;
		invalidate();
	}

	public void setOnIndexLabViewListener(OnIndexLabViewListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = mLabs == null ? 0 : mLabs.size();
		if (size == 0) {
			return;
		}
		float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / size;
		float x = getWidth() / 2f;
		for (int i = 0; i < size; i++) {
			mPaint.setColor(i == mSelected ? 0xff2e8ae6 : 0xff666666);
			float y = getPaddingTop() + cell * i + cell / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
			canvas.drawText(mLabs.get(i), x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int size = mLabs == null ? 0 : mLabs.size();
		if (size == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / size;
			int index = (int) ((event.getY() - getPaddingTop()) / cell);
			index = Math.max(0, Math.min(size - 1, index));
			if (index != mSelected) {
				mSelected = index;
				invalidate();
				if (mListener != null) {
					mListener.onSelected(this, mLabs.get(index), index);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSelected = -1;
			invalidate();
			if (mListener != null) {
				mListener.onCancel(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
