/*
 * Lists every picture path the media store gives, newest modified first, in a three-column grid,
 * and keeps a separate list of the paths picked. A tap toggles a path in that list unless the
 * limit is reached, then redraws the grid, which tints picked cells, and refreshes the count on
 * the done button. Back, or done with nothing picked, finishes without a result.
 */
package com.quadalix.picselect;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadalix.MyActivity;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.crm.R;

import org.talbenor.log.TeamToast;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks up to Key_MaxNum pictures of the device; OK returns their paths (String[] under
 * BitmapLogic.IMAGE_NAMES) in the order they were picked.
 */
public class PicSelectActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private int mMaxNum;
	private ArrayList<String> mPaths = new ArrayList<String>();
	private ArrayList<String> mSelected = new ArrayList<String>();
	private TextView done_text;
	private PicAdapter mAdapter;
	private TeamToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_select);
		// Without the extra the limit is 1.
		mMaxNum = getIntent().getIntExtra("Key_MaxNum", 1);
		mToast = TeamToast.getToast(this);
		done_text = (TextView) findViewById(R.id.done_text);
		GridView pic_grid = (GridView) findViewById(R.id.pic_grid);
		findViewById(R.id.back_image).setOnClickListener(this);
		done_text.setOnClickListener(this);
		// The query runs on the main thread before the adapter exists, so the grid gets the full
		// list at once.
		loadPictures();
		mAdapter = new PicAdapter();
		pic_grid.setAdapter(mAdapter);
		pic_grid.setOnItemClickListener(this);
		onShowCount();
	}

	private void loadPictures() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		// Rows with a null path or a file no longer on disk are skipped, so positions in the grid
		// match mPaths.
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path != null && new File(path).exists()) {
				mPaths.add(path);
			}
		}
		cursor.close();
	}

	private void onShowCount() {
		done_text.setText(getString(R.string.pic_select_done, mSelected.size(), mMaxNum));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.done_text:
			// No setResult call is made, so the caller gets RESULT_CANCELED, as it does for back.
			if (mSelected.isEmpty()) {
				finish();
				break;
			}
			Intent data = new Intent();
			data.putExtra(BitmapLogic.IMAGE_NAMES, mSelected.toArray(new String[mSelected.size()]));
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mPaths.get(position);
		// Unpicking removes the path and shifts later picks forward, e.g. picks A, B, C with B
		// removed return A, C. At the limit a new tap only shows the toast and changes nothing.
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= mMaxNum) {
			mToast.showToast(getString(R.string.pic_select_max, mMaxNum));
			return;
		} else {
			mSelected.add(path);
		}
		mAdapter.notifyDataSetChanged();
		onShowCount();
	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				// Each cell is a third of the screen width, e.g. 360 px on a 1080 px screen.
				int size = getResources().getDisplayMetrics().widthPixels / 3;
				image = new ImageView(PicSelectActivity.this);
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			String path = mPaths.get(position);
			Glide.with(PicSelectActivity.this).load(new File(path)).centerCrop().into(image);
			// The tint is set or cleared on every bind, so a recycled cell never keeps the mark of
			// its former path.
			if (mSelected.contains(path)) {
				image.setColorFilter(Color.argb(120, 46, 138, 230));
			} else {
				image.clearColorFilter();
			}
			return image;
		}
	}
}
