/*
 * Renders a group chat's message list. Each position is resolved through the logic object's news
 * data (position to row id to NewsItem) and classified into one of twelve row layouts by message
 * kind and by whether the current user sent it. The row is then bound to a recycled or freshly
 * inflated view whose child views are cached in a ViewHolder. Every bind creates an ItemListener
 * holding that row's NewsItem and position, which turns taps into activity launches, player calls,
 * mention text or resend requests. Status views are tagged with strings built from message fields,
 * and reSendMsg rebuilds the same strings to find and refresh those views while the row is on
 * screen.
 */
package com.quadalix.cn.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffInfoActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.location.NavigationActivity;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.crm.R;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.view.TextSpannable;
import com.quadalix.view.TextSpannable.OnLinkedClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateInfo;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;
import org.talbenor.logic.PictureLogic;

/**
 * Adapter backed by the logic object's news list; it keeps no copy of the rows and reads the list
 * again on every call.
 */
public class GroupNewsAdapter extends BaseAdapter{

	/**
	 * Serves as the context for inflation and Glide, and receives player, link, mention and
	 * activity-launch calls.
	 */
	private GroupNewsActivity mActivity;
	/**
	 * Supplies the row list and the message map, and handles resend and long-click actions.
	 */
	private GroupNewsLogic mLogic;
	/**
	 * Searched with findViewWithTag to reach views of rows currently on screen, such as the
	 * unplayed-audio flag and send-status views.
	 */
	private ListView mListView;
	private LayoutInflater inflater; 
	private FileLogic mFileLogic;
	private DateLogic mDateLogic;
	private TeamApplication mApp;
	/**
	 * DateInfo for the current system time; onShowTime reassigns it on each call.
	 */
	private DateInfo mDateInfo;
	private PictureLogic mPictureLogic;

 	/**
 	 * Bounding box for picture and map thumbnails, in pixels converted from 100; both sides come
 	 * from the same value, so the box is square.
 	 */
 	private int viewWidth;
 	private int viewHeight;
	/**
	 * Short-side size used when a picture's aspect ratio is beyond 5:1 in either direction.
	 */
	private int minWidth;
	private int minHeight;

	/**
	 * View type ids. They must stay within 0 to TypeCount - 1 because ListView indexes its
	 * recycler by them, and getView relies on a recycled view having the same id as the row.
	 */
	private static final int TimeType = 0;
	private static final int MyContentType = 1;
	private static final int MyPicType = 2;
	private static final int MyAudioType = 3;
	private static final int MyLocationType = 4;
	private static final int ContentType = 5;
	private static final int PicType = 6;
	private static final int AudioType = 7;
	private static final int LocationType = 8;
	private static final int ChangedType = 9;
	private static final int MyFileType = 10;
	private static final int FileType = 11;
	/**
	 * Must equal the number of ids above; a new row kind needs both a new id and a higher count.
	 */
	private static final int TypeCount = 12;
	
	public GroupNewsAdapter(GroupNewsActivity mGroupNews, GroupNewsLogic mLogic, ListView mListView) {
		this.mActivity = mGroupNews;
		this.mLogic = mLogic;
		this.mListView = mListView;
		inflater = LayoutInflater.from(mGroupNews);
		mFileLogic = new FileLogic();
		mApp = (TeamApplication)mGroupNews.getApplication();
		mDateLogic = new DateLogic(mApp);
		mPictureLogic = new PictureLogic();
		// Computed once here; every thumbnail drawn by this adapter uses these limits.
		viewWidth = mPictureLogic.dip2px(mGroupNews, 100);
		viewHeight = mPictureLogic.dip2px(mGroupNews, 100);
		minWidth = mPictureLogic.dip2px(mGroupNews, 50);
		minHeight = mPictureLogic.dip2px(mGroupNews, 50);
	}
	
