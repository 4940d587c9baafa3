/*
 * Shows the hours held by CreateReportSelectTimeLogic. Count, text and selected index are all
 * asked of the logic on every call, so calling setSelectIdx followed by notifyDataSetChanged moves
 * the mark to the new row.
 */
package com.quadalix.cn.nb.report.create;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.crm.R;

/**
 * One row a report time, the selected one with its mark shown.
 */
class CreateReportSelectTimeAdapter extends BaseAdapter {

	private Activity mActivity;
	private CreateReportSelectTimeLogic mLogic;

	public CreateReportSelectTimeAdapter(Activity activity, CreateReportSelectTimeLogic logic) {
		this.mActivity = activity;
		this.mLogic = logic;
	}

	@Override
	public int getCount() {
		return mLogic.getTimeSize();
	}

	@Override
	public String getItem(int position) {
		return mLogic.getTime(position);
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
			convertView = View.inflate(mActivity, R.layout.list_item_nb_select_time, null);
			holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
			holder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.item_time_text.setText(getItem(position));
		// getSelectIdx is -1 when no time came in or the time given is not one of the hours, and
		// then no row is marked; "08:00" gives 8, the ninth row.
		if (position == mLogic.getSelectIdx()) {
			holder.item_select_image.setVisibility(View.VISIBLE);
		} else {
			holder.item_select_image.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView item_time_text;
		ImageView item_select_image;
	}
}
