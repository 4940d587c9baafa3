/*
 * Feeds a strip of selected people into a GridView, showing each person's avatar and name. The
 * adapter keeps no list of its own: the count and each cell's id come from the logic's select
 * list, and the id is resolved to a StaffItem through the application's department data.
 * onShowNumColumns gives the grid one column per selected person, widens the containing layout to
 * fit them, then refreshes the cells.
 */
package com.quadalix.cn.user.select;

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

class SelectedAdapter extends BaseAdapter {
	
	private TeamApplication mApp;
	private PictureLogic mPictureLogic;
	private UserSelectActivity mActivity;
	private UserSelectLogic mLogic;
	private GridView mGridView;
	
	protected SelectedAdapter(UserSelectActivity mActivity, UserSelectLogic mLogic, GridView mGridView){
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.mGridView = mGridView;
		mApp = (TeamApplication) mActivity.getApplication();
		mPictureLogic = new PictureLogic();
		// Cell width of 70 dp and gap of 2 dp, converted to pixels once here; onShowNumColumns
		// multiplies both by the selected count.
		ItemWidth = mPictureLogic.dip2px(mActivity, 70);
		Itempin = mPictureLogic.dip2px(mActivity, 2);
	}
	
	public void onShowNumColumns(LinearLayout pic_data_layout){
		int size = getCount();
		mGridView.setNumColumns(size);
		// The cast requires pic_data_layout's parent to be a FrameLayout; any other parent type
		// throws ClassCastException here.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pic_data_layout.getLayoutParams();
		// Width grows linearly with the count, for example 3 selected gives 3 × 70 + 3 × 2 = 216
		// dp in pixels, so all cells sit side by side in one row.
		params.width = ItemWidth*size + Itempin*size;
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
		// Item and id carry no data; clicks are handled by position, which the activity passes to
		// onPicItemClick.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// Rows are recycled, and the ViewHolder stored in the tag avoids repeating findViewById on
		// reused views.
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.gallery_pic_item, null);
			mViewHolder.pic_data_image = (ImageView) convertView.findViewById(R.id.pic_data_image);
			mViewHolder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The select list holds staff ids, and the department data turns the id at this position
		// into the StaffItem shown.
		StaffItem mItem = mApp.getDepartData().getStaffMap(mLogic.getTreeData().getSelectListItem(position));
		displayImage(mViewHolder.pic_data_image, mItem.getUserUrl());
		mViewHolder.name_text.setText(mItem.getUserName());
		return convertView;
	}
	
	/**
	 * 加载图片
	 * @param item_pic_image 加载图片的ImageView
	 * @param url 加载图片的url
	 */
	private void displayImage(ImageView item_pic_image, String url) {
		// The default head image covers loading, a null url and a failed load; corners are
		// rounded, and the source image is cached on disk.
		Glide.with(mActivity).load(url)
		.placeholder(R.drawable.user_head_default)
		.fallback(R.drawable.user_head_default)
		.error(R.drawable.user_head_default)
		.crossFade()
		.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
		.diskCacheStrategy(DiskCacheStrategy.SOURCE) 
		.into(item_pic_image);
	}
	
	private class ViewHolder{
		ImageView pic_data_image;
		TextView name_text;
	}
	
	private final int ItemWidth;
	private final int Itempin;

}
