/*
 * Binds each customer progress entry, looked up by position through the logic's data manager, into
 * a reusable list row. A row shows the submitter's head image and name, a label, text or audio,
 * location, time, pictures and inline replies. Long text starts collapsed to five lines, which
 * needs the content view's width; the first width callback stores it and rebinds every row, so
 * text is measured only after that. Expanded state and measured line counts are kept per progress
 * id, not per row, so they survive view recycling. Clicks go through a per-row listener that calls
 * back into the logic or starts other activities.
 */
package com.quadalix.cn.customer.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.bus.info.BusInfoActivity;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.news.AudioMedia;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.view.MyTextView;
import com.quadalix.view.PullRefreshListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.PictureLogic;

/**
 * Gets the text width from MyTextView through the line count callback, because wrapped line counts
 * cannot be measured before the text view has been laid out.
 */
class InfoProgressAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack{

	private CustomerInfoActivity mActivity;
	private InfoProgressLogic logic;
	private PullRefreshListView mListView;
	private TeamToast mToast;
	private TeamApplication mApp;
	private DateLogic mDateLogic;

	/**
	 * Top offset given to setSelectionFromTop when a row's text is expanded or collapsed; it is
	 * the dip2px result for 45 plus one.
	 */
	private final int scrollTop;
	/**
	 * Zero until the first width callback; while it is not positive, onShowContent leaves the text
	 * unmeasured and the toggle hidden.
	 */
	private int textWidth;
	/**
	 * Expanded state keyed by progress id; a missing key reads as collapsed.
	 */
	private LinkedHashMap<Integer, Boolean> expandedFlag;

	public InfoProgressAdapter(CustomerInfoActivity activity,InfoProgressLogic logic,PullRefreshListView mListView) {
		this.mActivity = activity;
		this.logic = logic;
		this.mListView = mListView;

		mApp = (TeamApplication) activity.getApplication();
		mDateLogic = new DateLogic(mApp);
		expandedFlag = new LinkedHashMap<Integer,Boolean>();
		PictureLogic pictureLogic = new PictureLogic();
		scrollTop = pictureLogic.dip2px(mApp, 45) + 1;
		mToast = TeamToast.getToast(activity);
	}


