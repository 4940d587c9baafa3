/*
 * Binds customer progress entries into a pull-refresh list. Each row shows the submitter, a label,
 * an optional business source, text or an audio clip, location, time, replies and up to nine
 * thumbnails. Rows come from the logic's data manager as progress ids, and getView resolves each
 * id to its record. Each bind attaches a fresh ItemListener that handles audio playback, expand
 * and collapse, the map and the gallery. Text content is laid out only after a MyTextView reports
 * its width, which rebinds every row. The host activity forwards window focus and destroy calls so
 * AudioMedia can follow them.
 */
package com.quadalix.cn.customer.pool.ctminfo;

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
import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.view.MyTextView;
import com.quadalix.view.PullRefreshListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.PictureLogic;

/**
 * Also receives the width callback from MyTextView and the download callbacks from
 * LocSignDownFileLoader, so both measuring and audio playback report back here.
 */
class InfoProgressAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack, LocSignDownFileLoader.DownLoadCallBack{

	private DateLogic mDateLogic;
	private TeamApplication mApp;
	private PoolCtmInfoActivity mActivity;
	private TeamToast mToast;
	private AudioMedia mAudioMedia;
	
	private InfoProgressLogic logic;
	/**
	 * Remembers whether each progress id is expanded, so the state survives view recycling. Ids
	 * with no entry count as collapsed.
	 */
	private LinkedHashMap<Integer, Boolean> expandedFlag;
	/**
	 * Stays 0 until onLineCountCallBack stores a width. While it is 0, onShowContent skips text
	 * layout.
	 */
	private int textWidth;
	/**
	 * Pixel offset used when the list is repositioned after an expand or collapse click.
	 */
	private final int scrollTop;
	private PullRefreshListView mListView;
	
	public InfoProgressAdapter(PoolCtmInfoActivity activity,InfoProgressLogic logic, PullRefreshListView ListView) {
		this.mActivity = activity;
		this.logic = logic;
		this.mListView = ListView;
		
		mApp = (TeamApplication) activity.getApplication();
		mDateLogic = new DateLogic(mApp);
		expandedFlag = new LinkedHashMap<Integer, Boolean>();
		PictureLogic pictureLogic = new PictureLogic();
		// If dip2px turns 45 into 90 pixels, scrollTop becomes 91.
		scrollTop = pictureLogic.dip2px(mApp, 45) + 1;
		mToast = TeamToast.getToast(activity);
		mAudioMedia = new AudioMedia(activity, mListView, null, null);
	}
	
	/**
	 * Plays from the local file when it is already there. Otherwise it starts a download tagged
	 * with the row index, and downLoadComplete plays it under that same tag. The tag uses the same
	 * string form as the position passed to AudioMedia.getListTag in getView.
	 */
	private void startPlayer(String url, int index){
		
		if(!LocSignDownFileLoader.getInstance().isFileExits(url)){
			
			LocSignDownFileLoader.getInstance().execute(url, this, index + "");
		}else{
			
			mAudioMedia.startPlayer(url, index + "");
		}
	}
	
	public void stopPlayAduio(){
		
		mAudioMedia.stopPlayer();
	}
	
