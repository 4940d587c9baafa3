/*
 * Shows one customer progress entry (its submitter, text or audio, linked business, location,
 * time, pictures and replies) and lets the user reply to it. onCreate inflates the root view and
 * init wires the views, one shared MyListener, an AudioMedia player and a SendReplyLogic, then
 * asks BusProgressNewlyInfoReplyLogic to update from the server. showData and onShowReply render
 * whatever that logic object currently holds, so they need it to have data first. MyListener
 * handles clicks, the text line-count callback, reply sending and audio download results, while
 * ReplyItemListener opens the reply editor aimed at one replier.
 */
package com.quadalix.cn.customer.business.progress;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.news.AudioMedia;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.view.MyTextView;
import com.quadalix.view.ResizeRelativeLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

/**
 * Detail screen for a single progress item, keeping one expand/collapse state for its text in
 * expandedFlag.
 */
public class BusProgressNewlyInfoReply extends MyActivity {

	/**
	 * Holds the progress data and reply list read by showData and onShowReply, sends replies, and
	 * is released in onDestroy.
	 */
	private BusProgressNewlyInfoReplyLogic logic;
	private TeamApplication mApp;
	private MyListener listener;
	private ImageView user_head_image, audio_image;
	private TextView creator_name_text, dynamic_time_text, dynamic_lebel_text,
			dynamic_content_shrink, dynamic_location_text, audio_time_text,
			dynamic_from_text;
	private LinearLayout reply_layout, audio_layout, dynamic_from_layout;
	private MyTextView dynamic_content_text;

	private TeamToast mToast;
	private AudioMedia mAudioMedia;
	
	private View pic_include;
	private ImageView one_pic_image;
	
	private SendReplyLogic mSendLogic;
	private DateLogic mDateLogic;
	
	/**
	 * Starts false; the content toggle flips it, with true meaning unlimited lines and false
	 * meaning five lines.
	 */
	private boolean expandedFlag;
	
