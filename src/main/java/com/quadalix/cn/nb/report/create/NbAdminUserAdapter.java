/*
 * Adapter for a grid of user cells, four to a row, sized from the screen width. Positions below
 * the list size show a user's avatar and name, the position equal to the list size shows an add
 * cell, and any later positions are blank padding. getCount stores the padded total in size, and
 * getView reads it to hide the bottom lines on the last row, so getView depends on getCount having
 * run first.
 */
package com.quadalix.cn.nb.report.create;

import android.content.Context;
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

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

class NbAdminUserAdapter extends BaseAdapter {

	public final AbsListView.LayoutParams params;
	public final int itemWidth;
	private Context mContext;

	private ArrayList<Integer> adminUserList;

	private TeamApplication mApp;
	
	private int size;

	public NbAdminUserAdapter(Context context, ArrayList<Integer> adminUserList) {
		this.mContext = context;
		this.adminUserList = adminUserList;
		mApp = (TeamApplication) context.getApplicationContext();
		int sw = context.getResources().getDisplayMetrics().widthPixels;
		// Each cell is a square a quarter of the screen width; a 1080 px screen gives 270 by 270
		// cells, and the divider lines are drawn at that same length.
		itemWidth = sw / 4;
		params = new AbsListView.LayoutParams(itemWidth, itemWidth);
	}

	// users plus the add cell, padded to full rows of four
	@Override
	public int getCount() {
		// Worked example: 5 users give 6 cells, which is 1 full row plus 1 for the remainder, so 8
		// positions. 3 users give 4 cells and exactly 1 row, so 4 positions. An empty list still
		// returns 4: the add cell and three blanks.
		size = adminUserList.size() + 1;
		int rows = size / 4;
		if (size % 4 != 0)
			rows += 1;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_group_info_item, null);

			holder.group_item_layout = (FrameLayout) convertView.findViewById(R.id.group_item_layout);
			holder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);

			holder.bottom_line_img = (DotLineImg) convertView.findViewById(R.id.bottom_line_img);
			holder.right_line_img = (DotLineImg) convertView.findViewById(R.id.right_line_img);

			holder.group_item_layout.setLayoutParams(params);
			holder.bottom_line_img.setLineSize(itemWidth, 1);
			holder.right_line_img.setLineSize(1, itemWidth);
			// The delete badge in the shared layout is hidden once, when the view is inflated, and
			// recycled views keep that state.
			convertView.findViewById(R.id.item_delete_image).setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets the visibility of the image and the name itself, because a recycled
		// view last used for a user can come back as a padding or add cell.
		if (position < adminUserList.size()) {
			holder.item_head_image.setVisibility(View.VISIBLE);
			holder.group_item_layout.setBackgroundColor(0xFFFFFFFF);
			int user_id = adminUserList.get(position);
			// The id is looked up in the staff map, and the avatar URL and name shown come from
			// that entry.
			StaffItem item = mApp.getDepartData().getStaffMap(user_id);
			displayImage(holder.item_head_image, item.getUserUrl());
			holder.item_name_text.setText(item.getUserName());
			holder.item_name_text.setVisibility(View.VISIBLE);
		} else if (position == adminUserList.size()) {
			holder.item_head_image.setVisibility(View.VISIBLE);
			holder.group_item_layout.setBackgroundColor(0xFFF8F8F8);
			holder.item_name_text.setVisibility(View.GONE);
			holder.item_head_image.setImageResource(R.drawable.add_staff_logo_selecteor);
		} else {
			holder.group_item_layout.setBackgroundColor(0xFFFFFFFF);
			holder.item_name_text.setVisibility(View.GONE);
			holder.item_head_image.setVisibility(View.GONE);
		}

		// With size 8, positions 4 to 7 make up the last row and have no bottom line.
		if (size - position <= 4) {
			holder.bottom_line_img.setVisibility(View.GONE);
		} else {
			holder.bottom_line_img.setVisibility(View.VISIBLE);
		}

		// Positions 3, 7, 11 and so on end a row, so they get no right line.
		if ((position + 1) % 4 == 0) {
			holder.right_line_img.setVisibility(View.GONE);
		} else {
			holder.right_line_img.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Loads the avatar with Glide, showing the default head image while loading, for a null URL
	 * and on error. The image gets a rounded-corners transformation, and the source image is
	 * cached on disk.
	 */
	private void displayImage(ImageView pic_image, String url) {
		Glide.with(mContext)
				.load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(
						new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	class ViewHolder {
		FrameLayout group_item_layout;
		ImageView item_head_image;
		TextView item_name_text;
		DotLineImg bottom_line_img, right_line_img;
	}

}
