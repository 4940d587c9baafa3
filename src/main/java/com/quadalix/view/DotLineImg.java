/*
 * Draws one dashed stroke through the centre of the view, on top of whatever the ImageView itself
 * draws. setLineSize sets the size that picks the direction.
 */
package com.quadalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A dotted line of a given size: horizontal when wider than high, else vertical.
 */
public class DotLineImg extends ImageView {

	private Paint mPaint;

	public DotLineImg(Context context) {
		super(context);
		init();
	}

	public DotLineImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DotLineImg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mPaint = new Paint();
		mPaint.setColor(0xffd6d6d6);
		mPaint.setStyle(Paint.Style.STROKE);
		// At density 2 the stroke is 2 px, with 6 px dashes and 4 px gaps; below density 1 the
		// stroke stays 1 px.
		mPaint.setStrokeWidth(Math.max(1, density));
		mPaint.setPathEffect(new DashPathEffect(new float[] { 3 * density, 2 * density }, 0));
	}

	/** Sizes the view to w x h pixels. */
	public void setLineSize(int w, int h) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// A view not yet in a layout has no params, so new ones are made.
		if (params == null) {
			params = new ViewGroup.LayoutParams(w, h);
		}
		params.width = w;
		params.height = h;
		setLayoutParams(params);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// A square view gets the horizontal line.
		if (w >= h) {
			canvas.drawLine(0, h / 2f, w, h / 2f, mPaint);
		} else {
			canvas.drawLine(w / 2f, 0, w / 2f, h, mPaint);
		}
	}
}
