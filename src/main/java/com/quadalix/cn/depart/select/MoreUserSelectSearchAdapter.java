/*
 * Fills the search result list of the several-staff picker: each row stands for one user id from a
 * list the caller owns and fills, looked up in the application's staff map for name, position and
 * avatar. The select mark is read from the shared TreeData, so the caller must call
 * notifyDataSetChanged after it changes either the search list or the picks.
 */
package com.quadalix.cn.depart.select;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

/**
 * Search results of a picker that chooses several staff: one row per id of the search list,
 * marked as in the tree (not optional, selected or not selected).
 */
public class MoreUserSelectSearchAdapter extends BaseAdapter {

	private Activity mActivity;
	private TeamApplication mApp;
	private TreeData mTreeData;
	/**
	 * The constructor keeps the caller's own list, not a copy, and its size is the row count, so
	 * the caller must notify the adapter right after changing it.
	 */
	private ArrayList<Integer> mSearchList;

	public MoreUserSelectSearchAdapter(Activity mActivity, TreeData mTreeData, ArrayList<Integer> mSearchList) {
		this.mActivity = mActivity;
		this.mTreeData = mTreeData;
		this.mSearchList = mSearchList;
		this.mApp = (TeamApplication) mActivity.getApplication();
	}

	@Override
	public int getCount() {
		return mSearchList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry nothing; a tapped row is resolved by its position against
		// the search list.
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
		// Rows are recycled, so both branches set both dividers. With three results, rows 0 and 1
		// show the inset margin line and row 2 the full bottom line.
		if (position == getCount() - 1) {
			holder.item_bottom_line.setVisibility(View.VISIBLE);
			holder.item_margin_line.setVisibility(View.GONE);
		} else {
			holder.item_bottom_line.setVisibility(View.GONE);
			holder.item_margin_line.setVisibility(View.VISIBLE);
		}

		int user_id = mSearchList.get(position);
		StaffItem mItem = mApp.getDepartData().getStaffMap(user_id);
		// The optional check comes first, so an id in both lists shows as not optional rather than
		// selected; an id in neither list shows as not selected.
		if (mTreeData.containsOptionalList(user_id)) {
			holder.item_select_image.setImageResource(R.drawable.not_optional_logo);
		} else if (mTreeData.containsSelectList(user_id)) {
			holder.item_select_image.setImageResource(R.drawable.selected_logo);
		} else {
			holder.item_select_image.setImageResource(R.drawable.not_selected_logo);
		}
		holder.item_position_text.setVisibility(View.VISIBLE);
		holder.item_name_text.setText(mItem.getUserName());
		holder.item_position_text.setText(mItem.getUserPosition());
		// One default head covers loading, a null url and a failed load, so a recycled row shows
		// it until this user's picture arrives; the source data is cached on disk.
		Glide.with(mActivity).load(mItem.getUserUrl()).placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default).error(R.drawable.user_head_default).crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.item_pic_image);
		return convertView;
	}

	/**
	 * Kept in the row's tag so the findViewById lookups run only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView item_select_image;
		ImageView item_pic_image;
		TextView item_name_text;
		TextView item_position_text;
		ImageView item_bottom_line;
		ImageView item_margin_line;
	}

}
