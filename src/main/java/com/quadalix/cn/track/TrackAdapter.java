/*
 * Adapter for the main tracking list. Row 0 is a top row holding the search entry and a group
 * strip that TrackLogic.addGroupView fills; each later row shows one entry of TrackLogic's tree
 * data, either a department or a staff member with a status label. Two view types keep recycled
 * rows matched to their layout. The top row's group_layout is kept so onChangedGroupView can
 * rebuild the strip outside getView. The inner TrackListener sends group name taps to the logic
 * and search taps to the activity's slide-up.
 */
package com.quadalix.cn.track;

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

class TrackAdapter extends BaseAdapter{

	private TrackActivity mActivity;
	private TrackLogic mLogic;
	/**
	 * The group strip of the last bound top row; it stays null until row 0 has been bound once.
	 */
	private LinearLayout group_layout;
	private TrackListener listener;
	private TeamApplication mApp;
	
	protected TrackAdapter(TrackActivity mActivity,TrackLogic mLogic){
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		mApp = (TeamApplication) mActivity.getApplication();
		listener = new TrackListener();
	}

	@Override
	public int getCount() {
		// One extra row for the top row, so an empty tree gives a count of 1.
		return mLogic.getTreeData().getTreeIdListSize() + 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		int viewType;
		switch (position) {
		case 0:
			viewType = 0;
			break;

		default:
			viewType = 1;
			break;
		}
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final ViewHolder mViewHolder;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			// Which holder fields are filled depends on the view type; a top-row holder has only
			// search_layout and group_layout.
			switch (getItemViewType(position)) {
			case 0:
				convertView = View.inflate(mActivity, R.layout.list_track_top_item, null);
				mViewHolder.group_layout = (LinearLayout) convertView.findViewById(R.id.group_layout);
				mViewHolder.search_layout = (LinearLayout) convertView.findViewById(R.id.search_layout);
				break;

			default:
				convertView = View.inflate(mActivity, R.layout.list_track_depart_item, null);
				mViewHolder.item_work_status_text = (TextView) convertView.findViewById(R.id.item_work_status_text);
				mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
				mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_track_status_text = (TextView) convertView.findViewById(R.id.item_track_status_text);
				break;
			}
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		switch (getItemViewType(position)) {
		case 0:
			// Each bind of row 0 stores its layout and rebuilds the group strip through the logic.
			group_layout = mViewHolder.group_layout;
			mViewHolder.search_layout.setOnClickListener(listener);
			mLogic.addGroupView(mViewHolder.group_layout,listener);
			break;
		default:
			// Adapter positions are shifted by one for the top row; e.g. position 1 shows tree
			// index 0.
			onDepartItem(mViewHolder, position - 1);
			break;
		}
		return convertView;
	}

	private void onDepartItem(ViewHolder holder,int position){
		TreeItem mTree = mLogic.getTreeData().getTreeIdListItem(position);
		// A department row hides both status labels and shows its name with the fixed depart_logo
		// image.
		if(mTree.isDepart()){
			DepartItem mItem = mApp.getDepartData().getDepartMap(mTree.getId());
			holder.item_work_status_text.setVisibility(View.GONE);
			holder.item_track_status_text.setVisibility(View.GONE);
			holder.item_name_text.setText(mItem.getDepartName());
			displayImage(holder.item_pic_image, "", R.drawable.depart_logo);
		}else{
			StaffItem mItem = mApp.getDepartData().getStaffMap(mTree.getId());
			holder.item_name_text.setText(mItem.getUserName());
			displayImage(holder.item_pic_image , mItem.getUserUrl(), R.drawable.user_head_default);
			holder.item_track_status_text.setVisibility(View.VISIBLE);
			// "Success" needs all three of app type 100, online 1 and work status 1. Otherwise the
			// off icon is shown and the text is picked in this order: work status 0 gives
			// sign-failed and hides the work label, then app type 100 gives close-failed, else
			// net-failed. E.g. app type 100, online 0 and work status 1 gives close-failed.
			if(mItem.getApp_type() == 100 && mItem.getIs_online() == 1 && mItem.getWork_status() == 1){
				holder.item_track_status_text.setText(R.string.track_status_success);
				holder.item_track_status_text.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.loc_on_icon, 0, 0, 0);
				holder.item_work_status_text.setVisibility(View.VISIBLE);
			}else{
				holder.item_track_status_text.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.loc_off_icon, 0, 0, 0);
				if(mItem.getWork_status() == 0){
					holder.item_work_status_text.setVisibility(View.GONE);
					holder.item_track_status_text.setText(R.string.track_status_sign_failed);
				}else if(mItem.getApp_type() == 100){
					holder.item_work_status_text.setVisibility(View.VISIBLE);
					holder.item_track_status_text.setText(R.string.track_status_close_failed);
				}else{
					holder.item_work_status_text.setVisibility(View.VISIBLE);
					holder.item_track_status_text.setText(R.string.track_status_net_failed);
				}
			}
		}
	}

	/**
	 * The same Glide chain as the search rows, but the placeholder, fallback and error image is
	 * the drawable passed in for each row.
	 */
	private void displayImage(ImageView item_pic_image,String url,int resId) {
		Glide.with(mActivity)
				.load(url)
				.placeholder(resId)
				.fallback(resId)
				.error(resId)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp,4,0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(item_pic_image);
	}

	/**
	 * Rebuilds the group strip in place without a full list refresh; it does nothing before row 0
	 * is first bound.
	 */
	protected void onChangedGroupView(){
		if(group_layout!=null){
			mLogic.addGroupView(group_layout,listener);
		}
	}

	class TrackListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.group_name_text:
				// The tapped group name view carries its tag, and the tag's string is passed to
				// the logic.
				mLogic.onClickGroupView(arg0.getTag().toString());
				break;
			case R.id.search_layout:
				mActivity.onShowTopAnimation();
				break;
			}
		}

	}
	
	/**
	 * One holder class serves both view types; only the fields for its own type are set.
	 */
	class ViewHolder{

		LinearLayout search_layout;
		LinearLayout group_layout;
		TextView item_work_status_text;
		ImageView item_pic_image;
		TextView item_name_text;
		TextView item_track_status_text;
		
	}
	
}
