/*
 * Renders each row of the selectable tree, where a row is either a department or a staff member.
 * Row ids come from the logic's tree data, and names, positions and pictures come from the
 * application-wide department data. The icon state comes from a department's select code, or from
 * a staff id's membership in the optional and select lists. Tapping the icon passes departments to
 * onItemClickDepart and staff to onItemClick with the row position.
 */
package com.quadalix.cn.apply.selectuser;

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

class CopySelectUserAdapter extends BaseAdapter {

	private CopySelectUserActivity mActivity;
	private CopySelectUserLogic mLogic;
	private TeamApplication mApp;

	protected CopySelectUserAdapter(CopySelectUserActivity mActivity, CopySelectUserLogic mLogic) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		mApp = (TeamApplication) mActivity.getApplication();
	}

	@Override
	public int getCount() {
		// Row count follows the tree data's id list, so notifyDataSetChanged picks up whatever ids
		// the logic currently holds there.
		return mLogic.getTreeData().getTreeIdListSize();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read from the tree data by position in getView, not through getItem or
		// getItemId.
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
			holder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the last row draws the full bottom line; every other row shows the margin line. For
		// example, with 5 rows only position 4 gets the bottom line.
		if (position == (getCount() - 1)) {
			holder.item_bottom_line.setVisibility(View.VISIBLE);
			holder.item_margin_line.setVisibility(View.GONE);
		} else {
			holder.item_bottom_line.setVisibility(View.GONE);
			holder.item_margin_line.setVisibility(View.VISIBLE);
		}
		TreeItem item = mLogic.getTreeData().getTreeIdListItem(position);
		// A new listener is made on every bind, so a recycled row's icon acts on the item now at
		// this position.
		CopySelectItemListener listener = new CopySelectItemListener(item, position);
		holder.item_select_image.setOnClickListener(listener);
		if (item.isDepart()) {
			DepartItem mItem = mApp.getDepartData().getDepartMap(item.getId());
			holder.item_position_text.setVisibility(View.GONE);
			holder.item_name_text.setText(mItem.getDepartName());
			displayImage(holder.item_pic_image, "", R.drawable.depart_logo);
			// Select codes: 1 shows selected, 0 not selected, and 2 not optional. Any other value
			// keeps whatever icon the row already shows.
			if (item.getSelect() == 1) {
				holder.item_select_image.setImageResource(R.drawable.selected_logo);
			} else if (item.getSelect() == 0) {
				holder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			} else if (item.getSelect() == 2) {
				holder.item_select_image.setImageResource(R.drawable.not_optional_logo);
			}
		} else {
			StaffItem mItem = mApp.getDepartData().getStaffMap(item.getId());
			// The optional list is checked first, so a staff id in both lists shows the
			// not-optional icon.
			if(mLogic.getTreeData().containsOptionalList(item.getId())){
				holder.item_select_image.setImageResource(R.drawable.not_optional_logo);
			}else if(mLogic.getTreeData().containsSelectList(item.getId())){
				holder.item_select_image.setImageResource(R.drawable.selected_logo);
			}else{
				holder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}
			holder.item_position_text.setVisibility(View.VISIBLE);
			holder.item_name_text.setText(mItem.getUserName());
			holder.item_position_text.setText(mItem.getUserPosition());
			displayImage(holder.item_pic_image, mItem.getUserUrl(), R.drawable.user_head_default);
		}
		return convertView;
	}

	private void displayImage(ImageView item_pic_image, String url, int resId) {
		// The same resource is used for fallback, placeholder and error, so a row shows the
		// default picture while loading or when no image arrives. SOURCE caches the original
		// downloaded data on disk, and each picture gets rounded corners.
		Glide.with(mActivity).load(url).fallback(resId).placeholder(resId).error(resId).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0)).into(item_pic_image);
	}

	/**
	 * Holds the item and position from the bind that created it, which is why getView builds a
	 * fresh one each time.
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

	/**
	 * Cached child views stored in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView item_select_image;
		ImageView item_pic_image;
		TextView item_name_text;
		TextView item_position_text;
		ImageView item_margin_line;
		ImageView item_bottom_line;
	}
}
