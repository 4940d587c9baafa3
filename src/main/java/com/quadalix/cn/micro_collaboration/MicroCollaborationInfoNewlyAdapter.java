/*
 * Displays a collaboration post and its replies as list rows. When the logic reports that the
 * detail item is shown, the post occupies row 0 and the replies follow. `getView` fills each row
 * from a `CollaborationData` and hands the avatar, pictures, files and content off to helper
 * methods. Text folding depends on one width value. No row shows its text until a `MyTextView`
 * reports that width through the callback, and that first report refreshes the whole list. Fold
 * state is kept per item in a map, and a listener created for each row opens the gallery, map or
 * file viewer, or toggles folding.
 */
package com.quadalix.cn.micro_collaboration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.FileListDialog;
import com.quadalix.crm.R;
import com.quadalix.file.FileItemData;
import com.quadalix.view.MyTextView;
import com.quadalix.view.UserNameClickableSpan;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;

/**
 * Registers itself as the line-count callback on every row's content view, so the first measured
 * width reaches `onLineCountCallBack`.
 */
class MicroCollaborationInfoNewlyAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack{

	private TeamApplication mApp;
	private MicroCollaborationInfoNewly mActivity;
	private MicroCollaborationInfoNewlyLogic logic;
	private ListView listView;
	private FileLogic fileLogic;
	private FileListDialog fileListDialog;

	/**
	 * Maps a reply id, or -1 for the detail item, to whether its folded text is expanded. Keying
	 * by item rather than by row keeps the state correct when rows are recycled. Entries are added
	 * lazily as false and are never removed.
	 */
	private LinkedHashMap<Integer, Boolean> expandedFlag;

	private DateLogic mDateLogic;
	/**
	 * Format passed to `DateLogic.getDate` for each row's time label.
	 */
	private final String timePattern;

	public MicroCollaborationInfoNewlyAdapter(MicroCollaborationInfoNewly mActivity, MicroCollaborationInfoNewlyLogic logic, ListView listView) {
		this.mActivity = mActivity;
		this.logic = logic;
		this.timePattern  = "yyyy-MM-dd HH:mm";
		this.listView = listView;
		mDateLogic = new DateLogic(mActivity);
		expandedFlag = new LinkedHashMap<Integer, Boolean>();
		fileLogic = new FileLogic();
		fileListDialog = new FileListDialog(mActivity);
		// Assumes the activity's application is a `TeamApplication`. It supplies the staff lookup
		// for avatars and the context for the rounded-corner transform.
		mApp = (TeamApplication)mActivity.getApplication();
	}

