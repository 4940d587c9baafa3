/*
 * Shows search results for choosing one staff member. Each row is a staff id from a list owned by
 * the caller, looked up in the application's department data to get a name, a position and an
 * avatar. The row whose id matches the logic object's current staff id gets the selected icon, and
 * every other row gets the unselected one.
 */
package com.quadalix.cn.apply.selectuser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

class ApplySearchUserAdapter extends BaseAdapter{
	
	private Activity mActivity;
	/**
	 * The adapter keeps this list by reference and reads it on every getCount and getView call, so
	 * changes to the same list object show up after notifyDataSetChanged.
	 */
	private ArrayList<Integer> mList;
	private LayoutInflater inflater;
	private ApplySelectUserLogic mLogic;
	private TeamApplication mApp;
	
	public ApplySearchUserAdapter(Activity mActivity,ArrayList<Integer> mList,ApplySelectUserLogic mLogic) {
		this.mActivity = mActivity;
		this.mList = mList;
		this.mLogic = mLogic;
		inflater = LayoutInflater.from(mActivity);
		mApp = (TeamApplication) mActivity.getApplication();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object; the activity's item-click listener works from the position
		// alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row stores its child views in a ViewHolder tag, so a recycled row skips the
		// findViewById lookups.
		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_add_depart_item, null);
			holder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
			holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both line views are set on every call because a recycled row may last have been the
		// final row. With 5 results, only position 4 shows the bottom line and hides the margin
		// line.
		if(position == (getCount() - 1)){
			holder.item_bottom_line.setVisibility(View.VISIBLE);
			holder.item_margin_line.setVisibility(View.GONE);
		}else{
			holder.item_bottom_line.setVisibility(View.GONE);
			holder.item_margin_line.setVisibility(View.VISIBLE);
		}
		
		StaffItem mItem = mApp.getDepartData().getStaffMap(mList.get(position));
		
		holder.item_position_text.setVisibility(View.VISIBLE);
		holder.item_name_text.setText(mItem.getUserName());
		holder.item_position_text.setText(mItem.getUserPosition());
		displayImage(holder.item_pic_image, mItem.getUserUrl());
		// A recycled row may still show the other icon, so the select icon is set on every call.
		if(mList.get(position) == mLogic.getStaffId()){
			holder.item_select_image.setImageResource(R.drawable.selected_logo);
		}else{
			holder.item_select_image.setImageResource(R.drawable.not_selected_logo);
		}
		
		return convertView;
	}
	
	/**
	 * The default head image is shown while loading, when the address is null and when loading
	 * fails. The source data is cached on disk, and RoundedCornersTransformation is applied before
	 * display.
	 */
	private void displayImage(ImageView item_pic_image,String url){
		Glide.with(mActivity).load(url)
				.fallback(R.drawable.user_head_default)
				.placeholder(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.into(item_pic_image);
	}
	
	class ViewHolder{
		private ImageView item_margin_line,item_bottom_line,item_pic_image,item_select_image;
		private TextView item_name_text,item_position_text;
	}

}