	/**
	 * Root of the inflated layout, kept because AudioMedia and SendReplyLogic are built from it
	 * and look up child views in it.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_customer_progress_newlyreply_info, null);
		setContentView(view);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// The logic object and the audio player are released before the framework teardown in
		// super.onDestroy.
		logic.onDestroy();
		mAudioMedia.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus changes are only forwarded to the audio player here.
		mAudioMedia.onWindowFocusChanged(hasFocus);
	}

	private void init() {
		user_head_image = (ImageView) findViewById(R.id.user_head_image);
		creator_name_text = (TextView) findViewById(R.id.dynamic_name_text);
		dynamic_lebel_text = (TextView) findViewById(R.id.dynamic_lebel_text);
		dynamic_content_text = (MyTextView) findViewById(R.id.dynamic_content_text);
		dynamic_content_shrink = (TextView) findViewById(R.id.dynamic_content_shrink);
		dynamic_location_text = (TextView) findViewById(R.id.dynamic_location_text);
		dynamic_time_text = (TextView) findViewById(R.id.dynamic_time_text);
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		dynamic_from_layout = (LinearLayout) findViewById(R.id.dynamic_from_layout);
		dynamic_from_text = (TextView) findViewById(R.id.dynamic_from_text);
		one_pic_image = (ImageView) findViewById(R.id.one_pic_image);
		pic_include = findViewById(R.id.pic_include);
		audio_layout = (LinearLayout) findViewById(R.id.audio_layout);
		audio_image = (ImageView) findViewById(R.id.audio_image);
		audio_time_text = (TextView) findViewById(R.id.audio_time_text);
		
		// One listener instance serves clicks, the line-count callback, reply sending and download
		// results.
		listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		// The measured width reported through this callback decides whether the expand/collapse
		// toggle is shown.
		dynamic_content_text.setCalculateLineCountCallBack(listener);
		findViewById(R.id.handle_image).setOnClickListener(listener);
		dynamic_content_shrink.setOnClickListener(listener);
		audio_layout.setOnClickListener(listener);
		
		mToast = TeamToast.getToast(this);
		mAudioMedia = new AudioMedia(this, view, null, null);
		
		mApp = (TeamApplication) getApplication();
		logic = new BusProgressNewlyInfoReplyLogic(this);
		mSendLogic = new SendReplyLogic(this, (ResizeRelativeLayout)view.findViewById(R.id.resize_layout), null);
		mSendLogic.setOnSendReplyListener(listener);
		mDateLogic = new DateLogic(this);
		// Comes last, so views, listener and helpers all exist before any data is requested.
		logic.updateDataFromServer();
	}

	protected void showData() {
		CustomerProgressData data = logic.getCustomerProgressData();
		int userId = data.getProSubmitterId();
		// The staff directory entry is preferred, and the head URL stored on the progress is used
		// only when the directory URL is blank.
		StaffItem item = mApp.getDepartData().getStaffMap(userId);
		String head = item.getUserUrl();
		if(head == null || head.trim().length() == 0){
			head = data.getProSubmitterHead();
		}
		displayImage(user_head_image, head);
		
		// The name falls back from the staff name to the stored submitter name and then to the
		// numeric id, so id 42 with both names blank shows "42".
		String name = item.getUserName();
		if(name == null || name.trim().length() == 0){
			name = data.getProSubmitterName();
			if(name == null || name.trim().length() == 0){
				name = userId + "";
			}
		}
		creator_name_text.setText(name);
		dynamic_lebel_text.setText(data.getProLebel());
		
		// A business id of 0 means no linked business and hides the "from" row; otherwise the
		// business map name is used, falling back to the name stored on the progress.
		if(data.getProBusinessId() == 0){
			dynamic_from_layout.setVisibility(View.GONE);
		}else {
			BusinessItem business = mApp.getCustomerData().getBusinessMap(data.getProBusinessId());
			String from = business.getBusiness_name();
			dynamic_from_layout.setVisibility(View.VISIBLE);
			if(from == null || from.trim().length() == 0){
				from = data.getProBusinessName();
			}
			dynamic_from_text.setText(from);
		}
		
		// Message type 1 is audio: the audio row is shown and both the text and its toggle are
		// hidden.
		if(data.getProMsgType() == 1){
			audio_layout.setVisibility(View.VISIBLE);
			dynamic_content_text.setVisibility(View.GONE);
			dynamic_content_shrink.setVisibility(View.GONE);
			String audioPath = data.getProAudioPath();
			// The tag is built with position "0", which matches the position that
			// startPlayer(path, 0) passes from the audio click.
			audio_image.setTag(AudioMedia.getListTag(audioPath, "0"));
			int audioTimeLen = data.getProAudioTimeLen();
			// The duration label stays empty when there is no path or when the length is below 1.
			if(audioPath == null || audioPath.trim().length() == 0 || audioTimeLen < 1){
				audio_time_text.setText("");
			}else {
				audio_time_text.setText(getString(R.string.locsign_audio_time, audioTimeLen));
			}
		}else {
			audio_layout.setVisibility(View.GONE);
			dynamic_content_text.setVisibility(View.VISIBLE);
			dynamic_content_text.setText(data.getProContent());
		}
		
		String location = data.getProLocationStr();
		if(location == null || location.trim().length() == 0){
			dynamic_location_text.setVisibility(View.GONE);
		}else {
			dynamic_location_text.setVisibility(View.VISIBLE);
			dynamic_location_text.setText(location);
		}
		// The create time is in seconds. The 1000L makes the product a long, because 3,000,000
		// seconds times an int 1000 would exceed the int range.
		dynamic_time_text.setText(mDateLogic.getDate(data.getProCreateTime()*1000L, "HH:mm"));
		
		onShowPic(data);
	}
	
	/**
	 * More than one picture uses the 3x3 grid, exactly one uses the single image sized by
	 * displayOneImage, and none hides both.
	 */
	private void onShowPic(CustomerProgressData data){
		if (data.getProImgUrlsSize() > 1) {
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);
			// The cells are in row-major order, so index i here is the same index that onClick
			// passes to onStartShowBig for that cell. Only the first nine URLs can appear.
			int[] imageId = { R.id.one_row_one_image, R.id.one_row_twe_image,
					R.id.one_row_tree_image, R.id.twe_row_one_image,
					R.id.twe_row_twe_image, R.id.twe_row_tree_image,
					R.id.tree_row_one_image, R.id.tree_row_twe_image,
					R.id.tree_row_tree_image };
			for (int i = 0; i < imageId.length; i++) {
				ImageView image = (ImageView) pic_include.findViewById(imageId[i]);
				// The listener is attached even to hidden cells, which cannot receive taps while
				// GONE.
				image.setOnClickListener(listener);
				if (i < data.getProImgUrlsSize()) {
					image.setVisibility(View.VISIBLE);
					// Grid cells load the small URL, whereas the single image loads the big URL.
					displayPicImage(image, data.getProImgUrlsItem(i).getSmall_pic_url());
				} else {
					image.setVisibility(View.GONE);
				}
			}
		} else if (data.getProImgUrlsSize() > 0) {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(listener);
			displayOneImage(one_pic_image, data.getProImgUrlsItem(0)
					.getBig_pic_url());
		} else {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the reply list from scratch on each call, iterating over a copy of the logic's
	 * reply ids.
	 */
	protected void onShowReply() {
		reply_layout.removeAllViews();
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.addAll(logic.getReplyList());
		if (list.size() > 0) {
			reply_layout.setVisibility(View.VISIBLE);
			// Read once, so every relative time in this pass uses the same reference time.
			int cTime = mApp.getCurrSystermTime();
			for (int i = 0; i < list.size(); i++) {
				View view = View.inflate(this, R.layout.include_reply_layout, null);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.reply_item);
				TextView nameTv = (TextView)view.findViewById(R.id.reply_name);
				TextView timeTv = (TextView)view.findViewById(R.id.reply_time);
				TextView textTv = (TextView)view.findViewById(R.id.reply_text);
				int rid = list.get(i);
				ReportReplyItem mItem = logic.getReplyItem(rid);
				// The display name and content are computed once and cached on the item, so later
				// rebuilds reuse them. The time string is not cached and is computed whenever the
				// item has none.
				CharSequence nameCS = mItem.getReplyNameCS();
				if(nameCS == null){
					nameCS = SendReplyLogic.getReplyShowName(mApp, mItem);
					mItem.setReplyNameCS(nameCS);
				}
				nameTv.setText(nameCS);
				String timeStr = mItem.getReplyTimeStr();
				if(timeStr == null || timeStr.trim().length() == 0){
					timeStr = ReportDateLogic.getReplyTimeStr(this, mDateLogic, mItem, cTime);
				}
				timeTv.setText(timeStr);
				CharSequence contentCS = mItem.getReplyContentCS();
				if(contentCS == null){
					contentCS = SendReplyLogic.getReplyShowContent(this, mItem.getReplyContent());
					mItem.setReplyContentCS(contentCS);
				}
				textTv.setText(contentCS);
				// Rows for the current user's own replies get no listener, so tapping them does
				// nothing.
				if(mItem.getReplyerId() != mApp.getUserInfo().getUserId()){
					layout.setOnClickListener(new ReplyItemListener(mItem.getReplyerId(), mItem.getReplyerName()));
				}
				reply_layout.addView(view);
			}
		} else {
			reply_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Grid thumbnail loader that shows the default picture for a null URL or a failed load and
	 * caches the source data on disk.
	 */
	private void displayPicImage(ImageView pic_image, String url) {
		Glide.with(this).load(url).fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default).crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
	}

	/**
	 * Loads the bitmap and scales the view to fit a 400x400 box while keeping its aspect ratio.
	 * For 800x400, s_w=0.5 and s_h=1.0, so s=0.5 and the view is 400x200. For 200x100, s=2 and the
	 * view is also 400x200, so small images are enlarged. The parent must give LinearLayout
	 * params, or the cast fails.
	 */
	private void displayOneImage(final ImageView pic_image, String url) {
		Glide.with(this).load(url).asBitmap()
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(new SimpleTarget<Bitmap>() {

					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {

						int width = resource.getWidth();
						int height = resource.getHeight();
						float s_w = 400.0f / width;
						float s_h = 400.0f / height;
						float s = Math.min(s_w, s_h);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image
								.getLayoutParams();
						params.width = (int) (width * s);
						params.height = (int) (height * s);
						pic_image.setLayoutParams(params);

						pic_image.setImageBitmap(resource);
					}
				});
	}

	/**
	 * Avatar loader with rounded corners, showing the default head while loading, for a null URL
	 * or on error.
	 */
	private void displayImage(ImageView pic_image, String url) {
		Glide.with(this).load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default).crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
	}

