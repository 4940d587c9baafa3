/*
 * Feeds a list whose first row is a header holding a search bar and a breadcrumb bar, followed by
 * one row per entry in the logic's current tree list, each entry either a department or a staff
 * member. Row data comes from TrackManageLogic's TreeData and from the application's department
 * and staff maps, and the logic itself draws the breadcrumb chips into the header. The header's
 * breadcrumb layout is kept in a field so onChangedGroupView can redraw it when the path changes,
 * without waiting for the list to rebind.
 */
package com.quadalix.cn.track.manage;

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

class TrackManageAdapter extends BaseAdapter {

	private TrackManageActivity mActivity;
	private TrackManageLogic mLogic;
	private TeamApplication mApp;
	private ItemListener listener;
	/**
	 * Breadcrumb container of the header row, captured on each header bind; it stays null until
	 * the header has been bound once, which onChangedGroupView checks.
	 */
	private LinearLayout group_layout;

	protected TrackManageAdapter(TrackManageActivity mActivity, TrackManageLogic mLogic) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		mApp = (TeamApplication) mActivity.getApplication();
		listener = new ItemListener();
	}

	@Override
	public int getCount() {
		// One extra row for the header, so tree entry i sits at list position i + 1; with an empty
		// tree list the count is 1 and only the header shows.
		return mLogic.getTreeData().getTreeIdListSize() + 1;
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
	public int getItemViewType(int position) {
		// Position 0 is the header type and every other position is a tree row; getViewTypeCount
		// returns 2 to match, so a recycled view only comes back for a row of the same layout.
		int type = 0;
		switch (position) {
		case 0:
			type = 0;
			break;
		default:
			type = 1;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				convertView = View.inflate(mActivity, R.layout.list_track_top_item, null);

				mViewHolder.group_layout = (LinearLayout) convertView.findViewById(R.id.group_layout);
				mViewHolder.search_layout = (LinearLayout) convertView.findViewById(R.id.search_layout);

				break;
			default:
				convertView = View.inflate(mActivity, R.layout.list_add_depart_item, null);
				mViewHolder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
				mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
				mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
				mViewHolder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
				mViewHolder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
				break;
			}
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
		case 0:
			group_layout = mViewHolder.group_layout;
			mViewHolder.search_layout.setOnClickListener(listener);
			mLogic.addGroupView(mViewHolder.group_layout, listener);
			break;
		default:
			// Only the final row draws the full bottom line, while the others show the indented
			// separator. Example: with 3 tree entries getCount is 4, so position 3 is the last.
			if (position == getCount() - 1) {
				mViewHolder.item_bottom_line.setVisibility(View.VISIBLE);
				mViewHolder.item_margin_line.setVisibility(View.GONE);
			} else {
				mViewHolder.item_bottom_line.setVisibility(View.GONE);
				mViewHolder.item_margin_line.setVisibility(View.VISIBLE);
			}
			// Shift by one to skip the header when indexing the tree list.
			onDepartItem(mViewHolder, position - 1);
			break;
		}
		return convertView;
	}

	private void onDepartItem(ViewHolder mViewHolder, int position) {

		// Department entries hide the position text and the selection mark; staff entries show
		// both, and the mark is ticked only for the id equal to the logic's chosen user.
		TreeItem item = mLogic.getTreeData().getTreeIdListItem(position);
		if (item.isDepart()) {

			DepartItem mItem = mApp.getDepartData().getDepartMap(item.getId());
			mViewHolder.item_position_text.setVisibility(View.GONE);
			mViewHolder.item_name_text.setText(mItem.getDepartName());
			displayImage(mViewHolder.item_pic_image, "", R.drawable.depart_logo);
			mViewHolder.item_select_image.setVisibility(View.GONE);

		} else {

			StaffItem mItem = mApp.getDepartData().getStaffMap(item.getId());
			mViewHolder.item_select_image.setVisibility(View.VISIBLE);
			if (item.getId() == mLogic.getUserId()) {
				mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
			} else {
				mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}

			mViewHolder.item_position_text.setVisibility(View.VISIBLE);
			mViewHolder.item_name_text.setText(mItem.getUserName());
			mViewHolder.item_position_text.setText(mItem.getUserPosition());
			displayImage(mViewHolder.item_pic_image, mItem.getUserUrl(), R.drawable.user_head_default);

		}
	}

	private void displayImage(ImageView item_pic_image, String pic_url, int resId) {

		// The same drawable serves as placeholder, fallback and error image, so a row shows it
		// until, or instead of, a loaded picture; the source data is disk-cached.
		Glide.with(mActivity).load(pic_url)
				.placeholder(resId).fallback(resId).error(resId)
				.crossFade().bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(item_pic_image);

	}

	class ItemListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.search_layout:
				mActivity.onShowTopAnimation();
				break;
			case R.id.group_name_text:
				// Breadcrumb chips carry a tag of the form index_i, which the logic parses back
				// into the crumb position.
				mLogic.onClickGroupView(v.getTag().toString());
				break;
			}
		}

	}

	/**
	 * Redraws the breadcrumb chips into the cached header layout; it does nothing before the
	 * header has been bound.
	 */
	protected void onChangedGroupView() {
		if (group_layout != null) {
			mLogic.addGroupView(group_layout, listener);
		}
	}

	class ViewHolder {
		LinearLayout group_layout, search_layout;
		ImageView item_select_image, item_pic_image, item_margin_line, item_bottom_line;
		TextView item_name_text, item_position_text;
	}

}
