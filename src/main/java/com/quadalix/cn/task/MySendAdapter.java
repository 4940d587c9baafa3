/*
 * Builds the rows of a task list: each row stands for one task id from MySendLogic, which is
 * looked up as a TaskItem in the hosting TaskFragmentActivity's task data and whose executor is
 * looked up as a StaffItem in the application's department data. getView reuses rows through a
 * ViewHolder kept in the row's tag, then fills in the unread flag, update time, urgent icon, state
 * text, title, avatar and executor name. onShowState turns the open flag, close state and end time
 * into a label and icon, and displayImage loads the avatar with Glide.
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

public class MySendAdapter extends BaseAdapter {

	private MySendLogic mLogic;
	private TaskFragmentActivity mActivity;
	private TeamApplication mApp;
	private DateLogic mDateLogic;

	/**
	 * The fragment must already be attached, because its activity is cast to TaskFragmentActivity
	 * here and the activity's application is cast to TeamApplication.
	 */
	public MySendAdapter(MySendFragment mFragment, MySendLogic mLogic) {
		super();
		this.mLogic = mLogic;
		this.mActivity = (TaskFragmentActivity) mFragment.getActivity();
		this.mApp = (TeamApplication) mActivity.getApplication();
		this.mDateLogic = new DateLogic(mApp);
	}
	
	@Override
	public int getCount() {
		// The id list is read on every call, so a change in the logic's list shows up after
		// notifyDataSetChanged without rebuilding the adapter.
		return mLogic.getTaskIdList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Holds the views found in a row, so findViewById runs only once for each inflated row.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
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
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the last row shows the bottom line instead of the margin line; both views are set
		// in each branch because a reused row keeps whatever visibility it had before.
		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}
		
		int task_id = mLogic.getTaskIdList().get(position);
		
		// Each id in the logic's list must have an entry in the activity's task data, since the
		// result is used without a check.
		TaskItem item = mActivity.getTaskData().getTaskMap(task_id);
		
		 if (item.isRead()) {
			 holder.newly_flag.setVisibility(View.GONE);
		 } else {
			 holder.newly_flag.setVisibility(View.VISIBLE);
		 }
		//时间
		 holder.item_time_text.setText(mDateLogic.onDateTime(item.getUpdate_time(), mApp.getSystermTime()));
		//是否紧急
	        if (item.isAcute()) {
	        	// The else branch clears the icon so that a reused row from an urgent task does
	        	// not keep it.
	        	holder.item_name_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.acute, 0, 0, 0);
			} else {
				holder.item_name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
	        //任务状态
	        onShowState(holder.item_state_text, item);
		//任务名称
	        holder.item_name_text.setText(item.getTitle());
		//执行人头像
	        StaffItem mItem = mApp.getDepartData().getStaffMap(item.getExecutorId());
			// The executor id must resolve to a StaffItem in the department data before its avatar
			// URL is read.
			displayImage(holder.item_pic_image, mItem.getUserUrl());
		//执行人名称
			holder.item_executor_text.setText(mApp.getString(R.string.executor_text, item.getExecutorName()));
		return convertView;
	}

	/**
	 * Chooses one of three outcomes: a pending label when the open flag is 0; otherwise, for close
	 * state 0, a remaining or overdue time; for close state 1, completed; and for any other close
	 * state, failed.
	 */
	private void onShowState(TextView item_state_text, TaskItem item) {
		//正在申请中 0 待审批 禁用
		if (item.getIs_open() == 0) {
			item_state_text.setText(R.string.is_open_text);
			item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
		} else {
			// 任务完成状态 0 任务进行中 1 已完成 其他 失败
			if (item.getTaskCloseState() == 0) {
				// 任务状态 结束时间戳
				int sys_time = mApp.getCurrSystermTime();
				// The gap is taken as an absolute number of seconds and split into whole days, the
				// hours left over and the minutes left over; for example, 90061 seconds gives day
				// 1, hour 25 - 24 = 1 and min 1501 - 1440 - 60 = 1.
				long time = Math.abs(sys_time - item.getEndTime());
				long day = time/(24 * 60 * 60);
				long hour = time/(60 * 60) - (24 * day);
				long min = time/60 - (24 * day) * 60 - 60 * hour;
				// Only the largest non-zero unit is shown, so 1 day 5 hours is shown as 1 day, and
				// the time of the sign decides whether it is a delay or what is left.
				if (day > 0) {
					if (sys_time > item.getEndTime()) {
						item_state_text.setText(mApp.getString(R.string.delay_day_text, day));
						item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_delay_logo, 0, 0, 0);
					} else {
						item_state_text.setText(mApp.getString(R.string.surplus_day_text, day));
						item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
					}
				} else {
					if(hour > 0) {
						if (sys_time > item.getEndTime()) {
							item_state_text.setText(mApp.getString(R.string.delay_hour_text, hour));
							item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_delay_logo, 0, 0, 0);
						} else {
							item_state_text.setText(mApp.getString(R.string.surplus_hour_text, hour));
							item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
						}
					} else {
						// A gap of under a minute, such as 30 seconds, gives min 0, which is
						// raised to 1 so the label never reads zero minutes.
						if (min <= 0) {
				            min = 1;
						}
						if (sys_time > item.getEndTime()) {
							item_state_text.setText(mApp.getString(R.string.delay_minute_text, min));
							item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_delay_logo, 0, 0, 0);
						} else {
							item_state_text.setText(mApp.getString(R.string.surplus_minute_text, min));
							item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
						}
					}
				}
			} else if (item.getTaskCloseState() == 1) {
				item_state_text.setText(R.string.completed_task_text);
				item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ok, 0, 0, 0);
			} else {
				item_state_text.setText(R.string.failure_task_text);
				item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_no, 0, 0, 0);
			}
		}
	}
	
	/**
	 * The same default head image is used while loading, when the URL is null and when loading
	 * fails; the avatar gets rounded corners, and the original download is cached on disk.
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
	
}
