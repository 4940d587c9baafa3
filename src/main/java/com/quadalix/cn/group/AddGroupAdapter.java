/*
 * Shows the members chosen so far as a single horizontal row in a GridView, one cell per ID in the
 * CreateGroupLogic select list, each with a rounded avatar and a name. Staff details come from the
 * application's depart data, keyed by the selected ID. onShowNumColumns sets the grid to one
 * column per selection, widens its container to match and then refreshes the cells.
 */
package com.quadalix.cn.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.PictureLogic;

class AddGroupAdapter extends BaseAdapter {
	
	private CreateGroupActivity mActivity;
	private PictureLogic mPictureLogic;
	private CreateGroupLogic mLogic;
	private TeamApplication mApp;
	private GridView mGridView;
	private final int ItemWidth;
	private final int Itempin;
	
	protected AddGroupAdapter(CreateGroupActivity mActivity,CreateGroupLogic mLogic, GridView mGridView) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.mGridView = mGridView;
		mApp = (TeamApplication) mActivity.getApplication();
		mPictureLogic = new PictureLogic();
		// Cell width and gap are fixed at 70 dp and 2 dp, converted to pixels once here and used
		// for the container width in onShowNumColumns.
		ItemWidth = mPictureLogic.dip2px(mActivity, 70);
		Itempin = mPictureLogic.dip2px(mActivity, 2);
	}

	public void onShowNumColumns(LinearLayout pic_data_layout) {
		int size = getCount();
		// The column count equals the item count, so every selection sits in one row; with zero
		// selections the width becomes 0.
		mGridView.setNumColumns(size);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)pic_data_layout.getLayoutParams();
		// Example: if dip2px gives 140 px and 4 px, three selections make 3*140 + 3*4 = 432 px. A
		// height of -1 is MATCH_PARENT.
		params.width = ItemWidth * size + Itempin * size;
		params.height = -1;
		pic_data_layout.setLayoutParams(params);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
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
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.gallery_pic_item, null);
			mViewHolder.pic_data_image = (ImageView) convertView.findViewById(R.id.pic_data_image);
			mViewHolder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Maps the position to a selected ID and then that ID to its StaffItem; mItem is used
		// without a null check, so every selected ID needs a staff entry.
		StaffItem mItem = mApp.getDepartData().getStaffMap(mLogic.getTreeData().getSelectListItem(position));
		displayImage(mViewHolder.pic_data_image, mItem.getUserUrl());
		mViewHolder.name_text.setText(mItem.getUserName());
		return convertView;
	}
	private class ViewHolder{
		ImageView pic_data_image;
		TextView name_text;
	}
	
	/**
	 * The default head image acts as the placeholder while loading, the fallback for a null URL
	 * and the error image on failure. The source image is cached on disk and drawn through
	 * RoundedCornersTransformation with arguments 4 and 0.
	 */
	private void displayImage(ImageView item_pic_image, String url) {
		Glide.with(mActivity).load(url)
		.placeholder(R.drawable.user_head_default)
		.fallback(R.drawable.user_head_default)
		.error(R.drawable.user_head_default)
		.crossFade()
		.bitmapTransform(new RoundedCornersTransformation(mApp,4, 0))
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(item_pic_image);
	}
}
