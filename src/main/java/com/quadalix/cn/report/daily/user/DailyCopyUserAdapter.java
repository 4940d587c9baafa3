/*
 * Builds the rows of the main tree list, where each row is a TreeItem taken from the tree data. A
 * department row shows its name, the department logo and an icon chosen by its select value. A
 * staff row shows name, position, avatar and an icon chosen from the optional and select lists.
 * The select icon of each row gets a listener bound to that row, which sends departments to
 * onItemClickDepart and staff to onItemClick, the same call the activity makes on a row click.
 */
package com.quadalix.cn.report.daily.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

class DailyCopyUserAdapter extends BaseAdapter{

	private DailyCopyUserActivity mActivity;
	private DailyCopyUserLogic mLogic;
	private TeamApplication mApp;

	protected DailyCopyUserAdapter(DailyCopyUserActivity activity, DailyCopyUserLogic logic) {
		this.mActivity = activity;
		this.mLogic = logic;
		mApp = (TeamApplication) activity.getApplication();
	}

	@Override
	public int getCount() {
		// The row count is read live from the tree id list, so it changes with the tree data after
		// a notify.
		return mLogic.getTreeData().getTreeIdListSize();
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
		ViewHolder iHolder;
		if (convertView == null) {
			iHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_add_depart_item, null);
			iHolder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
			iHolder.item_pic_image = (ImageView)convertView.findViewById(R.id.item_pic_image);
			iHolder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
			iHolder.item_position_text =(TextView) convertView.findViewById(R.id.item_position_text);
			iHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			iHolder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			iHolder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(iHolder);
		} else {
			iHolder = (ViewHolder) convertView.getTag();
		}
		// The last row shows the full bottom line and the others show the margin line. Both views
		// are set on every bind because views are recycled.
		if(position == getCount() -1){
			iHolder.item_bottom_line.setVisibility(View.VISIBLE);
			iHolder.item_margin_line.setVisibility(View.GONE);
		}else{
			iHolder.item_bottom_line.setVisibility(View.GONE);
			iHolder.item_margin_line.setVisibility(View.VISIBLE);
		}
		TreeItem item = mLogic.getTreeData().getTreeIdListItem(position);
		// A fresh listener is made on every bind so a recycled icon never keeps the previous row's
		// item or position.
		CopySelectItemListener listener = new CopySelectItemListener(item, position);
		iHolder.item_select_image.setOnClickListener(listener);
		if (item.isDepart()) {
			DepartItem mItem = mApp.getDepartData().getDepartMap(item.getId());
			// Department rows hide the position text, and the staff branch shows it again, because
			// one recycled view can serve both kinds of row.
			iHolder.item_position_text.setVisibility(View.GONE);
			iHolder.item_name_text.setText(mItem.getDepartName());
			// Department rows pass the department logo as placeholder, fallback and error image.
			displayImage(iHolder.item_pic_image, "", R.drawable.depart_logo);
			// Select value 1 shows selected, 0 shows not selected and 2 shows not optional. Any
			// other value sets no icon here.
			if (item.getSelect() == 1) {
				iHolder.item_select_image.setImageResource(R.drawable.selected_logo);
			} else if (item.getSelect() == 0) {
				iHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			} else if (item.getSelect() == 2) {
				iHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
			}
		} else {
			StaffItem mItem = mApp.getDepartData().getStaffMap(item.getId());
			// As in search results, the optional list takes precedence over the select list.
			if (mLogic.getTreeData().containsOptionalList(item.getId())) {
				iHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
			} else if (mLogic.getTreeData().containsSelectList(item.getId())) {
				iHolder.item_select_image.setImageResource(R.drawable.selected_logo);
			} else {
				iHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}
			iHolder.item_position_text.setVisibility(View.VISIBLE);
			iHolder.item_name_text.setText(mItem.getUserName());
			iHolder.item_position_text.setText(mItem.getUserPosition());
			displayImage(iHolder.item_pic_image, mItem.getUserUrl(), R.drawable.user_head_default);
		}
		return convertView;
	}
	
	/**
	 * resId serves as placeholder, fallback and error image, so each kind of row gets its own
	 * default picture.
	 */
	private void displayImage(ImageView pic_image, String url, int resId) {
		Glide.with(mActivity).load(url)
				.placeholder(resId)
				.fallback(resId)
				.error(resId)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	/**
	 * Holds the item and position captured when the row was bound, and uses them when the icon is
	 * clicked.
	 */
	private class CopySelectItemListener implements View.OnClickListener {

		private TreeItem item;
		private int position;

		public CopySelectItemListener(TreeItem item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (item.isDepart()) {
				mLogic.onItemClickDepart(item);
			} else {
				mLogic.onItemClick(position);
			}
		}
	}

	private class ViewHolder {
		ImageView item_select_image;
		ImageView item_pic_image;
		ImageView item_margin_line;
		TextView item_name_text;
		TextView item_position_text;
		ImageView item_bottom_line;
	}
}
