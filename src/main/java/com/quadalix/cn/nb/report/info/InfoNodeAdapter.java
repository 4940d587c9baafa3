/*
 * Lists the report's nodes, one row per node id in the report item, showing the node name and the
 * reporter's name and avatar. getView resolves each id through the report item's node map, then
 * resolves the node's reporter uid through the application's staff data. Both lookups are used
 * unchecked, so every listed id must resolve. Rows are recycled through a ViewHolder, and the last
 * row swaps its margin line for a bottom line.
 */
package com.quadalix.cn.nb.report.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.nb.NBNodeItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

public class InfoNodeAdapter extends BaseAdapter{

	private MyNBManagerInfoActivity mActivity;
	private MyNBManagerInfoLogic mLogic;
	private TeamApplication mApp;

	public InfoNodeAdapter(MyNBManagerInfoActivity mActivity, MyNBManagerInfoLogic mLogic) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.mApp = (TeamApplication) mActivity.getApplication();
	}

	@Override
	public int getCount() {
		return mLogic.getReportItem().getNodeListSize();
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_item_forminfo_team, null);
			holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			// The node name and reporter label are bound to the layout's team_name_text and
			// team_id_text views.
			holder.node_name_text = (TextView) convertView.findViewById(R.id.team_name_text);
			holder.node_user_text = (TextView) convertView.findViewById(R.id.team_id_text);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both lines are set in each branch so recycled rows drop the state of their previous
		// position. Only position getCount() - 1 shows item_bottom_line.
		if(position == getCount()-1){
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		}else{
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}
		
		// Two steps: the position gives a node id from the ordered list, and the id gives the node
		// from the report item's map.
		int node_id = mLogic.getReportItem().getNodeListItem(position);
		NBNodeItem item = mLogic.getReportItem().getNodeMap(node_id);
		holder.node_name_text.setText(item.getNode_name());
		
		StaffItem mItem = mApp.getDepartData().getStaffMap(item.getReport_uid());
		// The reporter's name is prefixed with the label 上报人：.
		holder.node_user_text.setText("上报人：" + mItem.getUserName());
		displayImage(holder.item_pic_image, mItem.getUserUrl());
		
		return convertView;
	}

	class ViewHolder {
		ImageView item_pic_image;
		TextView node_name_text,node_user_text;
		ImageView item_margin_line,item_bottom_line;
	}
	
	/**
	 * Loads the avatar with the default head drawable as placeholder, fallback for a null url and
	 * error image. It also applies a rounded-corner transform and caches the source on disk.
	 */
	private void displayImage(ImageView pic_image, String url) {
		Glide.with(mActivity).load(url).placeholder(R.drawable.user_head_default).fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default).crossFade().bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
	}
}
