/*
 * Shows the currently selected staff as one horizontal row of avatar-and-name cells in a GridView.
 * The item count and order come live from the picker's select list, and each id is resolved to a
 * StaffItem through the application's depart data. onShowNumColumns keeps the grid to a single row
 * by setting the column count to the item count and widening the enclosing layout to fit, then it
 * refreshes the cells.
 */
package com.quadalix.cn.report.daily.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.select.StaffPickLogic;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.PictureLogic;

public class DailyCopySelectedAdapter extends BaseAdapter {

	private Activity mActivity;
	private GridView mGridView;
	private StaffPickLogic mLogic;
	private TeamApplication mApp;
	private PictureLogic mPictureLogic;
	/**
	 * Width of one cell: 70dp converted to pixels once, at construction.
	 */
	private final int ItemWidth;
	/**
	 * Spacing added per cell: 2dp in pixels.
	 */
	private final int Itempin;

	protected DailyCopySelectedAdapter(Activity activity, StaffPickLogic logic, GridView grid_view) {
		this.mActivity = activity;
		this.mLogic = logic;
		this.mGridView = grid_view;
		mApp = (TeamApplication) activity.getApplication();
		mPictureLogic = new PictureLogic();
		ItemWidth = mPictureLogic.dip2px(activity, 70);
		Itempin = mPictureLogic.dip2px(activity, 2);
	}
	
	/**
	 * Call this after the select list changes. With 3 selected it sets 3 columns and a width of
	 * 3*ItemWidth + 3*Itempin, which is 216dp in pixels. The layout's params must be
	 * FrameLayout.LayoutParams or the cast throws.
	 */
	public void onShowNumColumns(LinearLayout pic_data_layout){
		int size = getCount();
		mGridView.setNumColumns(size);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pic_data_layout.getLayoutParams();
		params.width = ItemWidth*size + Itempin*size;
		// -1 is MATCH_PARENT.
		params.height = -1;
		pic_data_layout.setLayoutParams(params);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Read from the tree data on each call, so the count follows the selection without a local
		// copy.
		return mLogic.getTreeData().getSelectListSize();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.gallery_pic_item, null);
			holder.pic_data_image = (ImageView) convertView.findViewById(R.id.pic_data_image);
			holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is an index into the select list; the id found there is turned into the
		// StaffItem that is shown.
		StaffItem mItem = mApp.getDepartData().getStaffMap(mLogic.getTreeData().getSelectListItem(position));
		displayImage(holder.pic_data_image, mItem.getUserUrl());
		holder.name_text.setText(mItem.getUserName());
		return convertView;
	}

	private void displayImage(ImageView pic_image, String url) {
		Glide.with(mActivity).load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	private class ViewHolder {
		ImageView pic_data_image;
		TextView name_text;
	}
}
