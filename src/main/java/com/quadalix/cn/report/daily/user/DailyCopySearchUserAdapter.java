/*
 * Builds the rows of the search-result list in the copy-recipient picker. Each entry of the given
 * id list is looked up as a StaffItem through the application's depart data and shown with its
 * name, position and a rounded avatar. The row's selection icon comes from the picker's tree data,
 * which is checked on every bind. The list is kept as passed rather than copied, so whoever
 * changes it must call notifyDataSetChanged for the rows to update.
 */
package com.quadalix.cn.report.daily.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.select.StaffPickLogic;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

public class DailyCopySearchUserAdapter extends BaseAdapter{

	private Activity mActivity;
	/**
	 * Staff ids in display order; each position is resolved to a StaffItem in getView, and the
	 * size sets getCount.
	 */
	private ArrayList<Integer> mList;
	/**
	 * Read on every bind for the optional and selected id sets that decide the row icon, so the
	 * icons follow the current selection without any local state.
	 */
	private StaffPickLogic mLogic;
	private TeamApplication mApp;
	
	/**
	 * The activity's application must be a TeamApplication or this cast throws ClassCastException.
	 */
	protected DailyCopySearchUserAdapter(Activity activity, ArrayList<Integer> list, StaffPickLogic logic) {
		this.mActivity = activity;
		this.mList = list;
		this.mLogic = logic;
		mApp = (TeamApplication) activity.getApplication();
	}

	@Override
	public int getCount() {
		return mList.size();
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
		// A new row inflates its layout once and caches the child views in a tag. A recycled row
		// reads them back from the tag and skips findViewById.
		if (convertView == null) {
			iHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_add_depart_item, null);
			iHolder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
			iHolder.item_pic_image = (ImageView)convertView.findViewById(R.id.item_pic_image);
			iHolder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
			iHolder.item_position_text =(TextView) convertView.findViewById(R.id.item_position_text);
			iHolder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			iHolder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(iHolder);
		} else {
			iHolder = (ViewHolder) convertView.getTag();
		}
		// Only the last row shows the full bottom line, and every other row shows the margin line.
		// With 3 results, position 2 gets the bottom line and positions 0 and 1 get the margin
		// line. Both views are set on every bind because a recycled view may still hold the other
		// state.
		if(position == getCount() -1){
			iHolder.item_bottom_line.setVisibility(View.VISIBLE);
			iHolder.item_margin_line.setVisibility(View.GONE);
		}else{
			iHolder.item_bottom_line.setVisibility(View.GONE);
			iHolder.item_margin_line.setVisibility(View.VISIBLE);
		}
		StaffItem mItem = mApp.getDepartData().getStaffMap(mList.get(position));
		iHolder.item_position_text.setVisibility(View.VISIBLE);
		iHolder.item_name_text.setText(mItem.getUserName());
		iHolder.item_position_text.setText(mItem.getUserPosition());
		displayImage(iHolder.item_pic_image, mItem.getUserUrl());
		// The optional list is checked first, so an id that is in both lists shows the
		// not-optional icon rather than the selected one.
		if (mLogic.getTreeData().containsOptionalList(mItem.getUserId())) {
			iHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
		} else if (mLogic.getTreeData().containsSelectList(mItem.getUserId())) {
			iHolder.item_select_image.setImageResource(R.drawable.selected_logo);
		} else {
			iHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
		}
		return convertView;
	}
	
	/**
	 * The default head image shows while loading, for a null url (fallback) and when the load
	 * fails. SOURCE caching keeps the original downloaded data on disk, so later loads of the same
	 * url can be transformed again without a new download.
	 */
	private void displayImage(ImageView pic_image, String url) {
		Glide.with(mActivity).load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	/**
	 * Child views found once at inflation and reused on every later bind of the same view.
	 */
	private class ViewHolder {
		ImageView item_select_image;
		ImageView item_pic_image;
		ImageView item_margin_line;
		TextView item_name_text;
		TextView item_position_text;
		ImageView item_bottom_line;
	}
}
