/*
 * Shows the staff matches of a search as list rows. getCount reads the id list that TrackLogic
 * holds as its search list. getView resolves each id to a StaffItem from the application's
 * department data and binds the name, a rounded avatar loaded by Glide, a location on/off label
 * and a work-status label. Rows are recycled through a ViewHolder kept in the view tag. The list
 * is read on every call, so after the logic changes it, TrackActivity.onNotifySearchDataSetChanged
 * must run to redraw.
 */
package com.quadalix.cn.track;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

class SearchTrackAdapter extends BaseAdapter {

	private TrackActivity mActivity;
	private TrackLogic mLogic;
	private TeamApplication mApp;

	protected SearchTrackAdapter(TrackActivity mActivity,TrackLogic mLogic){
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.mApp = (TeamApplication) mActivity.getApplication();
	}

	@Override
	public int getCount() {
		// The count is read from the live search list on each call, so it always matches whatever
		// TrackLogic stored last.
		return mLogic.getSearchList().size();
	}

	@Override
	public Object getItem(int arg0) {
		// Clicks do not go through getItem or getItemId; TrackActivity's listener passes the row
		// position straight to TrackLogic.onSearchItemClick.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final ViewHolder mViewHolder;
		// A new row is inflated once and its views are cached in a ViewHolder set as the tag; a
		// recycled row takes the holder back from the tag and skips findViewById.
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_track_depart_item, null);
			mViewHolder.item_work_status_text = (TextView) convertView.findViewById(R.id.item_work_status_text);
			mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			mViewHolder.item_track_status_text = (TextView) convertView.findViewById(R.id.item_track_status_text);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		// The search list holds staff ids rather than items, so each row looks up its StaffItem in
		// the application's staff map at bind time.
		int id = mLogic.getSearchList().get(position);
		StaffItem mItem = mApp.getDepartData().getStaffMap(id);
		mViewHolder.item_name_text.setText(mItem.getUserName());
		displayImage(mViewHolder.item_pic_image, mItem.getUserUrl());
		mViewHolder.item_track_status_text.setVisibility(View.VISIBLE);
		// Only app type 100 gives the "open" text with loc_on_icon; any other value gives the
		// "close" text with loc_off_icon. Online and work status do not change this label here,
		// unlike in TrackAdapter.
		if(mItem.getApp_type() == 100){
			mViewHolder.item_track_status_text.setText(R.string.track_status_open);
			mViewHolder.item_track_status_text.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.loc_on_icon, 0, 0, 0);
		}else{
			mViewHolder.item_track_status_text.setText(R.string.track_status_close);
			mViewHolder.item_track_status_text.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.loc_off_icon, 0, 0, 0);
		}
		// Both branches set visibility, so a recycled row never keeps the label state of the staff
		// member it showed before; only work status 0 hides it.
		if(mItem.getWork_status() == 0){
			mViewHolder.item_work_status_text.setVisibility(View.GONE);
		}else{
			mViewHolder.item_work_status_text.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Glide shows user_head_default while loading, when the url is null (fallback) and when
	 * loading fails, so every row has an avatar. DiskCacheStrategy.SOURCE stores the downloaded
	 * source data on disk.
	 */
	private void displayImage(ImageView item_pic_image,String url) {
		Glide.with(mActivity)
				.load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp,4,0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(item_pic_image);
	}

	class ViewHolder{

		TextView item_work_status_text;
		ImageView item_pic_image;
		TextView item_name_text;
		TextView item_track_status_text;

	}
}
