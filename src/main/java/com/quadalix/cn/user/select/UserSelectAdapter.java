/*
 * Binds the department tree list, where each row is a department or a staff member with a
 * selection icon. Rows come from the logic's tree id list, and details are looked up in the
 * application's department data by each row's id. Tapping the selection icon goes to the logic
 * through a listener built for that row: departments are passed as the TreeItem, staff by
 * position. Whole-row taps are handled by the activity's list listener instead.
 */
package com.quadalix.cn.user.select;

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

public class UserSelectAdapter extends BaseAdapter {

	private TeamApplication mApp;

	private UserSelectActivity mActivity;
	private UserSelectLogic mLogic;

	public UserSelectAdapter(UserSelectActivity mActivity, UserSelectLogic mLogic) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		mApp = (TeamApplication) mActivity.getApplication();
	}

	@Override
	public int getCount() {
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
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_add_depart_item, null);
			mViewHolder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
			mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			mViewHolder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
			mViewHolder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			mViewHolder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The last row shows a full bottom line, and every other row shows an inset margin line;
		// with one row, row 0 counts as last.
		if(position == getCount() - 1){
			mViewHolder.item_bottom_line.setVisibility(View.VISIBLE);
			mViewHolder.item_margin_line.setVisibility(View.GONE);
		}else{
			mViewHolder.item_bottom_line.setVisibility(View.GONE);
			mViewHolder.item_margin_line.setVisibility(View.VISIBLE);
		}
		TreeItem item = mLogic.getTreeData().getTreeIdListItem(position);
		// A new listener is built on each bind, so a recycled row acts on the item it now shows
		// rather than the one it showed before.
		CreateGroupItemListener listener = new CreateGroupItemListener(item, position);
		mViewHolder.item_select_image.setOnClickListener(listener);
		// Departments hide the position text and use the department logo as their picture.
		if (item.isDepart()) {
			DepartItem mItem = mApp.getDepartData().getDepartMap(item.getId());
			mViewHolder.item_position_text.setVisibility(View.GONE);
			mViewHolder.item_name_text.setText(mItem.getDepartName());
			displayImage(mViewHolder.item_pic_image, "", R.drawable.depart_logo);
			// A department's state comes from the TreeItem itself: 1 means selected, 0 means not
			// selected, and 2 means not optional.
			if (item.getSelect() == 1) {
				mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
			} else if (item.getSelect() == 0) {
				mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			} else if (item.getSelect() == 2) {
				mViewHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
			}
		} else {
			StaffItem mItem = mApp.getDepartData().getStaffMap(item.getId());
			mViewHolder.item_position_text.setVisibility(View.VISIBLE);
			mViewHolder.item_name_text.setText(mItem.getUserName());
			mViewHolder.item_position_text.setText(mItem.getUserPosition());
			displayImage(mViewHolder.item_pic_image, mItem.getUserUrl(), R.drawable.user_head_default);
			// Staff state comes from the logic's lists, and the optional list is checked first, so
			// an id in both lists shows the not-optional icon.
			if(mLogic.getTreeData().containsOptionalList(item.getId())){
				mViewHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
			}else if(mLogic.getTreeData().containsSelectList(item.getId())){
				mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
			}else{
				mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}
		}
		return convertView;
	}

	class CreateGroupItemListener implements View.OnClickListener {

		private TreeItem item;
		private int position;

		public CreateGroupItemListener(TreeItem item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (item.isDepart()) {
				// A department click passes the whole item, while a staff click passes only its
				// position in the tree list.
				mLogic.onItemClickDepart(item);
			} else {
				mLogic.onItemClick(position);
			}
		}

	}
	
	class ViewHolder {
		/**
		 * Holds the row's views so recycled rows skip findViewById.
		 */
		ImageView item_select_image;
		ImageView item_pic_image;
		ImageView item_margin_line;
		ImageView item_bottom_line;
		TextView item_name_text;
		TextView item_position_text;
	}

	/**
	 * 加载图片
	 * 
	 * @param item_pic_image
	 *            加载图片的ImageView
	 * @param url
	 *            加载图片的url
	 * @param resource
	 *            占位、加载失败时显示的图片
	 */
	private void displayImage(ImageView item_pic_image, String url, int resource) {
		// The given resource covers loading, a null url and a failed load; images get rounded
		// corners, and the source is cached on disk.
		Glide.with(mActivity).load(url).placeholder(resource).fallback(resource).error(resource).crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(item_pic_image);
	}

}