	/**
	 * Hides the reply editor, then opens the gallery with the full URL list and the starting index
	 * packed as a Parcelable under "picData".
	 */
	private void onStartShowBig(int index) {
		onGoneEditText();
		CustomerProgressData proData = logic.getCustomerProgressData();
		Intent intent = new Intent(this, ShowBigGalleryActivity.class);
		PicData data = new PicData();
		data.setImageUrls(proData.getProImgUrls());
		data.setIndex(index);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", data);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	
	protected void cancelReplyDialog() {
		mSendLogic.cancelReplyDialog();
	}
	
	/**
	 * Hides the reply editor and clears its text, so any unsent input is discarded.
	 */
	protected void onGoneEditText(){
		mSendLogic.onGoneEditText();
		mSendLogic.clearEditText();
	}
	
	/**
	 * A locally cached file plays at once. Otherwise it is downloaded with the position as a
	 * string, and downLoadComplete plays the local path.
	 */
	private void startPlayer(String audioUrl, int position){
		if(!LocSignDownFileLoader.getInstance().isFileExits(audioUrl)){
			LocSignDownFileLoader.getInstance().execute(audioUrl,
					listener, position+"");
		}else {
			mAudioMedia.startPlayer(audioUrl, position+"");
		}
	}


	class MyListener implements MyTextView.CalculateLineCountCallBack, View.OnClickListener,
			SendReplyLogic.OnProgressSendReplyListener, LocSignDownFileLoader.DownLoadCallBack {

		/**
		 * Lays out the full content at the given width, and more than five lines shows the toggle,
		 * matching the five-line collapsed limit used in onClick.
		 */
		@Override
		public void onLineCountCallBack(MyTextView textView, int Width) {
			CustomerProgressData data = logic.getCustomerProgressData();
			Layout layout = dynamic_content_text.createWorkingLayout(data.getProContent(), Width);
			if(layout.getLineCount() > 5){
				dynamic_content_shrink.setVisibility(View.VISIBLE);
			} else {
				dynamic_content_shrink.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				onGoneEditText();
				finish();
				break;
			case R.id.dynamic_content_shrink:
				onGoneEditText();
				// Flips the state, and the branch below then applies unlimited or five lines and
				// the matching toggle label.
				expandedFlag = !expandedFlag ? true : false;
				dynamic_content_text.setText(dynamic_content_text.getText());
				if (expandedFlag) {
					dynamic_content_text.setMaxLines(Integer.MAX_VALUE);
					dynamic_content_shrink
							.setText(R.string.content_retract);
				} else {
					dynamic_content_text.setMaxLines(5);
					dynamic_content_shrink
							.setText(R.string.content_expand);
				}
				break;
			// Replies to the submitter using type 1 (reply rows use type 2); a blank stored name
			// falls back to the staff directory.
			case R.id.handle_image:
				CustomerProgressData proData = logic.getCustomerProgressData();
				int receiverId = proData.getProSubmitterId();
				String receiverName = proData.getProSubmitterName();
				if(receiverName == null || receiverName.trim().length() == 0){
					StaffItem item = mApp.getDepartData().getStaffMap(receiverId);
					receiverName = item.getUserName();
				}
				mSendLogic.onShowEditText(1, receiverId, receiverName);
				break;
			// Plays only when the progress is an audio message, always at position 0.
			case R.id.audio_layout:
				proData = logic.getCustomerProgressData();
				if(proData.getProMsgType() == 1){
					startPlayer(proData.getProAudioPath(), 0);
				}
				break;
			// The single image and the first grid cell both open the gallery at index 0.
			case R.id.one_pic_image:
			case R.id.one_row_one_image:
				onStartShowBig(0);
				break;
			case R.id.one_row_twe_image:
				onStartShowBig(1);
				break;
			case R.id.one_row_tree_image:
				onStartShowBig(2);
				break;
			case R.id.twe_row_one_image:
				onStartShowBig(3);
				break;
			case R.id.twe_row_twe_image:
				onStartShowBig(4);
				break;
			case R.id.twe_row_tree_image:
				onStartShowBig(5);
				break;
			case R.id.tree_row_one_image:
				onStartShowBig(6);
				break;
			case R.id.tree_row_twe_image:
				onStartShowBig(7);
				break;
			case R.id.tree_row_tree_image:
				onStartShowBig(8);
				break;
			default:
				break;
			}
		}

		@Override
		public void onSendMsg(int replyType, int proId, String replyContent, int receiverId,
				String receivername) {
			// proId is not forwarded; the logic object already knows which progress it holds.
			logic.onSendReplyMsg(replyType, replyContent, receiverId, receivername);
		}

		@Override
		public void downLoadComplete(String position, String path) {
			// Plays only when both a position and a non-blank path arrived, and does nothing
			// otherwise.
			if(position != null && path != null && path.trim().length() > 0){
				mAudioMedia.startPlayer(path, position);
			}
		}
		
		@Override
		public void downLoadFailed(String url) {
			// A failed download only shows a toast, and nothing is played.
			mToast.showToast(R.string.download_failed);
		}
	}
	
	/**
	 * Each instance captures one replier's id and name, so tapping that row opens the editor with
	 * reply type 2 aimed at them.
	 */
	class ReplyItemListener implements View.OnClickListener{
		
		private int receiverId;
		private String receiverName;

		private ReplyItemListener(int receiverId, String receiverName) {
			this.receiverId = receiverId;
			this.receiverName = receiverName;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_item:
				mSendLogic.onShowEditText(2, receiverId, receiverName);
				break;
			default:
				break;
			}
		}

	}

}