	@Override
	public int getCount() {
		// The count includes time rows, because they are entries of the same list as the messages.
		return mLogic.getNewsData().getNewsListSize();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	// Message types: 2 changed notice, 10 text, 20 picture, 30 audio, 40 location, 50 file; anything else is a time row
	@Override
	public int getItemViewType(int position) {
		// Looks the item up again on each call. Any type code not in the switch leaves Type at 0,
		// which is TimeType. Example: a type 20 message whose sender id equals the logged-in
		// user's id gives MyPicType (2); from anyone else it gives PicType (6).
		long RowId = mLogic.getNewsData().getNewsListItem(position);
		int Type = 0;
		NewsItem item = mLogic.getNewsData().getNewsMap(RowId);
		switch(item.getType()){
		case 2:
			Type = ChangedType;
			break;
		case 10:
			if(item.getSendId() == mApp.getUserInfo().getUserId()){
				Type = MyContentType;	
			}else{
				Type = ContentType;
			}
			break;
		case 30:
			if(item.getSendId() == mApp.getUserInfo().getUserId()){
				Type = MyAudioType;	
			}else{
				Type = AudioType;
			}
			break;
		case 20:
			if(item.getSendId() == mApp.getUserInfo().getUserId()){
				Type = MyPicType;	
			}else{
				Type = PicType;				
			}
			break;
		case 40:
			if(item.getSendId() == mApp.getUserInfo().getUserId()){
				Type = MyLocationType;	
			}else{
				Type = LocationType;
			}
			break;
		case 50:
			if(item.getSendId() == mApp.getUserInfo().getUserId()){
				Type = MyFileType;	
			}else{
				Type = FileType;
			}
			break;
		}
		return Type;
	}
	
	@Override
	public int getViewTypeCount() {
		return TypeCount;
	}
	/**
	 * Works in two phases. If convertView is null, it inflates the layout for the row's type and
	 * fills only that layout's holder fields. Then, for new and recycled views alike, it rebinds
	 * content, tags and listeners from the current item. Holder fields not set for a type stay
	 * null, so each binding branch may touch only the fields its inflate branch filled.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			switch(getItemViewType(position)){
			case MyContentType:
				convertView = inflater.inflate(R.layout.list_news_mycontent_item, null);
				mViewHolder.item_head_image = (ImageView)convertView.findViewById(R.id.item_head_image);
				mViewHolder.item_content_text = (TextView)convertView.findViewById(R.id.item_content_text);
				mViewHolder.item_sending_probar = (ProgressBar)convertView.findViewById(R.id.item_sending_probar);
				mViewHolder.item_sendfailed = (ImageView)convertView.findViewById(R.id.item_sendfailed);
				break;
			case MyPicType:
				convertView = inflater.inflate(R.layout.list_news_mypic_item, null);
				mViewHolder.item_head_image = (ImageView)convertView.findViewById(R.id.item_head_image);
				mViewHolder.item_pic_image = (ImageView)convertView.findViewById(R.id.item_pic_image);
				mViewHolder.item_pic_layout = (RelativeLayout)convertView.findViewById(R.id.item_pic_layout);
				mViewHolder.item_sending_probar = (ProgressBar)convertView.findViewById(R.id.item_sending_probar);	
				mViewHolder.item_sendfailed = (ImageView)convertView.findViewById(R.id.item_sendfailed);
				break;
			case MyAudioType:
				convertView = inflater.inflate(R.layout.list_news_myaudio_item, null);
				mViewHolder.item_head_image = (ImageView)convertView.findViewById(R.id.item_head_image);
				mViewHolder.item_audio_image = (ImageView)convertView.findViewById(R.id.item_audio_image);
				mViewHolder.item_audio_time_text = (TextView)convertView.findViewById(R.id.item_audio_time_text);
				mViewHolder.item_sending_probar = (ProgressBar)convertView.findViewById(R.id.item_sending_probar);
				mViewHolder.item_sendfailed = (ImageView)convertView.findViewById(R.id.item_sendfailed);
				break;
			case MyLocationType:
				convertView = inflater.inflate(R.layout.list_news_mylocation_item, null);
				mViewHolder.item_head_image = (ImageView)convertView.findViewById(R.id.item_head_image);
				mViewHolder.item_location_image = (ImageView)convertView.findViewById(R.id.item_location_image);
				mViewHolder.item_pic_layout = (RelativeLayout)convertView.findViewById(R.id.item_pic_layout);
				mViewHolder.item_sending_probar = (ProgressBar)convertView.findViewById(R.id.item_sending_probar);
				mViewHolder.item_sendfailed = (ImageView)convertView.findViewById(R.id.item_sendfailed);
				break;
			case ContentType:
				convertView = inflater.inflate(R.layout.list_group_news_content_item, null);
				mViewHolder.item_head_image = (ImageView)convertView.findViewById(R.id.item_head_image);
				mViewHolder.item_content_text = (TextView)convertView.findViewById(R.id.item_content_text);
				mViewHolder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
				break;
			case PicType:
				convertView = inflater.inflate(R.layout.list_group_news_pic_item, null);
				mViewHolder.item_head_image = (ImageView)convertView.findViewById(R.id.item_head_image);
				mViewHolder.item_pic_image = (ImageView)convertView.findViewById(R.id.item_pic_image);
				mViewHolder.item_pic_layout = (RelativeLayout)convertView.findViewById(R.id.item_pic_layout);
				mViewHolder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_sending_probar = (ProgressBar)convertView.findViewById(R.id.item_sending_probar);	
				break;
			case AudioType:
				convertView = inflater.inflate(R.layout.list_group_news_audio_item, null);
				mViewHolder.item_head_image = (ImageView)convertView.findViewById(R.id.item_head_image);
				mViewHolder.item_audio_image = (ImageView)convertView.findViewById(R.id.item_audio_image);
				mViewHolder.item_audio_play_flag = (ImageView)convertView.findViewById(R.id.item_audio_play_flag);
				mViewHolder.item_audio_time_text = (TextView)convertView.findViewById(R.id.item_audio_time_text);
				mViewHolder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_time_layout = (LinearLayout)convertView.findViewById(R.id.item_time_layout);
				mViewHolder.item_sending_probar = (ProgressBar)convertView.findViewById(R.id.item_sending_probar);	
				break;
			case LocationType:
				convertView = inflater.inflate(R.layout.list_group_location_item, null);
				mViewHolder.item_head_image = (ImageView)convertView.findViewById(R.id.item_head_image);
				mViewHolder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_location_image = (ImageView)convertView.findViewById(R.id.item_location_image);
				mViewHolder.item_pic_layout = (RelativeLayout)convertView.findViewById(R.id.item_pic_layout);
				mViewHolder.item_sending_probar = (ProgressBar)convertView.findViewById(R.id.item_sending_probar);	
				break;
			case FileType:
				convertView = inflater.inflate(R.layout.list_group_file_item, null);
				mViewHolder.item_head_image = (ImageView)convertView.findViewById(R.id.item_head_image);
				mViewHolder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_file_image = (ImageView)convertView.findViewById(R.id.item_file_image);
				mViewHolder.item_file_name_text = (TextView)convertView.findViewById(R.id.item_file_name_text);
				mViewHolder.item_file_size_text = (TextView)convertView.findViewById(R.id.item_file_size_text);
				mViewHolder.item_file_layout = (LinearLayout)convertView.findViewById(R.id.item_file_layout);
				break;
			case MyFileType:
				convertView = inflater.inflate(R.layout.list_news_myfile_item, null);
				mViewHolder.item_head_image = (ImageView)convertView.findViewById(R.id.item_head_image);
				mViewHolder.item_sendfailed = (ImageView)convertView.findViewById(R.id.item_sendfailed);
				mViewHolder.item_file_image = (ImageView)convertView.findViewById(R.id.item_file_image);
				mViewHolder.item_file_name_text = (TextView)convertView.findViewById(R.id.item_file_name_text);
				mViewHolder.item_file_size_text = (TextView)convertView.findViewById(R.id.item_file_size_text);
				mViewHolder.item_file_failed_text = (TextView)convertView.findViewById(R.id.item_file_failed_text);
				mViewHolder.item_sending_probar = (ProgressBar)convertView.findViewById(R.id.item_sending_probar);	
				mViewHolder.item_file_layout = (LinearLayout)convertView.findViewById(R.id.item_file_layout);
				break;
			case ChangedType:
				convertView = inflater.inflate(R.layout.list_news_changed_item, null);
				mViewHolder.item_content_text = (TextView)convertView.findViewById(R.id.item_content_text);
				break;
			case TimeType:
				convertView = inflater.inflate(R.layout.list_news_time_item, null);
				mViewHolder.item_time_text = (TextView)convertView.findViewById(R.id.item_time_text);
				break;
			}
			// The holder rides on the view's tag, so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		// The sender's StaffItem supplies the head image URL and display name; it is looked up for
		// every row, including time and changed rows that use neither.
		long RowId = mLogic.getNewsData().getNewsListItem(position);
		NewsItem item = mLogic.getNewsData().getNewsMap(RowId);
		StaffItem mStaffItem = mApp.getDepartData().getStaffMap(item.getSendId());
		// A new listener on each bind, so a recycled view's handlers point at the item it now
		// shows rather than the one it showed before.
		ItemListener listener = new ItemListener(item, position);
		switch(getItemViewType(position)){
		case MyContentType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position);
			// reSendMsg finds this row's status views by these exact strings; text rows key them
			// on the sequence, media rows on the content.
			mViewHolder.item_sending_probar.setTag("txt_probar_" + item.getSequence());
			mViewHolder.item_sendfailed.setTag("txt_failed_" + item.getSequence());
			// The text is set through TextSpannable with this listener, whose phone, email and
			// website callbacks forward the tapped link to the activity.
			setTextSpannable(listener, mViewHolder.item_content_text, item.getSequence());
			onShowStatus(item.getIsSend(), mViewHolder.item_sending_probar,
					mViewHolder.item_sendfailed, listener);
			mViewHolder.item_content_text.setOnLongClickListener(listener);
			mViewHolder.item_head_image.setOnClickListener(listener);
			break;
		case MyPicType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position);
			mViewHolder.item_pic_image.setOnClickListener(listener);
			displayPicImage(mViewHolder.item_pic_image, item.getSmall_pic());
			mViewHolder.item_pic_image.setOnLongClickListener(listener);
			// Picture rows key their status tags on the content with the pic_ prefix; location
			// rows reuse the same prefix, and reSendMsg builds both cases that way.
			mViewHolder.item_sending_probar.setTag("pic_probar_" + item.getContent());
			mViewHolder.item_sendfailed.setTag("pic_failed_" + item.getContent());
			onShowStatus(item.getIsSend(), mViewHolder.item_sending_probar,
					mViewHolder.item_sendfailed, listener);
			mViewHolder.item_head_image.setOnClickListener(listener);
			break;
		case MyAudioType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position);
			// The tag joins content and position, so two rows with equal content still get
			// distinct tags; content a.amr at position 5 gives audioa.amr5.
			mViewHolder.item_audio_image.setTag("audio" + item.getContent() + position);
			mViewHolder.item_audio_image.setOnClickListener(listener);
			// The duration is shown followed by two apostrophes, for example 12''.
			mViewHolder.item_audio_time_text.setText(item.getAudioTime() + "''");
			mViewHolder.item_audio_image.setOnLongClickListener(listener);
			mViewHolder.item_sending_probar.setTag("audio_probar_" + item.getContent());
			mViewHolder.item_sendfailed.setTag("audio_failed_" + item.getContent());
			onShowStatus(item.getIsSend(), mViewHolder.item_sending_probar,
					mViewHolder.item_sendfailed, listener);
			// Sets the bubble width from the audio length, computing and caching it on the item
			// the first time.
			showAudioLen(item, mViewHolder.item_audio_image);
			mViewHolder.item_head_image.setOnClickListener(listener);
			break;
		case MyLocationType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position);
			// Static map image request built from the message coordinates, longitude first, at a
			// fixed zoom and a 300*195 size; displayLocImage sizes the view from that same 300 by
			// 195.
			String url = "http://restapi.amap.com/v3/staticmap?scale=2&location=" + item.getLongitude() + "," + 
						item.getLatitude() + "&zoom=14&size=300*195&markers=mid,,A:" + 
					 item.getLongitude() + "," + item.getLatitude() + "&key=YOUR_AMAP_KEY";
			displayLocImage(mViewHolder.item_location_image, url);
			mViewHolder.item_location_image.setOnClickListener(listener);
			mViewHolder.item_location_image.setOnLongClickListener(listener);
			mViewHolder.item_pic_layout.setOnLongClickListener(listener);
			mViewHolder.item_sending_probar.setTag("pic_probar_" + item.getContent());
			mViewHolder.item_sendfailed.setTag("pic_failed_" + item.getContent());
			onShowStatus(item.getIsSend(), mViewHolder.item_sending_probar,
					mViewHolder.item_sendfailed, listener);
			mViewHolder.item_head_image.setOnClickListener(listener);
			break;
		case MyFileType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position);
			mViewHolder.item_file_name_text.setText(item.getTitle());
			mViewHolder.item_file_size_text.setText(mFileLogic.getFormetFileSize(item.getFile_size()));
			// File tags append the row id after the content, so two sends of the same file get
			// distinct tags; content f with row id 42 gives File_probar_f_42, and reSendMsg must
			// keep the capital F.
			mViewHolder.item_sending_probar.setTag("File_probar_" + item.getContent() + "_" + item.getRowId());
			mViewHolder.item_sendfailed.setTag("file_failed_" + item.getContent() + "_" + item.getRowId());
			mViewHolder.item_file_failed_text.setTag("file_failed_text_" + item.getContent() + "_" + item.getRowId());
			onShowFileType(item.getFile_type(), mViewHolder.item_file_image);
			onShowFileStatus(item, mViewHolder.item_sending_probar,
					mViewHolder.item_file_failed_text, mViewHolder.item_sendfailed);
			mViewHolder.item_head_image.setOnClickListener(listener);
			// The resend listener is attached on every bind, but onShowFileStatus shows the image
			// only when the send failed.
			mViewHolder.item_sendfailed.setOnClickListener(listener);
			mViewHolder.item_file_layout.setOnClickListener(listener);
			mViewHolder.item_file_layout.setOnLongClickListener(listener);
			break;
		case ContentType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position);
			mViewHolder.item_head_image.setOnClickListener(listener);
			mViewHolder.item_head_image.setOnLongClickListener(listener);
			mViewHolder.item_name_text.setText(mStaffItem.getUserName() + ":");
			mViewHolder.item_content_text.setOnLongClickListener(listener);
			setTextSpannable(listener, mViewHolder.item_content_text, item.getSequence());
			break;
		case PicType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position);
			mViewHolder.item_head_image.setOnClickListener(listener);
			displayPicImage(mViewHolder.item_pic_image, item.getSmall_pic());
			mViewHolder.item_pic_image.setOnClickListener(listener);
			mViewHolder.item_pic_image.setOnLongClickListener(listener);
			mViewHolder.item_name_text.setText(mStaffItem.getUserName() + ":");
			// For incoming pictures, status 0 shows the progress bar; there is no time layout to
			// toggle, so null is passed.
			onShowDownStatus(item.getIsSend() ,mViewHolder.item_sending_probar, null);
			mViewHolder.item_head_image.setOnLongClickListener(listener);
			break;
		case AudioType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position);
			mViewHolder.item_head_image.setOnClickListener(listener);
			mViewHolder.item_audio_image.setTag("audio" + item.getContent() + position);
			mViewHolder.item_audio_image.setOnClickListener(listener);
			mViewHolder.item_audio_time_text.setText(item.getAudioTime() + "''");
			mViewHolder.item_name_text.setText(mStaffItem.getUserName() + ":");
			mViewHolder.item_audio_image.setOnLongClickListener(listener);
			// The flag is tagged with the bare content so the audio tap handler can find and hide
			// it; an audio-play value of 0 means the clip has not been played yet.
			mViewHolder.item_audio_play_flag.setTag(item.getContent());
			if(item.getAudioPaly() == 0){
				mViewHolder.item_audio_play_flag.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.item_audio_play_flag.setVisibility(View.GONE);
			}
			// While status is 0, the progress bar replaces the duration layout.
			onShowDownStatus(item.getIsSend() ,mViewHolder.item_sending_probar, mViewHolder.item_time_layout);
			showAudioLen(item, mViewHolder.item_audio_image);
			mViewHolder.item_head_image.setOnLongClickListener(listener);
			break;
		case LocationType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position);
			mViewHolder.item_head_image.setOnClickListener(listener);
			String urls = "http://restapi.amap.com/v3/staticmap?scale=2&location=" + item.getLongitude() + "," + 
					item.getLatitude() + "&zoom=14&size=300*195&markers=mid,,A:" + 
			item.getLongitude() + "," + item.getLatitude() + "&key=YOUR_AMAP_KEY";
			displayLocImage(mViewHolder.item_location_image, urls);
			mViewHolder.item_name_text.setText(mStaffItem.getUserName() + ":");
			mViewHolder.item_location_image.setOnClickListener(listener);
			mViewHolder.item_location_image.setOnLongClickListener(listener);
			mViewHolder.item_pic_layout.setOnLongClickListener(listener);
			onShowDownStatus(item.getIsSend() ,mViewHolder.item_sending_probar, null);
			mViewHolder.item_head_image.setOnLongClickListener(listener);
			break;
		case FileType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position);
			mViewHolder.item_name_text.setText(mStaffItem.getUserName() + ":");
			mViewHolder.item_file_name_text.setText(item.getTitle());
			mViewHolder.item_file_size_text.setText(mFileLogic.getFormetFileSize(item.getFile_size()));
			onShowFileType(item.getFile_type(), mViewHolder.item_file_image);
			mViewHolder.item_head_image.setOnClickListener(listener);
			mViewHolder.item_file_layout.setOnClickListener(listener);
			mViewHolder.item_file_layout.setOnLongClickListener(listener);
			break;
		case ChangedType:
			// Changed-notice rows show the item's content as plain text.
			mViewHolder.item_content_text.setText(item.getContent());
			break;
		case TimeType:
			// Time rows carry only a timestamp, formatted relative to the current system time.
			onShowTime(mViewHolder.item_time_text, item.getTime());
			break;
		}
		return convertView;
	}
	
	/**
	 * Per-row handler for taps, long presses and link taps, bound to one item and position.
	 * Because layouts share view ids, a single switch on the id covers every row kind.
	 */
	private class ItemListener implements OnClickListener, 
	OnLongClickListener, OnLinkedClickListener{
		
		private NewsItem item;
		private int position;
		
		public ItemListener(NewsItem item, int position){
			this.item = item;
			this.position = position;
		}
		
		@Override
		public void onClickPhoneNumber(String number) {
			mActivity.onClickPhoneNumber(number, item.getRowId());
		}

		@Override
		public void onClickEmial(String email) {
			mActivity.onClickEmial(email);
		}

		@Override
		public void onClickWebsite(String web) {
			mActivity.onClickWebsite(web);
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.item_head_image:
				// Playback is stopped before moving to another screen.
				mActivity.onStopPlayer();
				StaffItem mStaffItem = mApp.getDepartData().getStaffMap(item.getSendId());
				Intent intent = new Intent(mActivity, StaffInfoActivity.class);
				intent.putExtra("StaffItem", mStaffItem);
				mActivity.startActivity(intent);
				break;
			case R.id.item_pic_image:
				mActivity.onStopPlayer();
				Intent intent_pic = new Intent(mActivity, ShowBigGalleryActivity.class);
				PicData data = new PicData();
				ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();
				// Collects every picture message (type 20) in list order. The index passed to the
				// gallery is the last one whose small URL equals the tapped item's; with pictures
				// at rows 3, 8 and 12 and row 8 tapped, the index is 1. The loop variable shadows
				// the field, so this.item is the tapped message.
				for(int i = 0;i < getCount(); i++){
					long RowId = mLogic.getNewsData().getNewsListItem(i);
					NewsItem item = mLogic.getNewsData().getNewsMap(RowId);
					if(item.getType() == 20){
						ImageUrlItem mItem = new ImageUrlItem();
						// When a picture has no small URL, its content is used as the big URL and
						// no small URL is set.
						if (TextUtils.isEmpty(item.getSmall_pic())) {
							mItem.setBig_pic_url(item.getContent());
						} else {
							mItem.setSmall_pic_url(item.getSmall_pic());
							mItem.setBig_pic_url(item.getBig_pic());
						}
						imageUrls.add(mItem);
						if(item.getSmall_pic().equals(this.item.getSmall_pic())){
							data.setIndex(imageUrls.size() - 1);
						}
					}
				}
				data.setImageUrls(imageUrls);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("picData", data);
				intent_pic.putExtras(mBundle);
				// RESULT_FIRST_USER is used as the request code, so the activity's result handler
				// must match on that value.
				mActivity.startActivityForResult(intent_pic, Activity.RESULT_FIRST_USER);
				break;
			case R.id.item_file_layout:
				Intent intent_file = new Intent(mActivity, FileRecvCheck.class);
				intent_file.putExtra("File_url", item.getContent());
				intent_file.putExtra("File_size", item.getFile_size());
				intent_file.putExtra("File_name", item.getTitle());
				intent_file.putExtra("RowId", item.getRowId());
				mActivity.startActivity(intent_file);
				break;
			case R.id.item_location_image:
				Intent intent_loc = new Intent(mActivity, NavigationActivity.class);
				intent_loc.putExtra("latitude", item.getLatitude());
				intent_loc.putExtra("longitude", item.getLongitude());
				intent_loc.putExtra("addressName", item.getContent());
				mActivity.startActivity(intent_loc);
				break;
			case R.id.item_sendfailed:
				reSendMsg(item, this);
				break;
			case R.id.item_audio_image:
				// Marks the clip played in memory, hides the flag if its row is visible, and
				// stores the flag before playback starts, so a later rebind no longer shows it.
				item.setAudioPaly(1);
				ImageView flag = (ImageView)mListView.findViewWithTag(item.getContent());
				if(flag != null){
					flag.setVisibility(View.GONE);
				}
				mApp.getSQLiteHelper().updateNewsAudioPlay(mActivity, item.getRowId(), item.getAudioPaly());
				// The position goes with the content so the activity knows which row is playing.
				mActivity.onStartPlayer(item.getContent(), position);
				break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// A long press on a head image appends an @ mention of the sender to the input; on
			// message content it hands the item to the logic object.
			switch(v.getId()){
			case R.id.item_head_image:
				StaffItem mStaffItem = mApp.getDepartData().getStaffMap(item.getSendId());
				mActivity.onAddSendText("@" + mStaffItem.getUserName());
				break;
			case R.id.item_file_layout:
			case R.id.item_audio_image:
			case R.id.item_pic_image:
			case R.id.item_content_text:
			case R.id.item_location_image:
				mLogic.onItemLongClick(item);
				break;
			}
			// Returning true consumes the long press, so the click listener on the same view does
			// not also fire.
			return true;
		}

	}
	
	/**
	 * A new TextSpannable is built on each bind, tied to that bind's listener.
	 */
	private void setTextSpannable(OnLinkedClickListener listener, TextView textView, CharSequence charSequence){
		TextSpannable textSpannable = new TextSpannable(listener);
		textSpannable.setSpannable(textView, charSequence);
	}
	
	/**
	 * An audio length of 0 means not yet computed; the computed value is stored on the item, so
	 * later binds reuse it.
	 */
	private void showAudioLen(NewsItem item, ImageView audioImg){
		if(item.getAudioLen() == 0){
			int audioLen = NewsMediaLogic.getAudioShowLen(mApp, item.getAudioTime());
			item.setAudioLen(audioLen);
		}
		// The cast requires the audio image's parent to be a LinearLayout, and the cached length
		// is used directly as the width.
		android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)audioImg.getLayoutParams();
		params.width = item.getAudioLen();
		audioImg.setLayoutParams(params);
	}

