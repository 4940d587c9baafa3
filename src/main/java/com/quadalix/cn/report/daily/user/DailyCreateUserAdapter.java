/*
 * Backs the department list: row 0 is a header holding the group bar and the search entry, and
 * every later row shows one department or staff entry from the logic's tree data. Row state
 * (selected, not selected, not optional) comes from the tree data. Taps on a row's select icon go
 * back to DailyCreateUserLogic, and a tap on the search entry starts the activity's upward slide.
 * The header's group container is kept so the group bar can be rebuilt later without a full list
 * refresh.
 */
package com.quadalix.cn.report.daily.user;

import android.view.LayoutInflater;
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

class DailyCreateUserAdapter extends BaseAdapter {

	private DailyCreateUserActivity mActivity;
	private LayoutInflater inflater;
	private CreateGroupListener listener;
	private TeamApplication mApp;
	private DailyCreateUserLogic mLogic;

	/**
	 * The last bound header container; null until row 0 has been bound once.
	 */
	private LinearLayout group_layout;

	protected DailyCreateUserAdapter(DailyCreateUserActivity mCreate,
			DailyCreateUserLogic mLogic) {
		this.mLogic = mLogic;
		this.mActivity = mCreate;
		this.inflater = LayoutInflater.from(mCreate);
		this.mApp = (TeamApplication) mCreate.getApplication();
		listener = new CreateGroupListener();
	}

	@Override
	public int getCount() {
		// One extra row for the header. For example, 5 tree entries give 6 rows.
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
	public int getItemViewType(int position) {
		switch (position) {
		case 0:
			return 0;

		default:
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle header and entry rows apart, so a convertView always
		// matches the type of its position.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				convertView = inflater.inflate(R.layout.list_track_top_item, null);
				mViewHolder.group_layout = (LinearLayout) convertView.findViewById(R.id.group_layout);
				mViewHolder.search_layout = (LinearLayout) convertView.findViewById(R.id.search_layout);
				break;
			default:
				mViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_add_depart_item, null);
				mViewHolder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
				mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
				mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
				mViewHolder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
				mViewHolder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
				break;
			}
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
		case 0:
			// The container is stored so onChangedGroupView can refill it later, and the group bar
			// is rebuilt on every bind.
			group_layout = mViewHolder.group_layout;
			mViewHolder.search_layout.setOnClickListener(listener);
			mLogic.addGroupView(mViewHolder.group_layout, listener);
			break;
		default:
			// Only the last row shows the full bottom line; the others show the inset margin line.
			// With 4 rows, position 3 is last.
			if(position == getCount() - 1){
				mViewHolder.item_bottom_line.setVisibility(View.VISIBLE);
				mViewHolder.item_margin_line.setVisibility(View.GONE);
			}else{
				mViewHolder.item_bottom_line.setVisibility(View.GONE);
				mViewHolder.item_margin_line.setVisibility(View.VISIBLE);
			}
			// Moves from row position to tree index by skipping the header.
			onDepartItem(mViewHolder, position - 1);
			break;
		}
		return convertView;
	}

	/**
	 * position is a tree index, not a row position, and the staff click handler passes it on
	 * unchanged to mLogic.onItemClick.
	 */
	private void onDepartItem(ViewHolder mViewHolder, final int position){
		final TreeItem item = mLogic.getTreeData().getTreeIdListItem(position);
		if(item.isDepart()){
			DepartItem mItem = mApp.getDepartData().getDepartMap(item.getId());
			mViewHolder.item_position_text.setVisibility(View.GONE);
			mViewHolder.item_name_text.setText(mItem.getDepartName());
			displayImage(mViewHolder.item_pic_image, "", R.drawable.depart_logo);
			// Department select codes: 1 is selected, 0 is not selected, 2 is not optional.
			if(item.getSelect() == 1 ){
				mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);  
			}else if( item.getSelect() == 0){
				mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}else if(item.getSelect() == 2){
				mViewHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
			}
			mViewHolder.item_select_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mLogic.onDepart(item);
				}
			});
		}else{
			StaffItem mItem = mApp.getDepartData().getStaffMap(item.getId());
			mViewHolder.item_position_text.setVisibility(View.VISIBLE);
			mViewHolder.item_name_text.setText(mItem.getUserName());
			mViewHolder.item_position_text.setText(mItem.getUserPosition());
			displayImage(mViewHolder.item_pic_image, mItem.getUserUrl(), R.drawable.user_head_default);
			// For staff, being in the optional list takes precedence: it shows not optional even
			// if the id is also selected.
			if(mLogic.getTreeData().containsOptionalList(item.getId())){
				mViewHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
			}else if(mLogic.getTreeData().containsSelectList(item.getId())){
				mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
			}else{
				mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}
			mViewHolder.item_select_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mLogic.onItemClick(position);
				}
			});
		}
	}
	/**
	 * The given drawable serves as placeholder, fallback and error image. DiskCacheStrategy.SOURCE
	 * caches the source data as downloaded, not the transformed result.
	 */
	private void displayImage(ImageView pic_image, String url, int id){
		Glide.with(mActivity).load(url).placeholder(id)
		.fallback(id).error(id).crossFade().bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
	}

	/**
	 * Does nothing until the header has been bound at least once.
	 */
	protected void onChangedGroupView() {
		if(group_layout != null){
			mLogic.addGroupView(group_layout, listener);
		}
	}

	private class ViewHolder{
		ImageView item_pic_image;
		TextView item_name_text;
		ImageView item_select_image;
		LinearLayout group_layout;
		LinearLayout search_layout;
		TextView item_position_text;
		ImageView item_margin_line;
		ImageView item_bottom_line;
	}

	private class CreateGroupListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_layout:
				mActivity.onShowTopAnimation();
				break;
			// The tapped group view's tag must be non-null; its string form is handed to the
			// logic.
			case R.id.group_name_text:
				mLogic.onClickGroupView(v.getTag().toString());
				break;
			}
		}

	}

}
