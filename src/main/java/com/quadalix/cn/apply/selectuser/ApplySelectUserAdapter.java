/*
 * Renders the tree data held by the logic object as one flat list, where each position maps to a
 * tree item that is either a department or a staff member. Department rows show the department
 * name and logo, with no position text and no selection mark. Staff rows show a name, a position,
 * an avatar and a selected or unselected icon, chosen by whether their id equals the logic's staff
 * id.
 */
package com.quadalix.cn.apply.selectuser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

class ApplySelectUserAdapter extends BaseAdapter{
	
	private ApplySelectUserActivity mActivity;
	private TeamApplication mApp;
	private ApplySelectUserLogic mLogic;
	
	public ApplySelectUserAdapter(ApplySelectUserActivity mActivity, ApplySelectUserLogic mLogic) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		mApp = (TeamApplication) mActivity.getApplication();
	}
	
	@Override
	public int getCount() {
		// The row count comes from the logic's tree data on every call, so the list follows that
		// data after notifyDataSetChanged.
		return mLogic.getTreeData().getTreeIdListSize();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object; the activity passes only the clicked position to the logic.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_add_depart_item, null);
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

		// A recycled row may last have been the final row, so both line views are set on every
		// call.
		if(position == (getCount() - 1)){
			holder.item_bottom_line.setVisibility(View.VISIBLE);
			holder.item_margin_line.setVisibility(View.GONE);
		}else{
			holder.item_bottom_line.setVisibility(View.GONE);
			holder.item_margin_line.setVisibility(View.VISIBLE);
		}

		TreeItem item = mLogic.getTreeData().getTreeIdListItem(position);
		
		if(item.isDepart()){
			DepartItem mItem = mApp.getDepartData().getDepartMap(item.getId());
			// Recycled rows can switch between department and staff. Department rows hide the
			// position text and make the select icon INVISIBLE so it still takes space. Staff rows
			// restore both.
			holder.item_position_text.setVisibility(View.GONE);
			holder.item_name_text.setText(mItem.getDepartName());
			// Department rows have no picture address, and the department logo is passed as the
			// placeholder, fallback and error image.
			displayImage(holder.item_pic_image,"", R.drawable.depart_logo);
			holder.item_select_image.setVisibility(View.INVISIBLE);
		}else{
			holder.item_select_image.setVisibility(View.VISIBLE);
			StaffItem mItem = mApp.getDepartData().getStaffMap(item.getId());
			// For a staff row, this id comparison is the only thing that decides which of the two
			// icons is shown.
			if(item.getId() == mLogic.getStaffId()){
				holder.item_select_image.setImageResource(R.drawable.selected_logo);
			}else{
				holder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}
			holder.item_position_text.setVisibility(View.VISIBLE);
			holder.item_name_text.setText(mItem.getUserName());
			holder.item_position_text.setText(mItem.getUserPosition());
			displayImage(holder.item_pic_image, mItem.getUserUrl(), R.drawable.user_head_default);
		}

		return convertView;
	}
	
	/**
	 * resId serves as the fallback, placeholder and error image, so each row type can show its own
	 * default picture.
	 */
	private void displayImage(ImageView item_pic_image,String url,int resId){
		Glide.with(mActivity).load(url)
				.fallback(resId)
				.placeholder(resId)
				.error(resId)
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
