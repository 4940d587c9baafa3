/*
 * Full-screen viewer that reads a PicData from the "picData" extra, finishes at once when it is
 * missing or empty, and otherwise shows one picture at a time. A GestureDetector fed by the
 * image's touch listener turns mostly horizontal flings into onShowPic calls on the neighbouring
 * index, a confirmed single tap into finish, and a long press into a GetImageCacheTask on the
 * current URL. mIndex is the shared position, and only the clamp in onCreate and onShowPic change
 * it.
 */
package com.quadalix.cn.pic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.imageloader.ImageUrlItem;

/**
 * The pictures of a PicData, full screen: a swipe pages, a tap closes, a long press saves the
 * picture to the gallery.
 */
public class ShowBigGalleryActivity extends MyActivity {

	private PicData mPicData;
	private int mIndex;
	private ImageView big_pic_image;
	private TextView pic_index_text;
	private GestureDetector mDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_gallery);
		big_pic_image = (ImageView) findViewById(R.id.big_pic_image);
		pic_index_text = (TextView) findViewById(R.id.pic_index_text);
		mPicData = getIntent().getParcelableExtra("picData");
		if (mPicData == null || mPicData.getImageUrls() == null || mPicData.getImageUrls().isEmpty()) {
			finish();
			return;
		}
		// Clamps the requested start into the list: with 3 pictures, index 7 becomes 2 and -1
		// becomes 0.
		mIndex = Math.max(0, Math.min(mPicData.getIndex(), mPicData.getImageUrls().size() - 1));
		mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown keeps the detector tracking the gesture; without it
				// no fling, tap or long press is reported.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				finish();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				new GetImageCacheTask(ShowBigGalleryActivity.this).execute(getUrl(mIndex));
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A leftward swipe (negative velocityX) moves to the next picture and a rightward
				// one to the previous; onShowPic ignores a move past either end.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					onShowPic(velocityX < 0 ? mIndex + 1 : mIndex - 1);
					return true;
				}
				return false;
			}
		});
		big_pic_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mDetector.onTouchEvent(event);
			}
		});
		onShowPic(mIndex);
	}

	private String getUrl(int index) {
		ImageUrlItem item = mPicData.getImageUrls().get(index);
		// Falls back to the small URL when the big one is null or empty.
		return TextUtils.isEmpty(item.getBig_pic_url()) ? item.getSmall_pic_url() : item.getBig_pic_url();
	}

	private void onShowPic(int index) {
		if (index < 0 || index >= mPicData.getImageUrls().size()) {
			return;
		}
		mIndex = index;
		// The counter is one-based: index 0 of 5 pictures shows "1/5".
		pic_index_text.setText((index + 1) + "/" + mPicData.getImageUrls().size());
		Glide.with(this).load(getUrl(index)).fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(big_pic_image);
	}
}