	/**
	 * Status 0 shows the progress bar and hides the time layout. Any other value hides the bar,
	 * using INVISIBLE so it keeps its space, and shows the time layout. A null time layout is
	 * skipped.
	 */
	private void onShowDownStatus(int status, ProgressBar sendBar, LinearLayout time_layout) {
		if(status == 0){
			sendBar.setVisibility(View.VISIBLE);
			if(time_layout != null){
				time_layout.setVisibility(View.GONE);
			}
		}else{
			sendBar.setVisibility(View.INVISIBLE);
			if(time_layout != null){
				time_layout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Status 0 shows the progress bar and status 2 shows a clickable resend image; status 1 hides
	 * both. The views are hidden with INVISIBLE, so the row keeps the same size in every state.
	 */
	private void onShowStatus(int status, ProgressBar sendBar, ImageView reSendImg, OnClickListener listener) {
		if(status == 0){
			sendBar.setVisibility(View.VISIBLE);
		}else{
			sendBar.setVisibility(View.INVISIBLE);
		}
		if(status == 2){
			reSendImg.setVisibility(View.VISIBLE);
			reSendImg.setOnClickListener(listener);
		}else{
			reSendImg.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Same states as onShowStatus, but a sending file's bar also takes its progress from the async
	 * file logic's offset for the item, and a failed file shows a failure text next to the resend
	 * image.
	 */
	private void onShowFileStatus(NewsItem item, ProgressBar sendBar, TextView failed_text, ImageView reSendImg) {
		if(item.getIsSend() == 0){
			sendBar.setVisibility(View.VISIBLE);
			sendBar.setProgress(NewFileAsyncLogic.getInstance(mActivity).getOffset(item));
		}else{
			sendBar.setVisibility(View.INVISIBLE);
		}
		if(item.getIsSend() == 2){
			reSendImg.setVisibility(View.VISIBLE);
			failed_text.setVisibility(View.VISIBLE);
		}else{
			reSendImg.setVisibility(View.INVISIBLE);
			failed_text.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Maps the file type code to an icon: 0 Word, 1 Excel, 2 PowerPoint, 3 PDF; any other code
	 * gets the generic icon.
	 */
	private void onShowFileType(int file_type, ImageView item_file_image){
		switch(file_type){
		case 0:
			item_file_image.setImageResource(R.drawable.word_logo);
			break;
		case 1:
			item_file_image.setImageResource(R.drawable.excel_logo);
			break;
		case 3:
			item_file_image.setImageResource(R.drawable.pdf_logo);
			break;
		case 2:
			item_file_image.setImageResource(R.drawable.ppt_logo);
			break;
		default:
			item_file_image.setImageResource(R.drawable.file_other_logo);
			break;
		}
	}
	
	/**
	 * Both timestamps are in seconds. Under one day old, a message shows hour:minute, or adds the
	 * yesterday label if the day differs. Under two days it shows yesterday or the day-before
	 * label. Under seven days it shows the day-before label or the weekday. Older messages show
	 * month and day.
	 */
	private void onShowTime(TextView item_time_text, int time){
		int sys_time = mApp.getCurrSystermTime();
		// Multiplying by the long 1000L keeps the conversion to milliseconds from overflowing int
		// for epoch seconds.
		mDateInfo = mDateLogic.getDateInfo(sys_time * 1000L);
		DateInfo info = mDateLogic.getDateInfo(time * 1000L);
		int Time = sys_time - time;
		// Example: now 10:00 and the message at 23:00 the previous evening gives a gap of 11
		// hours, under one day, and the days differ, so the row shows the yesterday label with
		// 23:0.
		if(Time < 24 * 60 * 60){
			if(mDateInfo.getDay() == info.getDay()){
				item_time_text.setText(info.getHours() + ":" + info.getMinutes() + "");
			}else{
				item_time_text.setText("昨天" + " " + info.getHours() + ":" + info.getMinutes() + "");
			}
		}else if(Time < 24 * 2 * 60 * 60){
			if(mDateInfo.getDay() == info.getDay() + 1){
				item_time_text.setText("昨天" + " " + info.getHours() + ":" + info.getMinutes() + "");
			}else{
				item_time_text.setText("前天" + " " + info.getHours() + ":" + info.getMinutes() + "");
			}
		}else if(Time < 7 * 24 * 60 * 60){
			if(mDateInfo.getDay() == info.getDay() + 2){
				item_time_text.setText("前天" + " " + info.getHours() + ":" + info.getMinutes() + "");
			}else{
				item_time_text.setText(info.getWeek() + " " + info.getHours() + ":" + info.getMinutes() + "");
			}
		}else{
			item_time_text.setText(info.getMonth() + "月" + info.getDays() + "日 " + info.getHours() + ":"+ info.getMinutes() + "");
		}
	}

	/**
	 * Union of the child views across all row layouts; each view type fills only the fields its
	 * layout has.
	 */
	private class ViewHolder{
		ImageView item_head_image;
		TextView item_content_text;
		TextView item_name_text;
		TextView item_time_text;
		ImageView item_sendfailed;
		ImageView item_audio_image;
		ImageView item_audio_play_flag;
		TextView item_audio_time_text;
		ImageView  item_pic_image;
		ImageView  item_location_image;
		ImageView item_file_image;
		LinearLayout item_file_layout;
		TextView item_file_name_text;
		TextView item_file_size_text;
		TextView item_file_failed_text;
		ProgressBar item_sending_probar;
		RelativeLayout item_pic_layout;
		LinearLayout item_time_layout;
	}
	
	/**
	 * Loads the sender's avatar with rounded corners. The default head image is shown while
	 * loading, on error, and when the URL is null.
	 */
	private void displayHeadImage(ImageView item_head_image, String url, int position){
		 Glide.with(mActivity)
		.load(url)
		.placeholder(R.drawable.user_head_default)
		.fallback(R.drawable.user_head_default)
		.error(R.drawable.user_head_default)
		.crossFade()
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
		.into(item_head_image);
	}
	
	/**
	 * Loads a picture as a bitmap into a SimpleTarget and sizes the view itself once the image
	 * arrives, instead of letting Glide bind the view.
	 */
	private void displayPicImage(final ImageView pic_image, String url){
		// A recycled view may still have a pending load for its previous row. Clearing the stored
		// target first stops that older bitmap from landing on the row now shown.
		Object lastTarget = pic_image.getTag(R.id.item_pic_image);
		if(lastTarget instanceof Target){
			Glide.clear((Target<?>)lastTarget);
		}
		Glide.with(mActivity)
		.load(url)
		.asBitmap()
		.fallback(R.drawable.pic_down_default)
		.error(R.drawable.pic_down_default)
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(new SimpleTarget<Bitmap>(){
			{
				// The instance initializer stores the target on the view as soon as it is created,
				// before into() starts the request, so the next bind can always find it.
				pic_image.setTag(R.id.item_pic_image, this);
			}

			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> arg1) {
			    // Scales to fit the square box while keeping the aspect ratio. Example: a 400x200
			    // bitmap with a box of 100 gives scales 0.25 and 0.5; the minimum, 0.25, gives
			    // 100x50.
			    int width = bitmap.getWidth();
			    int height = bitmap.getHeight();
			    float widthScale = (float) viewWidth / width;
			    float heightScale = (float) viewHeight / height;
			    float scale = Math.min(widthScale, heightScale);
			    LayoutParams params = (LayoutParams)pic_image.getLayoutParams();
			    // Ratios beyond 5:1 are clamped instead of scaled. A 1000x100 bitmap (ratio 10)
			    // gets the full box width and the minimum height, and a 100x1000 bitmap gets the
			    // minimum width and the full box height.
			    if(width * 1.0f/ height < 1.0f/5.0){
			    	params.width = minWidth;
			    	params.height = viewHeight;
			    }else if(width * 1.0f/ height > 5){
			    	params.width = viewWidth;
			    	params.height = minHeight;
				}else{
				    params.width = (int) (width * scale);
				    params.height = (int) (height * scale);
				}
			    pic_image.setLayoutParams(params);
				pic_image.setImageBitmap(bitmap);
			}
			
		});
	}
	
	/**
	 * Sizes the map view from the fixed 300 by 195 request size rather than the loaded image, so
	 * the layout is set at once. Ratio 1.54 always takes the scaled branch; with a box of 300, the
	 * scale is min(1, 1.54) = 1, giving 300x195.
	 */
	private void displayLocImage(ImageView loc_image, String url){
		Glide.with(mActivity)
		.load(url)
		.crossFade()
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(loc_image);
	    float width = 300;
	    float height = 195;
	    float widthScale = viewWidth / width;
	    float heightScale = viewHeight / height;
	    float scale = Math.min(widthScale, heightScale);
	    LayoutParams params = (LayoutParams)loc_image.getLayoutParams();
	    if(width / height < 1.0/5.0){
	    	params.width = minWidth;
	    	params.height = viewHeight;
	    }else if(width / height > 5){
	    	params.width = viewWidth;
	    	params.height = minHeight;
		}else{
		    params.width = (int) (width * scale);
		    params.height = (int) (height * scale);
		}
	    loc_image.setLayoutParams(params);
	}

	/**
	 * Resends a failed message only if the group is still in the user's group list; otherwise it
	 * does nothing.
	 */
	private void reSendMsg(NewsItem item, OnClickListener listener){
		if(mApp.getGroupData().containsGroupList(mLogic.getGroupId())){
			// The status is set back to sending and written to the database before the send, so a
			// row bound later shows progress instead of the failure state.
			item.setIsSend(0);
			mApp.getSQLiteHelper().updateNewsSend(mApp,item.getRowId(), item.getIsSend());
			switch(item.getType()){
			case 10:
				// findViewWithTag returns null when the row is off screen. In that case only the
				// stored status changes, and getView shows it the next time the row is bound.
				ProgressBar bar_txt = (ProgressBar)mListView.findViewWithTag("txt_probar_" + item.getSequence());
				ImageView failed_txt = (ImageView)mListView.findViewWithTag("txt_failed_" + item.getSequence());
				if(bar_txt != null && failed_txt != null){
					onShowStatus(item.getIsSend(), bar_txt, failed_txt, listener);
				}
				// Text resend passes the row id narrowed to int.
				mLogic.sendTextMsg(item.getContent(), (int)item.getRowId());
				break;
			case 30:
				ProgressBar bar_audio = (ProgressBar)mListView.findViewWithTag("audio_probar_" + item.getContent());
				ImageView failed_audio = (ImageView)mListView.findViewWithTag("audio_failed_" + item.getContent());
				if(bar_audio != null && failed_audio != null){
					onShowStatus(item.getIsSend(), bar_audio, failed_audio, listener);
				}
				mLogic.sendFileMsg(item);
				break;
			case 20:
				ProgressBar bar_pic = (ProgressBar)mListView.findViewWithTag("pic_probar_" + item.getContent());
				ImageView failed_pic = (ImageView)mListView.findViewWithTag("pic_failed_" + item.getContent());
				if(bar_pic != null && failed_pic != null){
					onShowStatus(item.getIsSend(), bar_pic, failed_pic, listener);
				}
				mLogic.sendFileMsg(item);
				break;
			case 40:
				// Location messages use the pic_ tag prefix, matching how getView tags
				// MyLocationType rows.
				ProgressBar bar_loc = (ProgressBar)mListView.findViewWithTag("pic_probar_" + item.getContent());
				ImageView failed_loc = (ImageView)mListView.findViewWithTag("pic_failed_" + item.getContent());
				if(bar_loc != null && failed_loc != null){
					onShowStatus(item.getIsSend(), bar_loc, failed_loc, listener);
				}
				mLogic.onSendLocationMsg((int)item.getRowId(), item.getLatitude(), item.getLongitude(), item.getContent());
				break;
			case 50:
				// The file tags must match the strings built in getView, including the row id
				// suffix.
				ProgressBar sendBar = (ProgressBar)mListView.findViewWithTag("File_probar_" + item.getContent() + "_" + item.getRowId());
				ImageView reSendImg = (ImageView)mListView.findViewWithTag("file_failed_" + item.getContent() + "_" + item.getRowId());
				TextView failed_text = (TextView)mListView.findViewWithTag("file_failed_text_" + item.getContent() + "_" + item.getRowId());
				if(sendBar != null && reSendImg != null && failed_text != null){
					onShowFileStatus(item, sendBar, failed_text, reSendImg);
				}
				mLogic.sendFileMsg(item);
				break;
			}
		}
	}
	
}
