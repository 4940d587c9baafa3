/*
 * Feeds the horizontal strip of picked staff: its count and rows are read live from the select
 * list of MoreUserSelectLogic's TreeData, with each id looked up in the application's staff map.
 * After the picks change, onShowNumColumns must run so the grid gets one column per pick and its
 * container grows wide enough to scroll; it then redraws the rows.
 */
package com.quadalix.cn.depart.select;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.PictureLogic;

/**
 * The strip of the staff chosen so far (one 70dp column each); a tap removes one.
 */
class MoreUserSelectedAdapter extends BaseAdapter {

	private TeamApplication mApp;
	private MoreUserSelectActivity mActivity;
	private MoreUserSelectLogic mLogic;
	private GridView mGridView;
	/**
	 * Column width and gap between columns, converted once from dp to pixels in the constructor.
	 */
	private final int ItemWidth;
	private final int Itempin;

	protected MoreUserSelectedAdapter(MoreUserSelectActivity mActivity, MoreUserSelectLogic mLogic, GridView mGridView) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.mGridView = mGridView;
		mApp = (TeamApplication) mActivity.getApplication();
		PictureLogic mPictureLogic = new PictureLogic();
		ItemWidth = mPictureLogic.dip2px(mActivity, 70);
		Itempin = mPictureLogic.dip2px(mActivity, 2);
	}

	/** The parent of pic_data_layout is a HorizontalScrollView, a FrameLayout. */
	protected void onShowNumColumns(LinearLayout pic_data_layout) {
		int size = getCount();
		// One column per pick keeps every pick on a single row, which the scroll view then moves
		// sideways.
		mGridView.setNumColumns(size);
		// The cast holds only while the layout sits directly in a FrameLayout; params of any other
		// parent type would throw ClassCastException here.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pic_data_layout.getLayoutParams();
		// With ItemWidth 140 px and Itempin 4 px, three picks give 3*140 + 3*4 = 432 px; no picks
		// give a width of 0.
		params.width = ItemWidth * size + Itempin * size;
		params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		pic_data_layout.setLayoutParams(params);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLogic.getTreeData().getSelectListSize();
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
			convertView = View.inflate(mActivity, R.layout.gallery_pic_item, null);
			mViewHolder.pic_data_image = (ImageView) convertView.findViewById(R.id.pic_data_image);
			mViewHolder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Position indexes the select list directly, so cell n shows the nth id in that list.
		StaffItem mItem = mApp.getDepartData().getStaffMap(mLogic.getTreeData().getSelectListItem(position));
		Glide.with(mActivity).load(mItem.getUserUrl()).placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default).error(R.drawable.user_head_default).crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mViewHolder.pic_data_image);
		mViewHolder.name_text.setText(mItem.getUserName());
		return convertView;
	}

	private class ViewHolder {
		ImageView pic_data_image;
		TextView name_text;
	}

}