	@Override
	public void onLineCountCallBack(MyTextView textview, int Width) {
		// Only the first callback is taken. The later rows report the same view width, so one
		// value serves all rows, and notifying once avoids a rebind loop.
		if(textWidth <= 0){
			this.textWidth = Width;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return logic.getDataManager().getShowRroIdListSize();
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
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;

		// Builds the row and its holder only when there is no recycled view. Every view is looked
		// up once and kept in the tag, and the adapter is registered for the width callback here.
		if(view == null){
			holder = new ViewHolder();
			view = View.inflate(mActivity,R.layout.custom_info_fragment_list_item_dynamic, null);
			
			holder.user_head_image = (ImageView) view.findViewById(R.id.user_head_image);
			holder.dynamic_name_text = (TextView) view.findViewById(R.id.dynamic_name_text);
			holder.dynamic_lebel_text = (TextView) view.findViewById(R.id.dynamic_lebel_text);
			holder.dynamic_content_text = (MyTextView) view.findViewById(R.id.dynamic_content_text);
			holder.dynamic_content_shrink = (TextView) view.findViewById(R.id.dynamic_content_shrink);
			holder.audio_layout = (LinearLayout) view.findViewById(R.id.audio_layout);
			holder.audio_image = (ImageView) view.findViewById(R.id.audio_image);
			holder.audio_time_text = (TextView) view.findViewById(R.id.audio_time_text);
			holder.dynamic_location_text = (TextView) view.findViewById(R.id.dynamic_location_text);
			holder.dynamic_time_text = (TextView) view.findViewById(R.id.dynamic_time_text);
			
			holder.handle_image = (ImageView) view.findViewById(R.id.handle_image);
			holder.reply_layout = (LinearLayout) view.findViewById(R.id.reply_layout);
			
			holder.dynamic_from_layout = (LinearLayout) view.findViewById(R.id.dynamic_from_layout);
			holder.dynamic_from_text = (TextView) view.findViewById(R.id.dynamic_from_text);
			
			holder.one_pic_image = (ImageView) view.findViewById(R.id.one_pic_image);
			holder.item_data_layout = (LinearLayout) view.findViewById(R.id.item_data_layout);
			
			holder.pic_include = view.findViewById(R.id.pic_include);
			
			holder.dynamic_content_text.setCalculateLineCountCallBack(this);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}

		// A new listener on each bind holds this position and row, replacing the one left on a
		// recycled view.
		ItemListener listener = new ItemListener(position, view);

		int proId = logic.getDataManager().getShowProId(position);

		CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
		
		int userId = proData.getProSubmitterId();

		StaffItem submitterItem = mApp.getDepartData().getStaffMap(userId);
		
		// Head image falls back from the staff directory URL to the one stored with the entry;
		// Glide shows the default head if the result is null.
		String userHeadUrl = submitterItem.getUserUrl();
		
		if(userHeadUrl == null || userHeadUrl.trim().length() == 0){
			userHeadUrl = proData.getProSubmitterHead();
		}
		
		displayImage(holder.user_head_image, userHeadUrl);

		String userName = submitterItem.getUserName();
		
		// Name fallback chain is staff directory name, then the entry's submitter name, then the
		// raw id. For example, user 37 with both names blank is shown as "37".
		if(userName == null || userName.trim().length() == 0){
			String proName =  proData.getProSubmitterName();
			if(proName == null || proName.trim().length() == 0){
				userName = userId + "";
			}else {
				userName = proName;
			}
		}
		
		holder.dynamic_name_text.setText(userName);
		
		
		String lebel = proData.getProLebel();
		String businessName = proData.getProBusinessName();
		
		boolean isNoBus = false;
		
		// A blank business name hides the source link and picks the customer default label instead
		// of the business one when no label is set.
		if(businessName == null || businessName.trim().length() == 0){
			isNoBus = true;
		}
		
		if(TextUtils.isEmpty(lebel)){
			if(!isNoBus){
				holder.dynamic_lebel_text.setText(R.string.progress_lebel_default_business);
			}else {
				holder.dynamic_lebel_text.setText(R.string.progress_lebel_default_customer);
			}
		}else {
			holder.dynamic_lebel_text.setText(proData.getProLebel());
		}
		
		if(isNoBus){
			holder.dynamic_from_layout.setVisibility(View.GONE);
		}else {
			holder.dynamic_from_layout.setVisibility(View.VISIBLE);
			holder.dynamic_from_text.setText(businessName);
		}
		
		// Message type 1 is audio. It hides the text and toggle and shows the audio bar instead.
		if(proData.getProMsgType() == 1){
			holder.audio_layout.setVisibility(View.VISIBLE);
			holder.dynamic_content_text.setVisibility(View.GONE);
			holder.dynamic_content_shrink.setVisibility(View.GONE);
			
			String audioUrl = proData.getProAudioPath();
			// Tags the audio image with the URL and this position string, the same position string
			// ItemListener passes to startPlayAduio.
			holder.audio_image.setTag(AudioMedia.getListTag(audioUrl,position+""));
			int time = proData.getProAudioTimeLen();
			// Duration shows only for a non-empty URL and at least one second. Otherwise the text
			// is cleared so a recycled row does not show an old duration.
			if(!TextUtils.isEmpty(audioUrl) && time >= 1){
				holder.audio_time_text.setText(mActivity.getString(R.string.locsign_audio_time, time));
			}else {
				holder.audio_time_text.setText("");
			}
		}else {
			holder.audio_layout.setVisibility(View.GONE);
			holder.dynamic_content_text.setVisibility(View.VISIBLE);
			holder.dynamic_content_shrink.setVisibility(View.VISIBLE);
			onShowContent(holder.dynamic_content_text,holder.dynamic_content_shrink,proData);
		}
		
		String proLocation = proData.getProLocationStr();
		
		if(proLocation != null && proLocation.trim().length() != 0){
			holder.dynamic_location_text.setVisibility(View.VISIBLE);
			holder.dynamic_location_text.setText(proLocation);
		}else {
			holder.dynamic_location_text.setVisibility(View.GONE);
		}
		
		// Create time is in seconds. Multiplying by 1000L makes the product a long, so large
		// timestamps do not overflow int.
		holder.dynamic_time_text.setText(mDateLogic.getDate(proData.getProCreateTime()*1000L, "HH:mm"));
		
		onShowReply(view,holder.reply_layout, proId);
		
		onShowPic(holder.one_pic_image,holder.pic_include, proData, listener);
		holder.handle_image.setOnClickListener(listener);
		holder.audio_layout.setOnClickListener(listener);
		holder.dynamic_location_text.setOnClickListener(listener);
		holder.dynamic_content_shrink.setOnClickListener(listener);
		holder.dynamic_from_layout.setOnClickListener(listener);
		holder.item_data_layout.setOnClickListener(listener);
		
		return view;
	}
	
	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		
		private TextView dynamic_name_text,dynamic_lebel_text,dynamic_location_text,dynamic_time_text,
		dynamic_content_shrink,dynamic_from_text,audio_time_text;
		
		private ImageView user_head_image,handle_image,one_pic_image,audio_image;
		
		private MyTextView dynamic_content_text;
		
		private LinearLayout reply_layout,dynamic_from_layout,item_data_layout,audio_layout;
		
		private View pic_include;
	}

