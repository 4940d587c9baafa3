/*
 * Lays out a group's members as a four-column grid of square cells and pads the cell count to
 * whole rows. Cells run in order: members first, then an add tile and a delete tile when
 * GroupInfoLogic allows them, then blank filler. In delete mode, members other than the current
 * user get a delete badge. Dotted separator lines are hidden on the last row and in the last
 * column.
 */
package com.quadalix.cn.group;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.quadalix.view.DotLineImg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

public class GroupInfoAdapter extends BaseAdapter{

	private GroupInfoActivity mActivity;
	private GroupInfoLogic mLogic;
	private TeamApplication mApp;
	/**
	 * Padded cell count cached by getCount and used in getView to find the last row. It relies on
	 * getCount running before the rows are drawn.
	 */
	private int size;
	private int itemWidth;
	
	private final AbsListView.LayoutParams params;
	
	@SuppressWarnings("deprecation")
	public GroupInfoAdapter(GroupInfoActivity mActivity, GroupInfoLogic mLogic) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		mApp = (TeamApplication) mActivity.getApplication();
		
		int sw = mActivity.getResources().getDisplayMetrics().widthPixels;
		// Each cell is a quarter of the screen width, so a 1080 px wide screen gives 270 px
		// squares.
		itemWidth = sw / 4;
		params = new AbsListView.LayoutParams(itemWidth,itemWidth);
	}
	
	@Override
	public int getCount() {
		// Rounds the logic's count up to a multiple of 4. For example, 6 gives 2 rows and 8 cells,
		// 8 stays 8, and 0 stays 0.
		size = mLogic.getCount();
		int rows = size / 4;
		if (size%4 != 0) {
			rows ++;
		}
		size = rows * 4;
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_group_info_item, null);
			mViewHolder.group_item_layout = (FrameLayout) convertView.findViewById(R.id.group_item_layout);
			mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image);
			mViewHolder.item_delete_image = (ImageView) convertView.findViewById(R.id.item_delete_image);
			mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			mViewHolder.bottom_line_img = (DotLineImg) convertView.findViewById(R.id.bottom_line_img);
			mViewHolder.right_line_img = (DotLineImg) convertView.findViewById(R.id.right_line_img);
			
			// Sizes are set only when a view is first inflated, and recycled views keep them.
			mViewHolder.group_item_layout.setLayoutParams(params);
			// The bottom line spans the cell's width and is 1 px tall, and the right line is 1 px
			// wide and spans the cell's height.
			mViewHolder.bottom_line_img.setLineSize(itemWidth, 1);
			mViewHolder.right_line_img.setLineSize(1,itemWidth);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Stays 0 for every cell that is not a member, and the delete-badge check below compares
		// it with the user id.
		int StaffId = 0;
		if (position < mLogic.getStaffList().size()) {
			mViewHolder.item_head_image.setVisibility(View.VISIBLE);
			mViewHolder.group_item_layout.setBackgroundColor(Color.WHITE);
			StaffId = mLogic.getStaffList().get(position);
			StaffItem item = mApp.getDepartData().getStaffMap(StaffId);
			displayImage(mViewHolder.item_head_image, item.getUserUrl());
			mViewHolder.item_name_text.setText(item.getUserName());
			mViewHolder.item_name_text.setVisibility(View.VISIBLE);
		}else if(!mLogic.isSystemGroup() && position == mLogic.getStaffList().size() && !mLogic.isDelete()){
			mViewHolder.item_head_image.setVisibility(View.VISIBLE);
			mViewHolder.group_item_layout.setBackgroundColor(0xfff8f8f8);
			mViewHolder.item_name_text.setVisibility(View.GONE);
			mViewHolder.item_head_image.setImageResource(R.drawable.add_staff_logo_selecteor);
		}else if(!mLogic.isSystemGroup() && position == mLogic.getStaffList().size()+1 && mLogic.isCreater() && !mLogic.isDelete()){
			mViewHolder.item_head_image.setVisibility(View.VISIBLE);
			mViewHolder.group_item_layout.setBackgroundColor(0xfff8f8f8);
			mViewHolder.item_name_text.setVisibility(View.GONE);
			mViewHolder.item_head_image.setImageResource(R.drawable.delete_staff_logo_selecteor);
		}else{
			mViewHolder.group_item_layout.setBackgroundColor(Color.WHITE);
			mViewHolder.item_name_text.setVisibility(View.GONE);
			mViewHolder.item_head_image.setVisibility(View.GONE);
		}
		
		if (mLogic.isDelete()) {
			// The current user's own cell never gets a delete badge.
			if (StaffId == mApp.getUserInfo().getUserId()) {
				mViewHolder.item_delete_image.setVisibility(View.INVISIBLE);
			}else if (position < mLogic.getStaffList().size()) {
				mViewHolder.item_delete_image.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.item_delete_image.setVisibility(View.INVISIBLE);
			}
		}else{
			mViewHolder.item_delete_image.setVisibility(View.INVISIBLE);
		}
		
		// Hides the bottom line on the last row. With size 8, positions 4 to 7 give 4, 3, 2 and 1.
		if (size - position <= 4) {
			mViewHolder.bottom_line_img.setVisibility(View.GONE);
		}else{
			mViewHolder.bottom_line_img.setVisibility(View.VISIBLE);
		}
		
		// Positions 3, 7, 11 and so on form the right-hand column, which gets no right line.
		if ((position + 1) % 4 == 0) {
			mViewHolder.right_line_img.setVisibility(View.GONE);
		}else {
			mViewHolder.right_line_img.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Uses the same placeholder, fallback, error image and rounded corners as the group list.
	 */
	private void displayImage(ImageView item_pic_image, String url) {
		Glide.with(mActivity).load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(item_pic_image);
	}
	
	private class ViewHolder{
		
		FrameLayout group_item_layout;
		
		ImageView item_head_image;
		
		ImageView item_delete_image;
		
		TextView item_name_text;
		
		DotLineImg bottom_line_img,right_line_img;
	
	}
}
