/*
 * Feeds the department list: row 0 is a header holding the search entry and a group layout that
 * LeaderLogic fills, and every later row shows one tree entry, either a department or a staff
 * member. Row n maps to tree index n-1, which is why the count is one more than the tree size. A
 * staff row shows the selected mark when its user id equals the logic's user id. The header's
 * group layout is kept, so onChangedGroupView can rebuild it without refreshing the whole list.
 * TrackListener routes header clicks: search starts the activity's slide animation, and a group
 * name passes its tag to the logic.
 */
package com.quadalix.cn.customer.manage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

class LeaderAdapter extends BaseAdapter{

	private LeaderActivity mActivity;
	private TeamApplication mApp;
	private LeaderLogic mLogic;
	private TrackListener listener;
	
	private LinearLayout group_layout;
	
	protected LeaderAdapter(LeaderActivity mActivity, LeaderLogic mLogic){
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.mApp = (TeamApplication)mActivity.getApplication();
		
		listener = new TrackListener();
	}
	
	@Override
	public int getCount() {
		// Adds one for the header; for example, 5 tree entries give 6 rows, and an empty tree
		// gives the header alone.
		return mLogic.getTreeData().getTreeIdListSize() + 1;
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
	public int getViewTypeCount() {
		// Two view types keep the header and item layouts from being recycled into each other.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		switch (position) {
		case 0:
			type = 0;
			break;
		default:
			type = 1;
			break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				convertView = View.inflate(mActivity, R.layout.list_track_top_item, null);
				mViewHolder.group_layout = (LinearLayout)convertView.findViewById(R.id.group_layout);
				mViewHolder.search_layout = (LinearLayout)convertView.findViewById(R.id.search_layout);
				break;
			default:
				convertView = View.inflate(mActivity, R.layout.list_add_depart_item, null);
				mViewHolder.item_select_image = (ImageView)convertView.findViewById(R.id.item_select_image);
				mViewHolder.item_pic_image = (ImageView)convertView.findViewById(R.id.item_pic_image);
				mViewHolder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_position_text = (TextView)convertView.findViewById(R.id.item_position_text);
				mViewHolder.item_margin_line = (ImageView)convertView.findViewById(R.id.item_margin_line);
				mViewHolder.item_bottom_line = (ImageView)convertView.findViewById(R.id.item_bottom_line);
				break;
			}
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		switch (getItemViewType(position)) {
		case 0:
			// Stores the header's group layout each time the header is bound, so later group
			// changes reach the row currently on screen.
			group_layout = mViewHolder.group_layout;
			mViewHolder.search_layout.setOnClickListener(listener);
			mLogic.addGroupView(mViewHolder.group_layout, listener);
			break;
		default:
			// Only the last row shows the full bottom line, and all others show the inset margin
			// line; with a count of 6, position 5 is the last.
			if(position == getCount() -1){
				mViewHolder.item_bottom_line.setVisibility(View.VISIBLE);
				mViewHolder.item_margin_line.setVisibility(View.GONE);
			}else{
				mViewHolder.item_bottom_line.setVisibility(View.GONE);
				mViewHolder.item_margin_line.setVisibility(View.VISIBLE);
			}
			onDepartItem(mViewHolder, position -1);
			break;
		}
		
		return convertView;
	}
	
	private void onDepartItem(ViewHolder mViewHolder, int pos){
		TreeItem treeItem = mLogic.getTreeData().getTreeIdListItem(pos);
		// Department rows hide the select mark and the position and use a fixed logo; staff rows
		// are read from the staff map by the same tree id.
		if(treeItem.isDepart()){
			DepartItem mItem = mApp.getDepartData().getDepartMap(treeItem.getId());
			mViewHolder.item_select_image.setVisibility(View.GONE);
			mViewHolder.item_position_text.setVisibility(View.GONE);
			mViewHolder.item_name_text.setText(mItem.getDepartName());
			displayImage(mViewHolder.item_pic_image, "", R.drawable.depart_logo);
		}else{
			mViewHolder.item_select_image.setVisibility(View.VISIBLE);
			StaffItem mItem = mApp.getDepartData().getStaffMap(treeItem.getId());
			mViewHolder.item_position_text.setVisibility(View.VISIBLE);
			mViewHolder.item_name_text.setText(mItem.getUserName());
			mViewHolder.item_position_text.setText(mItem.getUserPosition());
			displayImage(mViewHolder.item_pic_image, mItem.getUserUrl(), R.drawable.user_head_default);
			if(mItem.getUserId() == mLogic.getUser_id()){
				mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
			}else{
				mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}
		}
	}
	
	/**
	 * The same drawable serves as placeholder, as fallback for a null url and as error image, and
	 * images get corners of radius 4 with no margin.
	 */
	private void displayImage(ImageView pic_image, String url, int rid){
		Glide.with(mActivity)
		.load(url)
		.placeholder(rid) // 占位图片
		.fallback(rid)  // url为空的时候
		.error(rid) // 加载失败的时候
		.crossFade()
		.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
		.diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存原图
		.into(pic_image); 
	}
	
	protected void onChangedGroupView(){
		// Stays null until the header row is bound for the first time, so earlier calls are
		// skipped.
		if(group_layout != null){
			mLogic.addGroupView(group_layout, listener);
		}
	}
	
	class ViewHolder {
		LinearLayout group_layout, search_layout;
		ImageView item_select_image, item_pic_image, item_margin_line, item_bottom_line;
		TextView item_name_text, item_position_text;
	}
	
	class TrackListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.search_layout:
				mActivity.onShowTopAnimation();
				break;
			case R.id.group_name_text:
				// Group name views carry a tag, and its string form is what the logic receives.
				mLogic.onClickGroupView(v.getTag().toString());
				break;
			}
		}
		
	}
}
