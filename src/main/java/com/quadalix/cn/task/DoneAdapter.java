/*
 * Binds each row of a task list whose rows show a task's closing result. The ids come from
 * DoneLogic, and each id is looked up as a TaskItem in the hosting TaskFragmentActivity's task
 * data. The row layout and ViewHolder reuse match the other task adapter. Every row shows the
 * initiator's avatar and name. The status label is chosen from the task's close state, and the
 * avatar is loaded through Glide from the initiator's StaffItem.
 */
package com.quadalix.cn.task;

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

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;

public class DoneAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	private DoneLogic mLogic;
	
	private DateLogic mDateLogic;
	
	private TeamApplication mApp;

	private TaskFragmentActivity mActivity;
	
	/**
	 * The application is taken from the activity, so the fragment must be attached to a
	 * TaskFragmentActivity when the adapter is built.
	 */
	public DoneAdapter(DoneFragment mFragment, DoneLogic mLogic) {
		this.mLogic = mLogic;
		mActivity = (TaskFragmentActivity) mFragment.getActivity();
		mApp = (TeamApplication) mActivity.getApplication();
		inflater = LayoutInflater.from(mActivity);
		mDateLogic = new DateLogic(mApp);
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, and its children are looked up once and kept
			// in the holder tag.
			convertView = inflater.inflate(R.layout.list_task_item, null);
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
		// Both divider lines are set in each branch so a recycled row does not keep the previous
		// row's state. Only the last row shows the bottom line.
		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		}else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}
		// The task map must hold an entry for every id in the list, because the item is used
		// without a check.
		int task_id = mLogic.getTaskIdList().get(position);
		TaskItem item = mActivity.getTaskData().getTaskMap(task_id);
		if (item.isRead()) {
			holder.newly_flag.setVisibility(View.GONE);
		}else {
			holder.newly_flag.setVisibility(View.VISIBLE);
		}
		holder.item_time_text.setText(mDateLogic.onDateTime(item.getUpdate_time(), mApp.getSystermTime()));
		if (item.isAcute()) {
			holder.item_name_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.acute, 0, 0, 0);
		}else {
			holder.item_name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		onShowState(holder.item_state_text,item);
		holder.item_name_text.setText(item.getTitle());
		// Unlike the in-progress list, this list does not check who the executor is; it always
		// shows the initiator, whose id must be in the staff map.
		StaffItem mItem = mApp.getDepartData().getStaffMap(item.getInitiatorId());
		displayImage(holder.item_pic_image,mItem.getUserUrl());
		holder.item_executor_text.setText(mApp.getString(R.string.initiator_text,item.getInitiatorName()));
		return convertView;
	}
	
	private void onShowState(TextView item_state_text,TaskItem item) {
		// A close state of 1 shows the completed label and 2 the failure label. Any other value,
		// including 0, falls back to the doing label.
		switch (item.getTaskCloseState()) {
		case 1:
			item_state_text.setText(R.string.completed_task_text);
			item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ok, 0, 0, 0);
			break;
		case 2:
			item_state_text.setText(R.string.failure_task_text);
			item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_no, 0, 0, 0);
			break;
		default:
			item_state_text.setText(R.string.doing_text);
			item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
			break;
		}
	}
	
	/**
	 * The default head is used as the placeholder, the fallback for a null url and the error
	 * image. Corners are rounded with a radius of 4, and the source image is cached on disk.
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
	 * Holds the row's child views so that rebinding a recycled row skips findViewById.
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