	// Line counting needs the text width, which is only known after the first layout callback
	private void onShowContent(MyTextView textview,TextView shrinkText,CustomerProgressData proData){
		if(textWidth > 0){

			String str = proData.getProContent();
			int lineCount = proData.getProContentLineCount();
			
			// A stored line count of zero or less means the text was not measured yet. It is
			// measured once at the known width and stored on the entry. Empty content stays at
			// zero and gets no toggle.
			if(str != null && str.trim().length() > 0 && lineCount <= 0){
				Layout layout = textview.createWorkingLayout(str, textWidth);
				lineCount = layout.getLineCount();
				proData.setProContentLineCount(lineCount);
			}
			// More than five lines enables the toggle. For example, an 8-line text shows 5 lines
			// with the expand label, or all 8 with the retract label once its flag is set.
			if(lineCount > 5){
				shrinkText.setVisibility(View.VISIBLE);
				if(getExpandedFlag(proData.getProId())){
					textview.setMaxLines(lineCount);
					shrinkText.setText(R.string.content_retract);
				}else {
					textview.setMaxLines(5);
					shrinkText.setText(R.string.content_expand);
				}
			}else {
				shrinkText.setVisibility(View.GONE);
			}
			textview.setText(str);
		}else {
			shrinkText.setVisibility(View.GONE);
		}
	}
	/**
	 * Reading an unknown id stores false first, so the unboxing in get never meets null.
	 */
	private boolean getExpandedFlag(int reportId){
		if(!expandedFlag.containsKey(reportId)){
			putExpandedFlag(reportId, false);
		}
		return expandedFlag.get(reportId);
	}
	private void putExpandedFlag(int reportId, boolean isExpanded){
		expandedFlag.put(reportId, isExpanded);
	}

	private void onShowPic(ImageView one_pic_image,View pic_include,CustomerProgressData proData,ItemListener listener){

		// Two or more pictures use the nine-cell grid, and exactly one uses the single scaled
		// image view.
		if(proData.getProImgUrlsSize() > 1){
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);

			int[] imageIds = {R.id.one_row_one_image,R.id.one_row_twe_image,R.id.one_row_tree_image,R.id.twe_row_one_image,R.id.twe_row_twe_image,R.id.twe_row_tree_image,
					R.id.tree_row_one_image,R.id.tree_row_twe_image,R.id.tree_row_tree_image};

			// Cells past the picture count are hidden. With 4 URLs, cells 0 to 3 show thumbnails
			// and cells 4 to 8 are gone. Every cell gets the listener, which maps it to its
			// gallery index.
			for(int i = 0; i < imageIds.length; i++){
				ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
				image.setOnClickListener(listener);
				if(i < proData.getProImgUrlsSize()){
					image.setVisibility(View.VISIBLE);
					displayPicImage(image,proData.getProImgUrlsItem(i).getSmall_pic_url());
				}else {
					image.setVisibility(View.GONE);
				}
			}
		}else if(proData.getProImgUrlsSize() > 0){
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(listener);
			displayOneImage(one_pic_image,proData.getProImgUrlsItem(0).getSmall_pic_url());
		}else {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}

