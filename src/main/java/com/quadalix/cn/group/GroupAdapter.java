/*
 * Backs a list of group chats with rows drawn from the group data held by the application object,
 * and reads that data again on every call rather than keeping a copy. getView recycles each row
 * through a ViewHolder stored as the view's tag. It maps the row position to a group id and the id
 * to a GroupItem, then labels the row with the group's name and member count. The ViewHolder form
 * of displayImage chooses a picture collage from how many image URLs the group returns, and the
 * String form loads each URL with Glide.
 */
package com.quadalix.cn.group;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

public class GroupAdapter extends BaseAdapter {
	
	private GroupActivity mActivity;
	private TeamApplication mApp;
	private LayoutInflater inflater;
	
	public GroupAdapter(GroupActivity mActivity) {
		this.mActivity = mActivity;
		this.mApp = (TeamApplication) mActivity.getApplication();
		inflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// The count is read live from the shared group data, so a call to notifyDataSetChanged
		// picks up groups that were added or removed.
		return mApp.getGroupData().getGroupListSize();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_group_item, null);
			holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_pic_layout = (LinearLayout) convertView.findViewById(R.id.item_pic_layout);
			holder.item_pic_1_image = (ImageView) convertView.findViewById(R.id.item_pic_1_image);
			holder.item_pic_2_image = (ImageView) convertView.findViewById(R.id.item_pic_2_image);
			holder.item_pic_3_image = (ImageView) convertView.findViewById(R.id.item_pic_3_image);
			holder.item_pic_4_image = (ImageView) convertView.findViewById(R.id.item_pic_4_image);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups in
			// the branch above.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set both lines because a recycled view keeps its old visibility. The last
		// row shows the bottom line and hides the margin line, and every other row does the
		// reverse.
		if (position == getCount() - 1) {
			holder.item_bottom_line.setVisibility(View.VISIBLE);
			holder.item_margin_line.setVisibility(View.GONE);
		}else {
			holder.item_bottom_line.setVisibility(View.GONE);
			holder.item_margin_line.setVisibility(View.VISIBLE);
		}
		
		// The position indexes the ordered list of group ids, and the id is then looked up in the
		// group map.
		int GroupId = mApp.getGroupData().getGroupListItem(position);
		GroupItem item = mApp.getGroupData().getGroupMap(GroupId);
		
		// A group named Sales with 5 members shows as "Sales(5)".
		holder.item_name_text.setText(item.getGroupName() + "(" + item.getStaffListSize() + ")");
		displayImage(holder, item);
		
		return convertView;
	}
	
	class ViewHolder{
		
		ImageView item_pic_image;
		TextView item_name_text;
		ImageView item_bottom_line;
		ImageView item_margin_line;
		LinearLayout item_pic_layout;
		ImageView item_pic_1_image;
		ImageView item_pic_2_image;
		ImageView item_pic_3_image;
		ImageView item_pic_4_image;
	}
	
	/**
	 * Starts every row in collage mode, with the single image hidden and the four-slot layout
	 * shown, so a recycled row never keeps the state of a group drawn before it. Two URLs fill
	 * slots 1 and 4, three URLs fill slots 1, 3 and 4, and four or more URLs fill all four slots
	 * from the first four URLs.
	 */
	private void displayImage(ViewHolder holder, GroupItem mGroupItem){
		String[] GroupUrls = mGroupItem.getGroupUrls(mApp.getDepartData());
		holder.item_pic_image.setVisibility(View.INVISIBLE);
		holder.item_pic_layout.setVisibility(View.VISIBLE);
		if (GroupUrls.length == 2) {
			holder.item_pic_1_image.setVisibility(View.VISIBLE);
			holder.item_pic_2_image.setVisibility(View.INVISIBLE);
			holder.item_pic_3_image.setVisibility(View.INVISIBLE);
			holder.item_pic_4_image.setVisibility(View.VISIBLE);
			
			displayImage(holder.item_pic_1_image, GroupUrls[0]);
			displayImage(holder.item_pic_4_image, GroupUrls[1]);
		}else if (GroupUrls.length == 3) {
			holder.item_pic_1_image.setVisibility(View.VISIBLE);
			// Unlike the INVISIBLE slots in the two-URL case, GONE gives slot 2 no space in the
			// layout.
			holder.item_pic_2_image.setVisibility(View.GONE);
			holder.item_pic_3_image.setVisibility(View.VISIBLE);
			holder.item_pic_4_image.setVisibility(View.VISIBLE);
			
			displayImage(holder.item_pic_1_image, GroupUrls[0]);
			displayImage(holder.item_pic_3_image, GroupUrls[1]);
			displayImage(holder.item_pic_4_image, GroupUrls[2]);
		}else if (GroupUrls.length >= 4) {
			holder.item_pic_1_image.setVisibility(View.VISIBLE);
			holder.item_pic_2_image.setVisibility(View.VISIBLE);
			holder.item_pic_3_image.setVisibility(View.VISIBLE);
			holder.item_pic_4_image.setVisibility(View.VISIBLE);
			
			displayImage(holder.item_pic_1_image, GroupUrls[0]);
			displayImage(holder.item_pic_2_image, GroupUrls[1]);
			displayImage(holder.item_pic_3_image, GroupUrls[2]);
			displayImage(holder.item_pic_4_image, GroupUrls[3]);
		}else {
			// Reached when there are 0 or 1 URLs, which hides the collage and shows the default
			// group logo instead.
			holder.item_pic_image.setVisibility(View.VISIBLE);
			holder.item_pic_layout.setVisibility(View.INVISIBLE);
			
			holder.item_pic_image.setImageResource(R.drawable.team_group_logo);
		}
		
	}
	
	private void displayImage(ImageView item_pic_image, String url) {
		// The default head image stands in while loading, when the URL is null and when the load
		// fails. The downloaded source is cached on disk, and corners are rounded with a radius of
		// 4.
		Glide.with(mActivity).load(url).placeholder(R.drawable.user_head_default)
		.fallback(R.drawable.user_head_default).error(R.drawable.user_head_default).crossFade()
		.diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
		.into(item_pic_image);
	}

}
