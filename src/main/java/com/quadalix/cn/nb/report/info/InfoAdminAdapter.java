/*
 * Lays out the report's admin users as square cells, four to a row, padding the count so the last
 * row is always complete. getCount rounds the admin list size up to a multiple of four and stores
 * it in size. getView reads size to decide which cells lose their bottom divider. Positions past
 * the real admins become blank white cells. Real cells resolve the user id through the
 * application's staff data and load the avatar with Glide.
 */
package com.quadalix.cn.nb.report.info;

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

public class InfoAdminAdapter extends BaseAdapter{

	private MyNBManagerInfoActivity mActivity;
	private MyNBManagerInfoLogic mLogic;
	private TeamApplication mApp;

	/**
	 * A quarter of the screen width in pixels, used as the width and height of every cell and as
	 * the length of both divider lines.
	 */
	private int itemWidth;
	/**
	 * The padded count from the latest getCount call; getView depends on getCount having run for
	 * the current data.
	 */
	private int size;

	/**
	 * One shared layout-params instance fixes every cell to itemWidth by itemWidth.
	 */
	private final AbsListView.LayoutParams params;

	public InfoAdminAdapter(MyNBManagerInfoActivity mActivity, MyNBManagerInfoLogic mLogic) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.mApp = (TeamApplication) mActivity.getApplication();
		// Integer division drops the remainder, so a 1081-pixel-wide screen gives 270-pixel cells.
		int sw = mActivity.getResources().getDisplayMetrics().widthPixels;
		this.itemWidth = sw / 4;
		this.params = new AbsListView.LayoutParams(itemWidth, itemWidth);
	}

	@Override
	public int getCount() {
		size = mLogic.getReportItem().getAdminListSize();
		// Rounds up to the next multiple of four: 5 admins give (1 + 1) * 4 = 8 cells, 8 give 8,
		// and 0 give 0.
		size = (size / 4 + (size % 4 == 0 ? 0 : 1)) * 4;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Sizing, divider lengths and the hidden delete image are set only at inflation and are
		// never changed on rebind.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_group_info_item, null);
			mViewHolder.group_item_layout = (FrameLayout) convertView.findViewById(R.id.group_item_layout);
			mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image);
			mViewHolder.item_delete_image = (ImageView) convertView.findViewById(R.id.item_delete_image);
			mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			mViewHolder.bottom_line_img = (DotLineImg) convertView.findViewById(R.id.bottom_line_img);
			mViewHolder.right_line_img = (DotLineImg) convertView.findViewById(R.id.right_line_img);

			mViewHolder.group_item_layout.setLayoutParams(params);
			mViewHolder.bottom_line_img.setLineSize(itemWidth, 1);
			mViewHolder.right_line_img.setLineSize(1, itemWidth);
			mViewHolder.item_delete_image.setVisibility(View.INVISIBLE);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Positions below the real admin count show a user, and the rest are filler cells. Both
		// branches set the name and head visibility because a recycled cell may have been the
		// other kind.
		if(position < mLogic.getReportItem().getAdminListSize()){
			mViewHolder.item_head_image.setVisibility(View.VISIBLE);
			mViewHolder.item_name_text.setVisibility(View.VISIBLE);
			mViewHolder.group_item_layout.setBackgroundColor(Color.WHITE);
			
			int user_id = mLogic.getReportItem().getAdminListItem(position);
			// The staff lookup is used without a check, so every admin id must exist in the
			// application's staff data.
			StaffItem item = mApp.getDepartData().getStaffMap(user_id);
			mViewHolder.item_name_text.setText(item.getUserName());
			displayImage(mViewHolder.item_head_image, item.getUserUrl());
		}else{
			mViewHolder.group_item_layout.setBackgroundColor(Color.WHITE);
			mViewHolder.item_name_text.setVisibility(View.GONE);
			mViewHolder.item_head_image.setVisibility(View.GONE);
		}

		// Cells in the last row have no bottom line. With size 8, positions 4 to 7 give
		// differences of 4 down to 1.
		if (size - position <= 4) {
			mViewHolder.bottom_line_img.setVisibility(View.GONE);
		} else {
			mViewHolder.bottom_line_img.setVisibility(View.VISIBLE);
		}

		// The fourth cell of each row, at positions 3, 7, 11 and so on, drops its right line.
		if ((position + 1) % 4 == 0) {
			mViewHolder.right_line_img.setVisibility(View.GONE);
		} else {
			mViewHolder.right_line_img.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		FrameLayout group_item_layout;
		ImageView item_head_image, item_delete_image;
		TextView item_name_text;
		DotLineImg bottom_line_img, right_line_img;
	}
	
	/**
	 * Shows the default head drawable while loading, for a null url and on error. It applies a
	 * rounded-corner transform and caches the source image on disk.
	 */
	private void displayImage(ImageView pic_image, String url) {
		Glide.with(mActivity).load(url).placeholder(R.drawable.user_head_default).fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default).crossFade().bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
	}
}
