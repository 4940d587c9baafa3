/*
 * Lists the report's teams by reading each team id from the report item and its name and id from
 * the report item's team map. It reuses a selection row layout and hides the select image and
 * status text when a row is inflated, so recycled rows keep them hidden. The activity refreshes it
 * through notifyDataSetChanged after new report data arrives.
 */
package com.quadalix.cn.nb.report.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.nb.NBTeamItem;
import com.quadalix.crm.R;

public class InfoTeamAdapter extends BaseAdapter{

	private MyNBManagerInfoActivity mManagerInfo;
	private MyNBManagerInfoLogic mLogic;

	public InfoTeamAdapter(MyNBManagerInfoActivity mManagerInfo, MyNBManagerInfoLogic mLogic) {
		this.mManagerInfo = mManagerInfo;
		this.mLogic = mLogic;
	}

	@Override
	public int getCount() {
		return mLogic.getReportItem().getTeamListSize();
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
			convertView = View.inflate(mManagerInfo, R.layout.list_nb_select_item, null);
			mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			mViewHolder.item_id_text = (TextView) convertView.findViewById(R.id.item_id_text);
			convertView.setTag(mViewHolder);
			// Hidden once at inflation only; no bind ever shows them again.
			convertView.findViewById(R.id.item_select_image).setVisibility(View.GONE);
			convertView.findViewById(R.id.item_status_text).setVisibility(View.GONE);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// The position gives the team id, and the id gives the team item. The item's own id is
		// then shown.
		int team_id = mLogic.getReportItem().getTeamListItem(position);
		NBTeamItem item = mLogic.getReportItem().getTeamMap(team_id);
		mViewHolder.item_name_text.setText(item.getTeam_name());
		// Appending "" turns the id into text, so setText shows the number instead of treating it
		// as a string resource id.
		mViewHolder.item_id_text.setText(item.getTeam_id()+"");
		return convertView;
	}

	class ViewHolder {
		ImageView item_pic_image;
		TextView item_name_text, item_id_text;
	}
}
