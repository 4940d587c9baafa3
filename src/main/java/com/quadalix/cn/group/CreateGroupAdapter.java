/*
 * Lists one level of the department tree for group creation. Each row is either a department or a
 * staff member, taken from CreateGroupLogic's tree ID list and filled from the application's
 * depart data by ID. A department row's select icon follows the item's own select state, while a
 * staff row's icon follows whether its ID is in the logic's optional or select list. Tapping the
 * select icon goes through a per-row listener to the logic, which handles departments and staff
 * through different calls.
 */
package com.quadalix.cn.group;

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

public class CreateGroupAdapter extends BaseAdapter {
	
	private CreateGroupActivity mActivity;
	private CreateGroupLogic mLogic;
	private TeamApplication mApp;
	
	public CreateGroupAdapter(CreateGroupActivity mActivity,CreateGroupLogic mLogic) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		mApp = (TeamApplication) mActivity.getApplication();
	}
	
	@Override
	public int getCount() {
		return mLogic.getTreeData().getTreeIdListSize();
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
			convertView = View.inflate(mActivity, R.layout.list_add_depart_item, null);
			mViewHolder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
			mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			mViewHolder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
			mViewHolder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			mViewHolder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only the last row shows the full bottom line and every other row shows the indented
		// margin line; both are set on each bind because rows are recycled.
		if (position == getCount() - 1) {
			mViewHolder.item_bottom_line.setVisibility(View.VISIBLE);
			mViewHolder.item_margin_line.setVisibility(View.GONE);
		}else {
			mViewHolder.item_bottom_line.setVisibility(View.GONE);
			mViewHolder.item_margin_line.setVisibility(View.VISIBLE);
		}
		
		TreeItem treeItem = mLogic.getTreeData().getTreeIdListItem(position);
		
		// A new listener is made on each bind, so a recycled row's icon acts on the item it now
		// shows and not on an earlier one.
		CreateGroupItemListener listener = new CreateGroupItemListener(treeItem, position);
		mViewHolder.item_select_image.setOnClickListener(listener);
		
		if (treeItem.isDepart()) {
			DepartItem mItem = mApp.getDepartData().getDepartMap(treeItem.getId());
			mViewHolder.item_position_text.setVisibility(View.GONE);
			mViewHolder.item_name_text.setText(mItem.getDepartName());
			// Departments have no picture URL here, and depart_logo is passed as the placeholder,
			// fallback and error image.
			displayImage(mViewHolder.item_pic_image, "", R.drawable.depart_logo);

			// 1 = selected, 0 = not selected, 2 = not selectable
			if (treeItem.getSelect() == 1) {
				mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
			}else if (treeItem.getSelect() == 0) {
				mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}else if (treeItem.getSelect() == 2) {
				mViewHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
			}
		}else {
			// The staff entry is looked up by ID and used without a null check.
			StaffItem mItem = mApp.getDepartData().getStaffMap(treeItem.getId());
			mViewHolder.item_position_text.setVisibility(View.VISIBLE);
			mViewHolder.item_name_text.setText(mItem.getUserName());
			mViewHolder.item_position_text.setText(mItem.getUserPosition());
			displayImage(mViewHolder.item_pic_image, mItem.getUserUrl(), R.drawable.user_head_default);
			
			// The optional list is checked first, so an ID in both lists shows the not-optional
			// icon.
			if(mLogic.getTreeData().containsOptionalList(treeItem.getId())){
				mViewHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
			}else if (mLogic.getTreeData().containsSelectList(treeItem.getId())) {
				mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
			}else {
				mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}
		}
		
		return convertView;
	}
	private class ViewHolder{
		ImageView item_select_image;
		ImageView item_pic_image;
		TextView item_name_text;
		TextView item_position_text;
		ImageView item_margin_line;
		ImageView item_bottom_line;
	}
	
	/**
	 * defaultRes serves as placeholder, null-URL fallback and load-error image; corners are
	 * rounded and source data is cached on disk.
	 */
	private void displayImage(ImageView item_pic_image, String url, int defaultRes) {
		Glide.with(mActivity).load(url)
		.placeholder(defaultRes)
		.fallback(defaultRes)
		.error(defaultRes)
		.crossFade()
		.bitmapTransform(new RoundedCornersTransformation(mApp,4, 0))
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(item_pic_image);
	}
	
	class CreateGroupItemListener implements View.OnClickListener{
		
		private TreeItem item;
		private int position;

		public CreateGroupItemListener(TreeItem item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Departments pass the TreeItem itself, and staff pass only the row position captured
			// at bind time, which the logic resolves against its own tree list.
			if (item.isDepart()) {
				mLogic.onItemClickDepart(item);
			}else {
				mLogic.onItemClick(position);
			}
		}
	}
}
