package com.quadalix.cn.customer.manage;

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

/**
 * Staff found by the leader search; the picked one is marked.
 */
class LeaderSearchAdapter extends BaseAdapter {

	private LeaderActivity mActivity;
	private LeaderLogic mLogic;
	private TeamApplication mApp;

	protected LeaderSearchAdapter(LeaderActivity activity, LeaderLogic logic) {
		this.mActivity = activity;
		this.mLogic = logic;
		this.mApp = (TeamApplication) activity.getApplication();
	}

	@Override
	public int getCount() {
		return mLogic.getSearchList().size();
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
			convertView = View.inflate(mActivity, R.layout.list_add_depart_item, null);
			holder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
			holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		boolean last = position == getCount() - 1;
		holder.item_margin_line.setVisibility(last ? View.GONE : View.VISIBLE);
		holder.item_bottom_line.setVisibility(last ? View.VISIBLE : View.GONE);

		StaffItem item = mApp.getDepartData().getStaffMap(mLogic.getSearchList().get(position));
		holder.item_name_text.setText(item.getUserName());
		holder.item_position_text.setText(item.getUserPosition());
		holder.item_select_image.setImageResource(item.getUserId() == mLogic.getUser_id()
				? R.drawable.selected_logo : R.drawable.not_selected_logo);
		Glide.with(mActivity).load(item.getUserUrl()).placeholder(R.drawable.user_head_default)
				.error(R.drawable.user_head_default).crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.item_pic_image);
		return convertView;
	}

	class ViewHolder {
		ImageView item_select_image, item_pic_image, item_margin_line, item_bottom_line;
		TextView item_name_text, item_position_text;
	}
}