	private void onShowReply(View convertView,LinearLayout reply_layout,int proId){
		// Recycled rows still hold the previous entry's reply views, so they are cleared before
		// rebuilding.
		reply_layout.removeAllViews();
		View view = null;
		ArrayList<Integer> replyList = new ArrayList<Integer>();
		replyList.addAll(logic.getDataManager().getReplyList(proId));

		if(replyList.size() > 0){
			reply_layout.setVisibility(View.VISIBLE);
			
			// One current time is read per row, so every reply's relative time string uses the
			// same reference.
			int cTime = mApp.getCurrSystermTime();
			for (int i = 0; i < replyList.size(); i++) {

				view = View.inflate(mActivity, R.layout.include_reply_layout, null);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.reply_item);
				TextView nameTv = (TextView) view.findViewById(R.id.reply_name);
				TextView timeTv = (TextView) view.findViewById(R.id.reply_time);
				TextView textTv = (TextView) view.findViewById(R.id.reply_text);
				
				int replyId = replyList.get(i);

				ReportReplyItem mItem = logic.getDataManager().getReplyItem(replyId);

				CharSequence nameCS = mItem.getReplyNameCS();
				
				// Formatted name and content are built once and cached on the reply item, so later
				// binds reuse them. The time string is computed again on each bind when the item
				// holds none.
				if(nameCS == null){
					nameCS = SendReplyLogic.getReplyShowName(mApp, mItem);
					mItem.setReplyNameCS(nameCS);
				}
				
				nameTv.setText(nameCS);

				String timeStr = mItem.getReplyTimeStr();

				if(TextUtils.isEmpty(timeStr)){
					timeStr = ReportDateLogic.getReplyTimeStr(mActivity, mDateLogic, mItem, cTime);
				}
				timeTv.setText(timeStr);
				
				CharSequence contentCS = mItem.getReplyContentCS();
				
				if(contentCS == null){
					contentCS = SendReplyLogic.getReplyShowContent(mApp, mItem.getReplyContent());
					mItem.setReplyContentCS(contentCS);
				}
				
				textTv.setText(contentCS);

				// Only replies from other users are clickable. They open the reply input in mode
				// 2, addressed to that replier.
				if(mItem.getReplyerId() != mApp.getUserInfo().getUserId()){
					layout.setOnClickListener(new ReplyItemListener(proId, convertView,mItem.getReplyerId(),mItem.getReplyerName()));
				}
				reply_layout.addView(view);
			}
		}else {
			reply_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Grid thumbnail: a null URL or a failed load shows the default picture, and the source is
	 * cached on disk.
	 */
	private void displayPicImage(ImageView pic_image,String url) {
		Glide.with(mActivity)
		.load(url)
		.fallback(R.drawable.pic_down_default)
		.error(R.drawable.pic_down_default)
		.crossFade()
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(pic_image);
	}
	
	/**
	 * Single picture is loaded as a bitmap so the view can be sized to the image's aspect ratio.
	 */
	private void displayOneImage(final ImageView pic_image,String url) {
		Glide.with(mActivity)
		.load(url)
		.asBitmap()
		.fallback(R.drawable.pic_down_default)
		.error(R.drawable.pic_down_default)
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(new BitmapImageViewTarget(pic_image) {

			@Override
			public void onResourceReady(Bitmap bitmap,
					GlideAnimation<? super Bitmap> arg1) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// Scales the bitmap to fit a 400 by 400 box using the smaller ratio. For example,
				// 800x600 gives s = 0.5, so the view is 400x300. 200x100 gives s = 2, so it is
				// enlarged to 400x200. The cast requires the view's parent to be a LinearLayout.
				float f = 400;
				float s_w = f / width;
				float s_h = f / height;
				float s = Math.min(s_w, s_h);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
				p.width = (int) (width * s);
				p.height = (int) (height * s);
				pic_image.setLayoutParams(p);
				pic_image.setImageBitmap(bitmap);
			}
		});
	}
	
