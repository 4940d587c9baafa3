package com.quadalix.cn.nbplustips;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.crm.R;
import com.quadalix.view.DotLineImg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.glide.RoundedCornersTransformation;

/**
 * Grid of admin users in square cells, four per row, each a quarter of the screen width. Empty
 * cells pad out the last row.
 */
class NbPlusFormAdminUserAdapter extends BaseAdapter {

	private Context mContext;
	private FormDataInfo dataInfo;
	
	private int size;

	public final AbsListView.LayoutParams params;
	public final int itemWidth;

	public NbPlusFormAdminUserAdapter(Context mContext, FormDataInfo dataInfo){
		this.mContext = mContext;
		this.dataInfo = dataInfo;
		int sw = mContext.getResources().getDisplayMetrics().widthPixels;
		// For example, a 1080 px wide screen gives 270 px cells.
		itemWidth = sw / 4;
		params = new AbsListView.LayoutParams(itemWidth, itemWidth);
	}

	@Override
	public int getCount() {
		// pad the count up to full rows of four cells
		size = dataInfo.getAdminUserListSize();
		// For example, 6 users give 1 full row plus 1 partial row, so 8 cells. 0 users give 0
		// cells.
		size = size / 4 + (size % 4 == 0 ? 0 : 1);
		size = size * 4;
		return size;
	}

	@Override
	public FormDataInfo.AdminUserInfo getItem(int position) {
		return dataInfo.getAdminUserInfo(position);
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
			convertView = View.inflate(mContext, R.layout.list_group_info_item, null);
			holder.group_item_layout = (FrameLayout) convertView.findViewById(R.id.group_item_layout);
			holder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.bottom_line_img = (DotLineImg) convertView.findViewById(R.id.bottom_line_img);
			holder.right_line_img = (DotLineImg) convertView.findViewById(R.id.right_line_img);
			holder.group_item_layout.setLayoutParams(params);
			holder.bottom_line_img.setLineSize(itemWidth, 1);
			holder.right_line_img.setLineSize(1, itemWidth);
			convertView.findViewById(R.id.item_delete_image).setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the size last set by getCount. Cells in the last row get no bottom line.
		if (size - position <= 4) {
			holder.bottom_line_img.setVisibility(View.GONE);
		} else {
			holder.bottom_line_img.setVisibility(View.VISIBLE);
		}
		// The fourth cell of each row gets no right line.
		if ((position + 1) % 4 == 0) {
			holder.right_line_img.setVisibility(View.GONE);
		} else {
			holder.right_line_img.setVisibility(View.VISIBLE);
		}
		// Only positions below the real user count reach getItem. Padding positions would run past
		// the list.
		if (position < dataInfo.getAdminUserListSize()) {
			holder.item_head_image.setVisibility(View.VISIBLE);
			holder.group_item_layout.setBackgroundColor(Color.WHITE);
			FormDataInfo.AdminUserInfo info = getItem(position);
			holder.item_name_text.setText(info.getUser_name());
			holder.item_name_text.setVisibility(View.VISIBLE);
			displayImage(holder.item_head_image, info.getUser_pic());
			
		} else {
			// Views are recycled, so padding cells must clear the name and picture a previous user
			// left behind.
			holder.group_item_layout.setBackgroundColor(Color.WHITE);
			holder.item_name_text.setVisibility(View.GONE);
			holder.item_head_image.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void displayImage(ImageView pic_image, String url) {

		Glide.with(mContext).load(url).placeholder(R.drawable.user_head_default).fallback(R.drawable.user_head_default).error(R.drawable.user_head_default).crossFade().bitmapTransform(new RoundedCornersTransformation(mContext, 4, 0)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);

	}

	class ViewHolder {
		FrameLayout group_item_layout;
		ImageView item_head_image;
		TextView item_name_text;
		DotLineImg bottom_line_img;
		DotLineImg right_line_img;
	}
}