	@Override
	public void downLoadComplete(String tag, String url) {
		// Playback starts only for a tagged download whose URL is not blank.
		if(tag != null && !TextUtils.isEmpty(url.trim())){
			
			mAudioMedia.startPlayer(url, tag);
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		
		mAudioMedia.onWindowFocusChanged(hasFocus);
	}
	
	public void onDestroy(){
		
		mAudioMedia.onDestroy();
	}

	@Override
	public void downLoadFailed(String url) {
		// A failed download only shows a toast, and nothing is played.
		mToast.showToast(R.string.download_failed);
	}
	
	@Override
	public void onLineCountCallBack(MyTextView textView, int Width) {
		// Keeps only the first width reported. The refresh rebinds every row so onShowContent can
		// now measure line counts.
		if(textWidth <= 0){
			
			textWidth = Width;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return logic.getDataManager().getShowRroIdListSize();
	}

	@Override
	public Integer getItem(int position) {
		return logic.getDataManager().getShowProId(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no per-row ids.
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and then reused through the tag.
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.custom_info_fragment_list_item_dynamic, null);
			holder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
			holder.dynamic_name_text = (TextView) convertView.findViewById(R.id.dynamic_name_text);
			holder.dynamic_lebel_text = (TextView) convertView.findViewById(R.id.dynamic_lebel_text);
			holder.dynamic_content_text = (MyTextView) convertView.findViewById(R.id.dynamic_content_text);
			holder.dynamic_content_shrink = (TextView) convertView.findViewById(R.id.dynamic_content_shrink);
			holder.dynamic_location_text = (TextView) convertView.findViewById(R.id.dynamic_location_text);
			holder.dynamic_time_text = (TextView) convertView.findViewById(R.id.dynamic_time_text);
			holder.handle_image = (ImageView) convertView.findViewById(R.id.handle_image);
			holder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
			holder.dynamic_from_layout = (LinearLayout) convertView.findViewById(R.id.dynamic_from_layout);
			holder.dynamic_from_text = (TextView) convertView.findViewById(R.id.dynamic_from_text);
			holder.one_pic_image = (ImageView) convertView.findViewById(R.id.one_pic_image);
			holder.pic_include = convertView.findViewById(R.id.pic_include);
			holder.audio_layout = (LinearLayout) convertView.findViewById(R.id.audio_layout);
			holder.audio_image = (ImageView) convertView.findViewById(R.id.audio_image);
			holder.audio_time_text = (TextView) convertView.findViewById(R.id.audio_time_text);
			holder.handle_image.setVisibility(View.INVISIBLE);
			// Registers for the width callback that unlocks content layout.
			holder.dynamic_content_text.setCalculateLineCountCallBack(this);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
	
		// A new listener is made on each bind because a recycled view may now show a different
		// position and record.
		ItemListener listener = new ItemListener(position, convertView);
		int proId = getItem(position);
		CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
		int userId = proData.getProSubmitterId();
		StaffItem submitterItem = mApp.getDepartData().getStaffMap(userId);
		String userHeadUrl = submitterItem.getUserUrl();
		
		// The avatar URL comes from the staff directory first and falls back to the one stored on
		// the progress record.
		if(TextUtils.isEmpty(userHeadUrl.trim())){
			
			userHeadUrl = proData.getProSubmitterHead();
		}
		displayImage(holder.user_head_image, userHeadUrl);
		
		String userName = submitterItem.getUserName();
		// The name is tried in order: staff directory, then the record, then the numeric id. For
		// user 1024 with both names blank, the row shows "1024".
		if(TextUtils.isEmpty(userName.trim())){
			
			userName = proData.getProSubmitterName();
			if(TextUtils.isEmpty(userName)||userName.trim().length() == 0){
				
				userName = userId + "";
			}
		}
		holder.dynamic_name_text.setText(userName);
		String lebel = proData.getProLebel();
		String businessName=proData.getProBusinessName();
		
		// With no explicit label, the default text depends on whether the record names a business.
		if(TextUtils.isEmpty(lebel)){
			
			if(!TextUtils.isEmpty(businessName.trim())){
				holder.dynamic_lebel_text.setText(R.string.progress_lebel_default_business);
			}else{
				holder.dynamic_lebel_text.setText(R.string.progress_lebel_default_customer);
			}
		}else{
			
			holder.dynamic_lebel_text.setText(proData.getProLebel());
		}
		
		if(TextUtils.isEmpty((businessName.trim()))) {
			
			holder.dynamic_from_layout.setVisibility(View.GONE);
		} else {
			
			holder.dynamic_from_layout.setVisibility(View.VISIBLE);
			holder.dynamic_from_text.setText(businessName);
		}
		
		// Message type 1 is shown as an audio row. The text views are hidden and the audio icon is
		// tagged so AudioMedia can find it by URL and position.
		if(proData.getProMsgType() == 1){
			
			holder.audio_layout.setVisibility(View.VISIBLE);
			holder.dynamic_content_text.setVisibility(View.GONE);
			holder.dynamic_content_shrink.setVisibility(View.GONE);
			String audioUrl = proData.getProAudioPath();
			holder.audio_image.setTag(AudioMedia.getListTag(audioUrl, position + ""));
			int time = proData.getProAudioTimeLen();
			// The duration stays blank when there is no URL or the length is under 1.
			if(TextUtils.isEmpty(audioUrl) || time < 1){
				
				holder.audio_time_text.setText("");
			}else{
				holder.audio_time_text.setText(mActivity.getString(R.string.locsign_audio_time, time));
			}
		}else{
			
			holder.audio_layout.setVisibility(View.GONE);
			holder.dynamic_content_text.setVisibility(View.VISIBLE);
			holder.dynamic_content_shrink.setVisibility(View.VISIBLE);
			onShowContent(holder.dynamic_content_text, holder.dynamic_content_shrink, proData);
		}
		
		String proLocation = proData.getProLocationStr();
		if (TextUtils.isEmpty(proLocation.trim())) {

			holder.dynamic_location_text.setVisibility(View.GONE);
		} else {

			holder.dynamic_location_text.setVisibility(View.VISIBLE);
			holder.dynamic_location_text.setText(proLocation);
		}
		// The create time is in seconds. Multiplying by the long 1000L avoids int overflow, since
		// 1,700,000,000 × 1000 would overflow an int. Only the hour and minute are shown.
		holder.dynamic_time_text.setText(mDateLogic.getDate(proData.getProCreateTime() * 1000L, "HH:mm"));
		// Replies are rebuilt from scratch on every bind.
		onShowReply(position, convertView, holder.reply_layout, proId);
		
		onShowPic(holder.one_pic_image, holder.pic_include, proData, listener);
		
		holder.dynamic_location_text.setOnClickListener(listener);
		holder.dynamic_content_shrink.setOnClickListener(listener);
		holder.audio_layout.setOnClickListener(listener);
		return convertView;
	}
	
	/**
	 * Line counts are measured once with the known width and cached on the record, where a value
	 * of 0 or less means not yet measured. Content over 5 lines gets a toggle. For example, an
	 * 8-line text that is collapsed shows 5 lines and the expand label. Until the width is known,
	 * no text is set and the toggle stays hidden.
	 */
	private void onShowContent(MyTextView content, TextView shrink, CustomerProgressData proData){
		
		if(textWidth > 0){
			
			String str = proData.getProContent();
			int lineCount = proData.getProContentLineCount();
			if(!TextUtils.isEmpty(str.trim()) && lineCount <= 0){
				
				Layout layout = content.createWorkingLayout(str, textWidth);
				lineCount = layout.getLineCount();
				proData.setProContentLineCount(lineCount);
			}
			
			if(lineCount > 5){
				
				shrink.setVisibility(View.VISIBLE);
				if(getExpandedFlag(proData.getProId())){
					
					content.setMaxLines(Integer.MAX_VALUE);
					shrink.setText(R.string.content_retract);
				}else{
					content.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}
			}else{
				
				shrink.setVisibility(View.GONE);
			}
			content.setText(str);
		}else{
			
			shrink.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stores false on the first lookup, so the unboxing get below never meets a missing key.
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

	/**
	 * Two or more images use the nine-slot grid, where slot i is shown only if i is below the
	 * image count. Exactly one image uses the single view, and zero images hide both. All nine
	 * slots get the listener even when hidden, and images past the ninth are not shown.
	 */
	private void onShowPic(ImageView one_pic_image, View pic_include, CustomerProgressData proData, ItemListener listener) {

		if (proData.getProImgUrlsSize() > 1) {

			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);

			// The order of these ids is the gallery index 0 to 8 that ItemListener uses for each
			// cell.
			int[] imageIds = { R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image,
					R.id.twe_row_one_image, R.id.twe_row_twe_image, R.id.twe_row_tree_image, R.id.tree_row_one_image,
					R.id.tree_row_twe_image, R.id.tree_row_tree_image };

			for (int i = 0; i < imageIds.length; i++) {

				ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
				image.setOnClickListener(listener);
				if (i < proData.getProImgUrlsSize()) {

					image.setVisibility(View.VISIBLE);
					displayPicImage(image, proData.getProImgUrlsItem(i).getSmall_pic_url());
				} else {

					image.setVisibility(View.GONE);
				}
			}
		} else if (proData.getProImgUrlsSize() > 0) {

			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(listener);
			displayOneImage(one_pic_image, proData.getProImgUrlsItem(0).getSmall_pic_url());
		} else {

			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates one reply row per reply id after clearing old rows. The id list is copied before
	 * looping. Name and content CharSequences are built once and cached on the reply item. The
	 * time string is not stored back, so it is worked out again against the current time on each
	 * bind.
	 */
	private void onShowReply(int index, View convertView, LinearLayout reply_layout, int proId) {

		reply_layout.removeAllViews();
		ArrayList<Integer> replyList = new ArrayList<Integer>();
		replyList.addAll(logic.getDataManager().getReplyList(proId));
		if (replyList.size() > 0) {

			reply_layout.setVisibility(View.VISIBLE);
			// Read once so every reply in this row is timed against the same moment.
			int cTime = mApp.getCurrSystermTime();
			for (int i = 0; i < replyList.size(); i++){

				View view = View.inflate(mActivity, R.layout.include_reply_layout, null);
				TextView nameTv = (TextView) view.findViewById(R.id.reply_name);
				TextView timeTv = (TextView) view.findViewById(R.id.reply_time);
				TextView textTv = (TextView) view.findViewById(R.id.reply_text);

				int replyId = replyList.get(i);
				ReportReplyItem mItem = logic.getDataManager().getReplyItem(replyId);

				CharSequence nameCS = mItem.getReplyNameCS();
				if (nameCS == null) {

					nameCS = SendReplyLogic.getReplyShowName(mApp, mItem);
					mItem.setReplyNameCS(nameCS);
				}
				nameTv.setText(nameCS);

				String timeStr = mItem.getReplyTimeStr();
				if (TextUtils.isEmpty(timeStr)) {

					timeStr = ReportDateLogic.getReplyTimeStr(mActivity, mDateLogic, mItem, cTime);
				}
				timeTv.setText(timeStr);

				CharSequence contentCS = mItem.getReplyContentCS();
				if (contentCS == null) {

					contentCS = SendReplyLogic.getReplyShowContent(mApp, mItem.getReplyContent());
					mItem.setReplyContentCS(contentCS);
				}
				textTv.setText(contentCS);
				reply_layout.addView(view);
			}
		} else {

			reply_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Grid thumbnails show the default picture when the URL is null or loading fails, and they
	 * cross-fade in.
	 */
	private void displayPicImage(ImageView pic_image, String url){
		
		Glide.with(mActivity).load(url).
				fallback(R.drawable.pic_down_default).error(R.drawable.pic_down_default).
				crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
	}
	
	/**
	 * Requests the bitmap at its original size by overriding getSize, then resizes the view to fit
	 * the box. The cast of the layout params requires a LinearLayout parent.
	 */
	private void displayOneImage(final ImageView pic_image, String url){
		
		Glide.with(mActivity).load(url).
		asBitmap().
		fallback(R.drawable.pic_down_default).
		error(R.drawable.pic_down_default).
		diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(pic_image) {

			@Override
			public void getSize(SizeReadyCallback cb) {
				cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			}

			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> arg1) {
		
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
		
				// scale to fit within a 400x400 box, keeping the aspect ratio
				float s_w = 400f / width;
				float s_h = 400f / height;
				// For a 1200x800 image, s_w is 0.333 and s_h is 0.5, so s is 0.333 and the view
				// becomes 400x266. A 200x100 image gets s = 2 and is enlarged to 400x200.
				float s = Math.min(s_w, s_h);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
				params.width = (int) (width * s);
				params.height = (int) (height * s);
				pic_image.setLayoutParams(params);
				pic_image.setImageBitmap(bitmap);
			}
		});
	}
	
	/**
	 * Avatars use the default head image while loading, on a null URL and on error. They are drawn
	 * through RoundedCornersTransformation with arguments 4 and 0.
	 */
	private void displayImage(ImageView pic_image, String url){
		
		Glide.with(mActivity).load(url).
		placeholder(R.drawable.user_head_default).
		fallback(R.drawable.user_head_default).
		error(R.drawable.user_head_default).
		crossFade(). 
		bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0)).
		diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
	}
	
	/**
	 * Opens the gallery with every image URL of the record, starting at the tapped index, passed
	 * as the "picData" parcelable.
	 */
	private void onStartShowBig(int index, int proId){
		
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
	 * Holds the views of one inflated row so getView does not search them again.
	 */
	private class ViewHolder {

		private ImageView user_head_image, handle_image, one_pic_image, audio_image;;

		private TextView dynamic_name_text, dynamic_lebel_text, dynamic_content_shrink;

		private TextView dynamic_location_text, dynamic_time_text, dynamic_from_text, audio_time_text;

		private MyTextView dynamic_content_text;
		
		private LinearLayout reply_layout, dynamic_from_layout, audio_layout;
		
		private View pic_include;
	}

	/**
	 * The progress id is resolved when the listener is built, so clicks act on the record bound at
	 * that time.
	 */
	private class ItemListener implements View.OnClickListener {
		
		private int proId;
		private int position;
		private View convertView;

		public ItemListener(int position, View convertView) {
			
			this.convertView = convertView;
			this.position = position;
			proId = getItem(position);
		}

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.audio_layout:
				
				CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
				if(proData.getProMsgType() == 1){
					
					startPlayer(proData.getProAudioPath(), position);
				}
				break;
			case R.id.dynamic_content_shrink:
				
				// The views are found again from the row, and the state is applied directly rather
				// than by rebinding the list. After the flag flips, the list scrolls so position +
				// 2 sits scrollTop pixels below its top.
				MyTextView content = (MyTextView) convertView.findViewById(R.id.dynamic_content_text);
				TextView shrink = (TextView) convertView.findViewById(R.id.dynamic_content_shrink);
				proData = logic.getDataManager().getCustomerProgressData(proId);
				putExpandedFlag(proId, !getExpandedFlag(proId));
				content.setText(proData.getProContent());
				if(getExpandedFlag(proId)){
					
					content.setMaxLines(Integer.MAX_VALUE);
					shrink.setText(R.string.content_retract);
				}else{
					content.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}
				mListView.setSelectionFromTop(position + 2, scrollTop);
				break;
			case R.id.dynamic_location_text:
				
				proData = logic.getDataManager().getCustomerProgressData(proId);
				String longitudeStr = proData.getProLongitude();// 获取经度
				String latitudeStr = proData.getProLatitude(); // 获取纬度
				// Both coordinates must be non-blank. If either fails to parse, the exception is
				// swallowed and the map is not opened.
				if (!TextUtils.isEmpty(longitudeStr.trim()) && !TextUtils.isEmpty(latitudeStr.trim())) {

					try {
						double longitude = Double.parseDouble(longitudeStr);
						double latitude = Double.parseDouble(latitudeStr);
						String address = proData.getProLocationStr();

						Intent intent = new Intent(mActivity, MapActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.putExtra("addressName", address);
						
						mActivity.startActivity(intent);
					} catch (NumberFormatException e) {

					}
				}

				break;

			// The single image and the first grid cell both open the gallery at index 0. The other
			// cells follow the grid order.
			case R.id.one_row_one_image:
			case R.id.one_pic_image:
				
				onStartShowBig(0, proId);
				break;
				
			case R.id.one_row_twe_image:
				
				onStartShowBig(1, proId);
				break;
				
			case R.id.one_row_tree_image:
				
				onStartShowBig(2, proId);
				break;
				
			case R.id.twe_row_one_image:
				
				onStartShowBig(3, proId);
				break;
				
			case R.id.twe_row_twe_image:
				
				onStartShowBig(4, proId);
				break;
				
			case R.id.twe_row_tree_image:
				
				onStartShowBig(5, proId);
				break;
				
			case R.id.tree_row_one_image:
				
				onStartShowBig(6, proId);
				break;
				
			case R.id.tree_row_twe_image:
				
				onStartShowBig(7, proId);
				break;
				
			case R.id.tree_row_tree_image:
				
				onStartShowBig(8, proId);
				break;
			
			default:
				break;
			}
		}
	}
}