	/**
	 * Head image with 4-unit rounded corners; the default head is used while loading, for a null
	 * URL and on failure.
	 */
	private void displayImage(ImageView pic_image, String url) {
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
	 * Opens the full gallery with all of the entry's image URLs, starting at the tapped index,
	 * packed as a Parcelable under "picData".
	 */
	private void onStartShowBig(int index,int proId){
		
		CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
		
		Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
		PicData data = new PicData();
		data.setImageUrls(proData.getProImgUrls());
		data.setIndex(index);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", data);
		intent.putExtras(mBundle);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Click handler for one reply line. It passes the progress id, the row and the replier so the
	 * logic can answer that reply.
	 */
	class ReplyItemListener implements View.OnClickListener {

		private int reportId, receiverId;
		private String receiverName;
		private View convertView;

		private ReplyItemListener(int reportId, View convertView,int receiverId,String revercerName) {
			this.reportId = reportId;
			this.convertView = convertView;
			this.receiverId = receiverId;
			this.receiverName = revercerName;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_item:
				logic.onShowReply(2, reportId, convertView,receiverId,receiverName);
				break;
			default:
				break;
			}
		}
	}

	class ItemListener implements View.OnClickListener {

		private View convertView;
		private int position;
		private int proId;

		/**
		 * The progress id is resolved once when the listener is built, so clicks act on the entry
		 * bound at that time.
		 */
		public ItemListener(int position,View convertView) {
			this.convertView = convertView;
			this.position = position;
			proId = logic.getDataManager().getShowProId(position);
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.handle_image:
				CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
				// Handle button opens the reply input in mode 1, addressed to the entry's
				// submitter.
				logic.onShowReply(1,proId,convertView,proData.getProSubmitterId(),proData.getProSubmitterName());
				break;
				
			case R.id.audio_layout:
				CustomerProgressData proData2 = logic.getDataManager().getCustomerProgressData(proId);
				if(proData2.getProMsgType() == 1){
					logic.startPlayAduio(proData2.getProAudioPath(),position+"");
				}
				break;
				
			// Toggles the flag and updates this row in place without a rebind. The expanded state
			// uses an unlimited line count here, while getView uses the measured count.
			case R.id.dynamic_content_shrink:
				
				logic.onSwitchToFollow();
				
				MyTextView content = (MyTextView) convertView.findViewById(R.id.dynamic_content_text);
				TextView shrink = (TextView) convertView.findViewById(R.id.dynamic_content_shrink);
				
				CustomerProgressData proData3 = logic.getDataManager().getCustomerProgressData(proId);
				putExpandedFlag(proId,!getExpandedFlag(proId));
				

				content.setText(proData3.getProContent());
				
				if(getExpandedFlag(proId)){
					content.setMaxLines(Integer.MAX_VALUE);
					shrink.setText(R.string.content_retract);
				}else {
					content.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}
				// Scrolls the list to the adapter position plus 2 at the scrollTop offset, keeping
				// the toggled row in view.
				mListView.setSelectionFromTop(position + 2, scrollTop);
				break;
				
			case R.id.dynamic_location_text:
				CustomerProgressData proData4 = logic.getDataManager().getCustomerProgressData(proId);
				
				String longitudeStr = proData4.getProLongitude(); 
				String latitudeStr = proData4.getProLatitude();
				
				// Both coordinates must be non-empty and parse as doubles. A parse failure is
				// caught, so no map opens.
				if(!TextUtils.isEmpty(longitudeStr) && !TextUtils.isEmpty(latitudeStr)){
					try {
						double longitude = Double.parseDouble(longitudeStr);
						double latitude = Double.parseDouble(latitudeStr);
						String address = proData4.getProLocationStr();
						Intent intent = new Intent(mActivity, MapActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude",longitude);
						intent.putExtra("addressName", address);
						mActivity.startActivity(intent);
					} catch (NumberFormatException e) {
					}
				}
				
				break;
				
			case R.id.dynamic_from_layout:
				CustomerProgressData proData5 = logic.getDataManager().getCustomerProgressData(proId);
				// Opens the business only if the customer's business list still holds its id.
				// Otherwise a toast reports the business as deleted.
				if(mApp.getCustomerData().getCustomerMap(proData5.getCustomerId()).containsBusinessList(proData5.getProBusinessId())){
					mActivity.setResult(10052);
					Intent intent = new Intent(mActivity, BusInfoActivity.class);
					intent.putExtra("business_id", proData5.getProBusinessId());
					intent.putExtra("customer_id", proData5.getCustomerId());
					mActivity.startActivityForResult(intent, 10050);
				}else {
					mToast.showToast(R.string.business_delete_prompt);
				}
				break;

			// The single picture and the first grid cell both open the gallery at index 0. Each
			// later cell maps to its row-major index, up to 8.
			case R.id.one_pic_image:
			case R.id.one_row_one_image:
				onStartShowBig(0,proId);
				break;
				
			case R.id.one_row_twe_image:
				onStartShowBig(1,proId);
				break;
				
			case R.id.one_row_tree_image:
				onStartShowBig(2,proId);
				break;
				
			case R.id.twe_row_one_image:
				onStartShowBig(3,proId);
				break;
				
			case R.id.twe_row_twe_image:
				onStartShowBig(4,proId);
				break;
				
			case R.id.twe_row_tree_image:
				onStartShowBig(5,proId);
				break;
				
			case R.id.tree_row_one_image:
				onStartShowBig(6,proId);
				break;
				
			case R.id.tree_row_twe_image:
				onStartShowBig(7,proId);
				break;
				
			case R.id.tree_row_tree_image:
				onStartShowBig(8,proId);
				break;
				
			default:
				break;
			}

		}
	}
}
