/*
 * Binds each row of a task list to task data held elsewhere. The row order comes from DoLogic's
 * task id list. Each id is resolved to a TaskItem through the hosting TaskFragmentActivity's task
 * data, and then to a StaffItem through the application's depart data for the avatar. getView
 * reuses row views through a ViewHolder stored as the view tag. It sets the divider, unread flag,
 * urgent icon, title and the other person's name, and hands the status label to onShowState. The
 * adapter keeps no list of its own, so its count and rows follow the logic's id list whenever
 * notifyDataSetChanged is called.
 */
package com.quadalix.cn.task;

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
import org.talbenor.logic.DateLogic;

public class DoAdapter extends BaseAdapter{

	private DoLogic mLogic;
	
	private DateLogic mDateLogic;

	private TaskFragmentActivity mActivity;

	private TeamApplication mApp;

	/**
	 * The fragment must already be attached to a TaskFragmentActivity whose application is a
	 * TeamApplication; before attachment getActivity() is null and these casts and calls fail.
	 */
	public DoAdapter(DoFragment mFragment, DoLogic mLogic) {
		this.mLogic = mLogic;
		mApp = (TeamApplication) mFragment.getActivity().getApplication();
		mActivity = (TaskFragmentActivity) mFragment.getActivity();
		mDateLogic = new DateLogic(mApp);
	}

	@Override
	public int getCount() {
		// The logic's id list is read on every call, so the count always matches the list as it is
		// when the list view asks.
		return mLogic.getTaskIdList().size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object or id; clicks are resolved by position through
		// DoLogic.onItemClick.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the findViewById lookups happen only for a new row; a recycled row gets
		// its cached holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_task_item, null);
			holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			holder.newly_flag = (ImageView) convertView.findViewById(R.id.newly_flag);
			holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
			holder.item_state_text = (TextView) convertView.findViewById(R.id.item_state_text);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.item_executor_text = (TextView) convertView.findViewById(R.id.item_executor_text);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}		
		// Both lines are set in both branches because a recycled row may still show the previous
		// row's state. Only the last row swaps the margin line for the bottom line.
		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		}else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}
		// Every id in the list is expected to have an entry in the activity's task map, because
		// the item is used without a check.
		int task_id = mLogic.getTaskIdList().get(position);
		TaskItem item = mActivity.getTaskData().getTaskMap(task_id);
		if (item.isRead()) {
			holder.newly_flag.setVisibility(View.GONE);
		}else {
			holder.newly_flag.setVisibility(View.VISIBLE);
		}
		holder.item_time_text.setText(mDateLogic.onDateTime(item.getUpdate_time(), mApp.getSystermTime()));
		// The icon is cleared explicitly in the else branch so a recycled row does not keep an
		// urgent mark.
		if (item.isAcute()) {
			holder.item_name_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.acute, 0, 0, 0);
		}else {
			holder.item_name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		onShowState(holder.item_state_text, item);
		holder.item_name_text.setText(item.getTitle());
		// When the current user is the executor, the row shows the initiator's avatar and name;
		// otherwise it shows the executor's. Either staff id must be present in the depart data's
		// staff map.
		if (item.getExecutorId() == mApp.getUserInfo().getUserId()) {
			StaffItem mItem = mApp.getDepartData().getStaffMap(item.getInitiatorId());
			displayImage(holder.item_pic_image,mItem.getUserUrl());
			holder.item_executor_text.setText(mApp.getString(R.string.initiator_text,item.getInitiatorName()));
		}else{
			StaffItem mItem = mApp.getDepartData().getStaffMap(item.getExecutorId());
			displayImage(holder.item_pic_image,mItem.getUserUrl());
			holder.item_executor_text.setText(mApp.getString(R.string.executor_text,item.getExecutorName()));
		}
		return convertView;
	}

	/**
	 * A task with is_open equal to 0 always shows the is_open label, whatever its deadline.
	 */
	private void onShowState(TextView item_state_text,TaskItem item) {
		if (item.getIs_open() == 0) {
			item_state_text.setText(R.string.is_open_text);
			item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
			return;
		}
		if (item.getExecutorId() == mApp.getUserInfo().getUserId()) {
			int sys_time=mApp.getCurrSystermTime();
			// split the distance to the deadline (in seconds) into days, hours and minutes
			long time = Math.abs(sys_time - item.getEndTime());
			// Example: a gap of 90061 seconds gives day = 1, hour = 25 - 24 = 1 and min = 1501 -
			// 1440 - 60 = 1.
			long day = time / (24 * 60 * 60);
			long hour = (time / (60 * 60) - day * 24);
			long min = ((time / 60) - day * 24 * 60 - hour * 60);
			// Only the largest nonzero unit is shown, so 90061 seconds reads as 1 day. Each branch
			// compares the current time with the end time to choose between an overdue label and a
			// remaining label.
			if(day > 0){
				if(sys_time > item.getEndTime()){
					item_state_text.setText(mApp.getString(R.string.delay_day_text,day));
					item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_delay_logo, 0, 0, 0);
				}else{
					item_state_text.setText(mApp.getString(R.string.surplus_day_text,day));
					item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
				}
			}else{
				if(hour > 0){
					if(sys_time > item.getEndTime()){
						item_state_text.setText(mApp.getString(R.string.delay_hour_text,hour));
						item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_delay_logo, 0, 0, 0);
					}else{
						item_state_text.setText(mApp.getString(R.string.surplus_hour_text,hour));
						item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
					}
				}else{
					// The minute count is raised to at least 1. When the current time equals the
					// end time, time and min are 0, the label reads 1 minute, and it uses the
					// remaining wording because sys_time is not greater.
					min = min <= 0 ? 1 : min;
					if(sys_time > item.getEndTime()){
						item_state_text.setText(mApp.getString(R.string.delay_minute_text,min));
						item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_delay_logo, 0, 0, 0);
					}else{
						item_state_text.setText(mApp.getString(R.string.surplus_minute_text,min));
						item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
					}
				}
			}
		}else {
			// For tasks the current user does not execute, the label shows the doing text with no
			// countdown.
			item_state_text.setText(R.string.doing_text);
			item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
		}
	}
	
	/**
	 * Glide shows the default head while the image loads, when the url is null and when loading
	 * fails. It rounds the corners with a radius of 4 and caches the source image on disk.
	 */
	private void displayImage(ImageView item_pic_image, String url) {
		Glide.with(mActivity).load(url)				
		.placeholder(R.drawable.user_head_default)
		.fallback(R.drawable.user_head_default)
		.error(R.drawable.user_head_default)
		.crossFade()		
		.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(item_pic_image);
	}

	/**
	 * Caches the row's child views so that binding a recycled row needs no findViewById calls.
	 */
	private class ViewHolder {
		ImageView item_pic_image;
		ImageView newly_flag;
		TextView item_time_text;
		TextView item_state_text;
		TextView item_name_text;
		TextView item_executor_text;
		ImageView item_margin_line;
		ImageView item_bottom_line;
	}
}
