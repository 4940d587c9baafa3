/*
 * Decodes the picture downsampled and rotated upright, shows it fitted in CropView and lets the
 * user slide a fixed square whose side is the shorter side of the picture as shown. On OK,
 * getBitmapRect maps the square back to bitmap pixels, Bitmap.createBitmap cuts it out and
 * BitmapLogic saves it. mBitmap is shared by the activity and the inner view, which reads it for
 * sizing, drawing and mapping. onCreate must therefore have a bitmap before CropView is created.
 */
package com.quadalix.cn.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quadalix.MyActivity;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.crm.R;

import org.talbenor.logic.PictureLogic;

/**
 * Crops a square out of the picture at extra "image-path": the square is moved with a finger.
 * OK saves it with BitmapLogic.startUpPhotoZoom and returns the paths under "small" and "big",
 * with "image-type" given back as it came.
 */
public class CropImage extends MyActivity implements View.OnClickListener {

	private Bitmap mBitmap;
	private CropView mCropView;
	private int mImageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		String path = getIntent().getStringExtra(BitmapLogic.IMAGE_PATH);
		mImageType = getIntent().getIntExtra(BitmapLogic.IMAGE_TYPE, 0);
		mBitmap = decode(path);
		// A missing path or an undecodable file ends the screen with no result, before any view
		// that reads mBitmap exists.
		if (mBitmap == null) {
			finish();
			return;
		}
		mCropView = new CropView(this);
		((FrameLayout) findViewById(R.id.crop_layout)).addView(mCropView);
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.ok_text).setOnClickListener(this);
	}

	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Integer division: a 4000x3000 picture gives 3, and the decoder rounds the sample size
		// down to a power of two, so it loads at 2000x1500. A longer side under 2560 gives 0 or 1
		// and decodes at full size.
		int ratio = Math.max(options.outWidth, options.outHeight) / 1280;
		options.inJustDecodeBounds = false;
		options.inSampleSize = ratio > 0 ? ratio : 1;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		PictureLogic pictureLogic = new PictureLogic();
		// Rotating before display keeps the square in the same frame the user sees and the one
		// that is cut.
		return pictureLogic.rotatePicture(bitmap, pictureLogic.readPictureDegree(path));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.ok_text:
			Rect rect = mCropView.getBitmapRect();
			// getBitmapRect clamps the rect inside mBitmap, so createBitmap gets bounds that fit.
			Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
			String[] paths = new BitmapLogic().startUpPhotoZoom(cropped);
			// With no paths the screen still finishes, but with no result set.
			if (paths != null) {
				Intent data = new Intent();
				data.putExtra(BitmapLogic.SMALL_STRING, paths[0]);
				data.putExtra(BitmapLogic.BIG_STRING, paths[1]);
				data.putExtra(BitmapLogic.IMAGE_TYPE, mImageType);
				setResult(RESULT_OK, data);
			}
			finish();
			break;
		}
	}

	/** Draws the picture fitted in the view and the square to crop. */
	private class CropView extends View {

		private RectF mImageRect = new RectF();
		private RectF mCropRect = new RectF();
		private Paint mFramePaint;
		private Paint mShadePaint;
		private float mLastX, mLastY;

		CropView(Context context) {
			super(context);
			mFramePaint = new Paint();
			mFramePaint.setColor(0xffffffff);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
			mShadePaint = new Paint();
			mShadePaint.setColor(0x99000000);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Fit-inside scale: a 2000x1500 bitmap in a 1080x1500 view gives min(0.54, 1.0) =
			// 0.54. That shows a 1080x810 image centred vertically with an 810-pixel square in its
			// middle.
			float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
			float iw = mBitmap.getWidth() * scale;
			float ih = mBitmap.getHeight() * scale;
			mImageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			float side = Math.min(iw, ih);
			mCropRect.set(mImageRect.centerX() - side / 2, mImageRect.centerY() - side / 2,
					mImageRect.centerX() + side / 2, mImageRect.centerY() + side / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, null, mImageRect, null);
			// Four bands darken the image outside the square: above, below, then left and right
			// limited to the square's height.
			canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadePaint);
			canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
			canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
			canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadePaint);
			canvas.drawRect(mCropRect, mFramePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - mLastX;
				float dy = event.getY() - mLastY;
				// The move is clamped so the square never leaves the image; with 20 px left to the
				// right edge, a 50 px drag moves it 20.
				dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
				dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
				mCropRect.offset(dx, dy);
				// The finger position is stored even when the move was clamped, so dragging back
				// moves the square at once.
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
				return true;
			}
			return super.onTouchEvent(event);
		}

		/** The square in the picture's own pixels. */
		Rect getBitmapRect() {
			// One factor serves both axes because the image was fitted with a uniform scale; 2000
			// px shown over 1080 gives about 1.85.
			float scale = mBitmap.getWidth() / mImageRect.width();
			int left = (int) ((mCropRect.left - mImageRect.left) * scale);
			int top = (int) ((mCropRect.top - mImageRect.top) * scale);
			int side = (int) (mCropRect.width() * scale);
			// Clamping absorbs float rounding, so the rect stays inside the bitmap and at least 1
			// px wide.
			left = Math.max(0, Math.min(left, mBitmap.getWidth() - 1));
			top = Math.max(0, Math.min(top, mBitmap.getHeight() - 1));
			side = Math.max(1, Math.min(side, Math.min(mBitmap.getWidth() - left, mBitmap.getHeight() - top)));
			return new Rect(left, top, left + side, top + side);
		}
	}
}