	@Override
	public void onLineCountCallBack(MyTextView textView, int width) {
		// Stores the width only while none is known, then rebinds every row so `onShowContent`
		// passes its width check. Later reports are ignored, so the width is fixed after the first
		// positive value. A report of zero or less keeps the field unusable, and each further
		// report triggers another refresh.
		if(textWidth <= 0){
			textWidth = width;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		int count = logic.getReplyShowListSize();
		// Adds one row for the detail item when it is shown; for example, 3 replies plus the
		// detail gives 4 rows.
		return (logic.isShowDetailInfo() ? 1 : 0) + count;
	}

	@Override
	public CollaborationData getItem(int position) {
		// With the detail shown, position 0 is the post and later positions shift down by one, so
		// position 2 maps to reply index 1. Without the detail, positions map directly to replies.
		return  (logic.isShowDetailInfo()? (position == 0 ? logic.getInfoData() : logic.getReplyData(position - 1)) : logic.getReplyData(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row is inflated. Recycled rows get them back from
		// the holder stored in the tag.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_item_micro_collaboration_detail_reply, null);

			viewHolder.userName_text = (TextView) convertView.findViewById(R.id.name_text);
			viewHolder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
			viewHolder.content_text = (MyTextView) convertView.findViewById(R.id.content_text);
			viewHolder.shrink_text = (TextView) convertView.findViewById(R.id.shrink_text);
			viewHolder.one_pic_image = (ImageView) convertView.findViewById(R.id.one_pic_image);
			viewHolder.pic_include = convertView.findViewById(R.id.pic_include);
			viewHolder.location_text = (TextView) convertView.findViewById(R.id.location_text);
			viewHolder.file_layout = (LinearLayout) convertView.findViewById(R.id.file_layout);
			viewHolder.file_logo_img = (ImageView) convertView.findViewById(R.id.file_logo_img);
			viewHolder.file_name_text = (TextView) convertView.findViewById(R.id.file_name_text);
			viewHolder.file_size_text = (TextView) convertView.findViewById(R.id.file_size_text);
			viewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);

			viewHolder.content_text.setCalculateLineCountCallBack(this);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A new listener is created on every bind, so clicks on a recycled row always use the
		// position it currently shows.
		MyListener listener = new MyListener(position, convertView);
		CollaborationData item = getItem(position);
		// The avatar URL comes from the department staff map looked up by user id, while the
		// displayed name comes from the item itself.
		StaffItem data = mApp.getDepartData().getStaffMap(item.getUserId());
		
		displayImage(viewHolder.user_head_image, data.getUserUrl());

		viewHolder.userName_text.setText(item.getUserName());

		onShowPic(viewHolder.one_pic_image, viewHolder.pic_include, item, listener);

		onShowFile(viewHolder.file_layout, viewHolder.file_logo_img, viewHolder.file_name_text, viewHolder.file_size_text, item);

		// `createTime` is treated as seconds and scaled to milliseconds before formatting.
		viewHolder.time_text.setText(mDateLogic.getDate(item.getCreateTime() * 1000l, timePattern));

		if(position == 0 && logic.isShowDetailInfo()){
			// The detail item uses -1 as its expand/collapse key
			onShowContent(viewHolder.content_text, viewHolder.shrink_text, item, -1);
			// The detail item never shows a location.
			viewHolder.location_text.setVisibility(View.GONE);
		}else{
			onShowContent(viewHolder.content_text, viewHolder.shrink_text, item, item.getId());
			String lon = item.getLongitude();
			String lat = item.getLatitude();
			// A location is shown only when both coordinates are non-blank. A blank address still
			// shows the row, with a fixed placeholder text.
			if(lon == null || lon.trim().length() <= 0 || lat == null || lat.trim().length() <= 0){
				viewHolder.location_text.setVisibility(View.GONE);
			}else{
				String addr = item.getDetail_addr();
				if(addr == null || addr.trim().length() == 0){
					viewHolder.location_text.setText("未知路段");
				}else{
					viewHolder.location_text.setText(addr);
				}
				viewHolder.location_text.setVisibility(View.VISIBLE);
			}
		}

		// Listeners are reattached on every bind because each bind creates a new listener.
		viewHolder.location_text.setOnClickListener(listener);
		viewHolder.shrink_text.setOnClickListener(listener);
		viewHolder.file_layout.setOnClickListener(listener);

		return convertView;
	}

	private void onShowFile(LinearLayout layout, ImageView logo_img, TextView name_text, TextView size_text, CollaborationData data){
		ArrayList<FileItemData> list = data.getFileList();
		// No files hides the block. Several files show a generic icon, a count and the summed
		// size, so sizes of 1000 and 500 display as the formatted 1500. One file shows its own
		// icon, name and size.
		if(list.size() <= 0){
			layout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
			if(list.size() != 1){
				logo_img.setImageResource(R.drawable.file_type_logo_all);
				name_text.setText(mActivity.getString(R.string.file_num_tips, list.size()));
				long size = 0L;
				for(int i = 0; i < list.size(); i++){
					size += list.get(i).getFileSize();
				}
				size_text.setText(fileLogic.getFormetFileSize(size));
			}else{
				FileItemData fileItem = list.get(0);
				// Type codes 0 to 3 select the doc, xls, ppt and pdf icons; any other code uses
				// the generic icon.
				switch (fileItem.getFileType()) {
					case 0:
						logo_img.setImageResource(R.drawable.file_type_logo_doc);
						break;
					case 1:
						logo_img.setImageResource(R.drawable.file_type_logo_xls);
						break;
					case 2:
						logo_img.setImageResource(R.drawable.file_type_logo_ppt);
						break;
					case 3:
						logo_img.setImageResource(R.drawable.file_type_logo_pdf);
						break;
					default:
						logo_img.setImageResource(R.drawable.file_type_logo_other);
						break;
				}
				name_text.setText(fileItem.getFileName());
				size_text.setText(fileLogic.getFormetFileSize(fileItem.getFileSize()));
			}
		}
	}

	private void onShowPic(ImageView one_pic_image, View pic_include, CollaborationData item, MyListener listener){
		// Two or more pictures use the nine-slot grid, and only the first nine are shown. Slots
		// past the picture count are hidden, but every slot gets the listener.
		if(item.getPicList().size() > 1){
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);
			int[] imageIds = new int[]{R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image,
					R.id.twe_row_one_image, R.id.twe_row_twe_image, R.id.twe_row_tree_image,
					R.id.tree_row_one_image,R.id.tree_row_twe_image,R.id.tree_row_tree_image};
			for(int i = 0; i < imageIds.length ; i++){
				ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
				image.setOnClickListener(listener);
				if(i < item.getPicList().size()){
					image.setVisibility(View.VISIBLE);
					displayPicImage(image, item.getPicList().get(i).getSmall_pic_url());
				}else{
					image.setTag("");
					image.setVisibility(View.GONE);
				}
			}
		}else {
			// A single picture bypasses the grid and is sized to its bitmap by `displayOneImage`.
			if(item.getPicList().size() > 0){
				pic_include.setVisibility(View.GONE);
				one_pic_image.setVisibility(View.VISIBLE);
				one_pic_image.setOnClickListener(listener);
				displayOneImage(one_pic_image, item.getPicList().get(0).getSmall_pic_url());
			}else {
				pic_include.setVisibility(View.GONE);
				one_pic_image.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Grid thumbnail: the default picture is shown for a null URL or a failed load, and the source
	 * image is cached on disk.
	 */
	private void displayPicImage(final ImageView pic_image, String url){
		Glide.with(mActivity)
				.load(url)
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	/**
	 * Loads as a bitmap so that its real dimensions can size the view before it is displayed.
	 */
	private void displayOneImage(final ImageView pic_image, String url) {
		Glide.with(mActivity)
				.load(url)
				.asBitmap()
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(new BitmapImageViewTarget(pic_image) {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();

						// Scale the image to fit inside a 400x400 box, keeping its aspect ratio
						float s_w = 400f / width;
						float s_h = 400f / height;
						float s = Math.min(s_w, s_h);

						// Assumes the image sits inside a `LinearLayout`, since the params are
						// cast to that type.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
						// The smaller scale factor wins. An 800x200 bitmap gives s=0.5 and becomes
						// 400x100; a 100x50 bitmap gives s=4 and is enlarged to 400x200.
						params.width = (int)(width * s);
						params.height = (int)(height * s);

						pic_image.setLayoutParams(params);

						pic_image.setImageBitmap(bitmap);

					}
				});

	}

	/**
	 * Avatar: the default head image covers loading, a null URL and errors, and a rounded-corner
	 * transform is applied.
	 */
	private void displayImage(final ImageView pic_image, String url){
		Glide.with(mActivity)
				.load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}
	
	/**
	 * Hides both views when there is no text and no mentioned user. Otherwise it composes the text
	 * with mention spans and saves the result on the item. It then decides whether to fold, using
	 * a line count that is cached on the item.
	 */
	private void onShowContent(MyTextView textView, final TextView shrink, CollaborationData data, int reply_id){
		String content = data.getContent();
		if((content == null || content.trim().length() == 0) && data.getUserList().size() <= 0){
			textView.setVisibility(View.GONE);
			shrink.setVisibility(View.GONE);
			return;
		}
		textView.setVisibility(View.VISIBLE);

		// Until a width has been measured, folding cannot be decided, so the fold control is
		// hidden and no text is set.
		if(textWidth <= 0){
			shrink.setVisibility(View.GONE);
			return;
		}

		textView.setText(data.getContent());

		onShowRelateUser(textView, data);
		// The composed text, spans included, is saved so the click handler can restore it without
		// rebuilding the mentions.
		data.setContentCs(textView.getText());

		String str = data.getContentCs().toString();

		int lineCount = data.getLineCount();
		// A line count of zero or less means the text has not been measured yet. Each item is
		// measured once at `textWidth`, and blank text is never measured.
		if(!TextUtils.isEmpty(str.trim()) && lineCount <= 0) {
			Layout layout = textView.createWorkingLayout(str, textWidth);
			lineCount = layout.getLineCount();
			data.setLineCount(lineCount);
		}

		// More than five lines enables folding; for example, 7 lines show 5 with the expand label
		// until toggled.
		if(lineCount > 5){
			shrink.setVisibility(View.VISIBLE);
			if(getExpandedFlag(reply_id)){
				textView.setMaxLines(Integer.MAX_VALUE);
				shrink.setText(R.string.content_retract);
			}else{
				textView.setMaxLines(5);
				shrink.setText(R.string.content_expand);
			}
		}else{
			shrink.setVisibility(View.GONE);
		}

		textView.setText(data.getContentCs());
	}

	private void onShowRelateUser(TextView textView, CollaborationData item){
		// Appends one clickable span per mentioned user, each covering that user's whole click
		// string. `LinkMovementMethod` is required for the spans to receive taps.
		for(int i = 0; i < item.getUserList().size(); i ++){
			UserNameClickableSpan cSpan = new UserNameClickableSpan(mActivity, item.getUserList().get(i));

			String clickStr = cSpan.getClickStr();
			SpannableString ss = new SpannableString(clickStr);
			ss.setSpan(cSpan, 0, clickStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			textView.append(ss);
		}

		textView.append(" ");
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private boolean getExpandedFlag(int reply_id){
		// A missing key is first stored as false, so unknown items read as collapsed and the
		// unboxing never sees null.
		if(!expandedFlag.containsKey(reply_id)){
			putExpandedFlag(reply_id, false);
		}
		return expandedFlag.get(reply_id);
	}

	private void putExpandedFlag(int reply_id, boolean isExpanded){
		expandedFlag.put(reply_id, isExpanded);
	}

	/**
	 * Holds a row's child views so `findViewById` runs only at inflation.
	 */
	class ViewHolder {
		TextView userName_text;
		ImageView user_head_image;
		MyTextView content_text;
		TextView shrink_text;

		MyTextView title_text;
		ImageView one_pic_image;
		View pic_include;
		TextView location_text;

		ImageView bottom_line;

		LinearLayout file_layout;
		ImageView file_logo_img;
		TextView file_name_text;
		TextView file_size_text;
		TextView time_text;
	}

	/**
	 * Click handler for one row, bound to the position and row view it was created with.
	 */
	class MyListener implements View.OnClickListener {

		private int position;
		private View convertView;

		private MyListener(int position, View convertView) {
			this.convertView = convertView;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.one_pic_image:
				// The single picture and the first grid slot both open the gallery at index 0.
				case R.id.one_row_one_image:
					onStartShowBig(0, position);
					break;
				case R.id.one_row_twe_image:
					onStartShowBig(1, position);
					break;
				case R.id.one_row_tree_image:
					onStartShowBig(2, position);
					break;
				case R.id.twe_row_one_image:
					onStartShowBig(3, position);
					break;
				case R.id.twe_row_twe_image:
					onStartShowBig(4, position);
					break;
				case R.id.twe_row_tree_image:
					onStartShowBig(5, position);
					break;
				case R.id.tree_row_one_image:
					onStartShowBig(6, position);
					break;
				case R.id.tree_row_twe_image:
					onStartShowBig(7, position);
					break;
				case R.id.tree_row_tree_image:
					onStartShowBig(8, position);
					break;
				case R.id.location_text: {
					CollaborationData data = getItem(position);
					String lon = data.getLongitude();
					String lat = data.getLatitude();
					// Coordinates are checked again at click time. Blank values do nothing, and
					// values that fail to parse skip the map.
					if(lon == null || lon.trim().length() <= 0 || lat == null || lat.trim().length() <= 0){
						return;
					}
					try{
						double longitude = Double.parseDouble(lon);
						double latitude = Double.parseDouble(lat);
						String address = data.getDetail_addr();
						Intent intent = new Intent(mActivity, MapActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.putExtra("addressName", address);
						mActivity.startActivity(intent);
					}catch(NumberFormatException e){
						// Invalid coordinates: the map is not opened
					}
					break;
				}
				case R.id.shrink_text: {
					MyTextView textView = (MyTextView) convertView.findViewById(R.id.content_text);
					TextView shrink  = (TextView) convertView.findViewById(R.id.shrink_text);
					CollaborationData data = getItem(position);
					// Uses the same key rule as `getView`, so the toggle updates the state the row
					// was bound with.
					int reply_id = (position == 0 && logic.isShowDetailInfo())?-1:data.getId();
					putExpandedFlag(reply_id, !getExpandedFlag(reply_id));

					// Restores the saved spanned text before changing the line limit.
					textView.setText(data.getContentCs());
					if(getExpandedFlag(reply_id)){
						textView.setMaxLines(Integer.MAX_VALUE);
						shrink.setText(R.string.content_retract);
					}else{
						textView.setMaxLines(5);
						shrink.setText(R.string.content_expand);
					}
					listView.setSelection(position + 1);
					break;
				}
				case R.id.file_layout: {
					CollaborationData data = getItem(position);
					// One file opens the viewer directly with its path, size and name. Several
					// files open the list dialog, and no files does nothing.
					if(data.getFileList().size() == 1){
						Intent intent = new Intent(mActivity, FileRecvCheck.class);
						FileItemData fileItem = data.getFileList().get(0);
						intent.putExtra("File_url", fileItem.getFilePath());
						intent.putExtra("File_size", fileItem.getFileSize());
						intent.putExtra("File_name", fileItem.getFileName());
						mActivity.startActivity(intent);
					}else if(data.getFileList().size() > 1){
						fileListDialog.showDialog(data.getFileList());
					}
					break;
				}
			}
		}

		/**
		 * Sends the item's full picture list and the tapped index to the gallery in a parcelable
		 * `PicData`.
		 */
		private void onStartShowBig(int index, int position){
			CollaborationData data = getItem(position);
			Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
			PicData picData = new PicData();
			picData.setImageUrls(data.getPicList());
			picData.setIndex(index);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("picData", picData);
			intent.putExtras(mBundle);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Single width shared by all rows. It stays 0 until the first callback and is used both to
	 * measure line counts and to gate content display.
	 */
	private int textWidth;

	/**
	 * Sizes a view's font once, on the first positive width, so its text fits that width. A size
	 * of 0 means the fitting has not run yet. Its own `textWidth` shadows the adapter's field.
	 */
	class TitleSizeChangeListener implements MyTextView.CalculateLineCountCallBack{

		private int textWidth;
		private float size;

		@Override
		public void onLineCountCallBack(MyTextView textView, int width) {
			if(textWidth <= 0){
				this.textWidth = width;
			}

			if(this.textWidth > 0 && size == 0f){
				TextPaint tp = textView.getPaint();
				String text = textView.getText().toString();
				size = changeTextSize(tp, text);
			}
		}

		// Shrinks the paint's text size by 1 until the text fits within textWidth
		private float changeTextSize(TextPaint tp, String text){
			// Changes the view's paint in place. For example, at width 300, text measuring 320 at
			// size 20 is retried at 19, 18 and so on, until its bounds are 300 or less. Each step
			// adds one recursion level.
			Rect rect = new Rect();
			tp.getTextBounds(text, 0, text.length(), rect);
			int len = rect.right - rect.left;
			float changeTextSize;
			if(len > textWidth){
				tp.setTextSize(tp.getTextSize() - 1);
				changeTextSize = changeTextSize(tp, text);
			}else{
				changeTextSize = tp.getTextSize();
			}
			return changeTextSize;
		}
	}

}
