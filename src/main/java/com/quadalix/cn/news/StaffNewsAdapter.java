/*
 * Feeds a chat-style ListView of staff news messages. Each row position becomes a row id through
 * the news list held by StaffNewsLogic, and that id becomes a NewsItem. The item's message code
 * (10, 20, 30, 40 or 50), together with whether the current user sent it, selects one of eleven
 * row layouts; any other code falls back to type 0 and is shown as a time row. getView inflates a
 * layout once per recycled view, caches its children in a ViewHolder, then binds avatars and
 * previews through Glide, status indicators and one ItemListener per bind. Status views are tagged
 * with strings built from the message's sequence, content or row id, and reSendMsg later finds
 * those same views with findViewWithTag to refresh them in place.
 */
package com.quadalix.cn.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateInfo;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;
import org.talbenor.logic.PictureLogic;

public class StaffNewsAdapter extends BaseAdapter {
	
	private StaffNewsLogic mLogic ;
	private StaffNewsActivity mActivity ;
	private LayoutInflater inflater ; 
	private TeamApplication mApp ;
	/**
	 * The list itself; it is searched with findViewWithTag to update rows that are on screen
	 * without a full rebind.
	 */
	private ListView mListView ;
	
	private DateLogic mDateLogic ;
	/**
	 * Date parts of the app's current time, recomputed at the start of every onShowTime call.
	 */
	private DateInfo mDateInfo ;
	
	private PictureLogic mPictureLogic ;
	private FileLogic mFileLogic ;
	/**
	 * Largest box for picture and map previews, 150dp on each side converted to pixels; minWidth
	 * and minHeight give the 50dp floor used for very thin or very flat pictures.
	 */
	private int viewWidth ;
	private int viewHeight ;
	private int minWidth ;
	private int minHeight ;
	
	/**
	 * Row view types run from 0 to 10 with no gaps, because ListView only accepts values from 0 up
	 * to getViewTypeCount() - 1, so TypeCount is one more than the largest. A new type needs a
	 * constant here, a case in both getItemViewType and getView, and a larger TypeCount.
	 */
	private static final int TimeType = 0 ;					//type=0 時間
	private static final int MyContentType = 1 ; 			//type=10 自己發送的文字消息
	private static final int MyPicType = 2 ;				//type=20 自己發送的圖片消息
	private static final int MyAudioType = 3 ;				//type=30 自己發送的音頻消息
	private static final int MyLocationType = 4 ;			//type=40 自己發送的位置消息
	private static final int ContentType = 5 ;				//type=10 別人發送的文字消息
	private static final int PicType = 6 ;					//type=20 別人發送的圖片消息
	private static final int AudioType = 7 ;				//type=30 別人發送的音頻消息
	private static final int LocationType = 8 ;				//type=40 別人發送的位置消息
	private static final int MyFileType = 9 ;				//type=50 自己發送的文件消息
	private static final int FileType = 10 ;				//type=50 別人發送的文件消息
	private static final int TypeCount = 11 ;				//上面所有類型總數
	
	/**
	 * Converts the preview bounds from dp to pixels once, so the sizing code in displayPicImage
	 * and displayLocImage works in pixels.
	 */
	public StaffNewsAdapter(StaffNewsActivity mStaffNews, StaffNewsLogic mLogic, ListView mListView) {
		this.mLogic = mLogic ;
		this.mActivity = mStaffNews ;
		this.mListView = mListView ;
		inflater = LayoutInflater.from(mStaffNews) ;
		mApp = (TeamApplication) mStaffNews.getApplication() ;
		this.mDateLogic = new DateLogic(mApp) ;
		this.mPictureLogic = new PictureLogic() ;
		viewWidth = mPictureLogic.dip2px(mStaffNews, 150) ;
		viewHeight = mPictureLogic.dip2px(mStaffNews, 150) ;
		this.minWidth = mPictureLogic.dip2px(mStaffNews, 50) ;
		this.minHeight = mPictureLogic.dip2px(mStaffNews, 50) ;
		this.mFileLogic = new FileLogic() ;
	}

	@Override
	public int getCount() {
		// One row per entry in the ordered news list; time rows count as entries too.
		return mLogic.getNewsData().getNewsListSize() ;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	/**
	 * 根据数据源的position返回需要显示的的layout的type
	 * type的值必须从0开始
	 */
	@Override
	public int getItemViewType(int position) {
		// Two-step lookup: position to row id through the ordered list, then row id to NewsItem
		// through the map. getView and the picture click handler repeat the same lookup.
		long RowId = mLogic.getNewsData().getNewsListItem(position) ;
		NewsItem item = mLogic.getNewsData().getNewsMap(RowId) ;
		int type = 0 ;
		switch (item.getType()) {
		case 10:
			// A sender id equal to the logged-in user's id picks the "My" layout of the pair; any
			// other sender picks the plain one.
			if(item.getSendId() == mApp.getUserInfo().getUserId())
				type = MyContentType ; 
			else
				type = ContentType ;
			break;
		case 20:
			if(item.getSendId() == mApp.getUserInfo().getUserId())
				type = MyPicType ; 
			else
				type = PicType ;
			break;
		case 30:
			if(item.getSendId() == mApp.getUserInfo().getUserId())
				type = MyAudioType ; 
			else
				type = AudioType ;
			break;
		case 40:
			if(item.getSendId() == mApp.getUserInfo().getUserId())
				type = MyLocationType ; 
			else
				type = LocationType ;
			break;
		case 50:
			if(item.getSendId() == mApp.getUserInfo().getUserId())
				type = MyFileType ; 
			else
				type = FileType ;
			break;
		default:
			break;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return TypeCount;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder = null ;
		
		// A null convertView means no recycled row is available. ListView only hands back a view
		// built for the same view type, so the holder read from the tag in the else branch has the
		// fields that type filled in. Each case looks up only the child views its layout uses and
		// the rest stay null, so each binding case below must touch only the fields its own case
		// set.
		if (convertView == null) {
			mViewHolder = new ViewHolder() ;
			switch (getItemViewType(position)) {
			case TimeType:
				convertView = inflater.inflate(R.layout.list_news_time_item, null) ;
				mViewHolder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text) ;
				break;
			case MyContentType:
				convertView = inflater.inflate(R.layout.list_news_mycontent_item, null) ;
				mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image) ;
				mViewHolder.item_content_text = (TextView) convertView.findViewById(R.id.item_content_text) ;
				mViewHolder.item_sending_probar = (ProgressBar) convertView.findViewById(R.id.item_sending_probar) ;
				mViewHolder.item_sendfailed = (ImageView) convertView.findViewById(R.id.item_sendfailed) ;
				break;
			case MyPicType:
				convertView = inflater.inflate(R.layout.list_news_mypic_item, null) ;
				mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image) ;
				mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image) ;
				mViewHolder.item_pic_layout = (RelativeLayout) convertView.findViewById(R.id.item_pic_layout) ;
				mViewHolder.item_sending_probar = (ProgressBar) convertView.findViewById(R.id.item_sending_probar) ;
				mViewHolder.item_sendfailed = (ImageView) convertView.findViewById(R.id.item_sendfailed) ;
				break;
			case MyAudioType:
				convertView = inflater.inflate(R.layout.list_news_myaudio_item, null) ;
				mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image) ;
				mViewHolder.item_audio_image = (ImageView) convertView.findViewById(R.id.item_audio_image) ;
				mViewHolder.item_audio_time_text = (TextView)convertView.findViewById(R.id.item_audio_time_text) ;
				mViewHolder.item_sending_probar = (ProgressBar) convertView.findViewById(R.id.item_sending_probar) ;
				mViewHolder.item_sendfailed = (ImageView) convertView.findViewById(R.id.item_sendfailed) ;
				break;
			case MyLocationType:
				convertView = inflater.inflate(R.layout.list_news_mylocation_item, null) ;
				mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image) ;
				mViewHolder.item_location_image = (ImageView) convertView.findViewById(R.id.item_location_image) ;
				mViewHolder.item_pic_layout = (RelativeLayout) convertView.findViewById(R.id.item_pic_layout) ;
				mViewHolder.item_sending_probar = (ProgressBar) convertView.findViewById(R.id.item_sending_probar) ;
				mViewHolder.item_sendfailed = (ImageView) convertView.findViewById(R.id.item_sendfailed) ;
				break;
			case ContentType:
				convertView = inflater.inflate(R.layout.list_staff_news_content_item, null) ;
				mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image) ;
				mViewHolder.item_content_text = (TextView) convertView.findViewById(R.id.item_content_text) ;
				break;
			case PicType:
				convertView = inflater.inflate(R.layout.list_staff_news_pic_item, null) ;
				mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image) ;
				mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image) ;
				mViewHolder.item_pic_layout = (RelativeLayout) convertView.findViewById(R.id.item_pic_layout) ;
				mViewHolder.item_sending_probar = (ProgressBar) convertView.findViewById(R.id.item_sending_probar) ;
				break;
			case AudioType:
				convertView = inflater.inflate(R.layout.list_staff_news_audio_item, null) ;
				mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image) ;
				mViewHolder.item_audio_image = (ImageView) convertView.findViewById(R.id.item_audio_image) ;
				mViewHolder.item_audio_play_flag = (ImageView) convertView.findViewById(R.id.item_audio_play_flag) ;
				mViewHolder.item_audio_time_text = (TextView)convertView.findViewById(R.id.item_audio_time_text) ;
				mViewHolder.item_time_layout = (LinearLayout) convertView.findViewById(R.id.item_time_layout) ;
				mViewHolder.item_sending_probar = (ProgressBar) convertView.findViewById(R.id.item_sending_probar) ;
				break;
			case LocationType:
				convertView = inflater.inflate(R.layout.list_staff_location_item, null) ;
				mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image) ;
				mViewHolder.item_location_image = (ImageView) convertView.findViewById(R.id.item_location_image) ;
				mViewHolder.item_pic_layout = (RelativeLayout) convertView.findViewById(R.id.item_pic_layout) ;
				mViewHolder.item_sending_probar = (ProgressBar) convertView.findViewById(R.id.item_sending_probar) ;
				break;
			case MyFileType:
				convertView = inflater.inflate(R.layout.list_news_myfile_item, null) ;
				mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image) ;
				mViewHolder.item_sendfailed = (ImageView) convertView.findViewById(R.id.item_sendfailed) ;
				mViewHolder.item_file_image = (ImageView) convertView.findViewById(R.id.item_file_image) ;
				mViewHolder.item_file_name_text = (TextView) convertView.findViewById(R.id.item_file_name_text) ;
				mViewHolder.item_file_size_text = (TextView) convertView.findViewById(R.id.item_file_size_text) ;
				mViewHolder.item_file_failed_text = (TextView) convertView.findViewById(R.id.item_file_failed_text) ;
				mViewHolder.item_sending_probar = (ProgressBar) convertView.findViewById(R.id.item_sending_probar) ;
				mViewHolder.item_file_layout = (LinearLayout) convertView.findViewById(R.id.item_file_layout) ;
				break;
			case FileType:
				convertView = inflater.inflate(R.layout.list_staff_news_file_item, null) ;
				mViewHolder.item_head_image = (ImageView) convertView.findViewById(R.id.item_head_image) ;
				mViewHolder.item_file_image = (ImageView) convertView.findViewById(R.id.item_file_image) ;
				mViewHolder.item_file_name_text = (TextView) convertView.findViewById(R.id.item_file_name_text) ;
				mViewHolder.item_file_size_text = (TextView) convertView.findViewById(R.id.item_file_size_text) ;
				mViewHolder.item_file_layout = (LinearLayout) convertView.findViewById(R.id.item_file_layout) ;
				break;
			}
			// Storing the holder on the view lets later binds of this view skip findViewById.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		long RowId = mLogic.getNewsData().getNewsListItem(position) ;
		final NewsItem item = mLogic.getNewsData().getNewsMap(RowId) ;
		// Sender lookup from the department data, used for the avatar URL in the binding cases
		// below.
		StaffItem mStaffItem = mApp.getDepartData().getStaffMap(item.getSendId()) ;
		

		// A fresh listener per bind captures this row's item and position, so a recycled view
		// never reports the message it showed before.
		final ItemListener listener = new ItemListener(item, position) ;
		
		switch (getItemViewType(position)) {
		case TimeType:
			onShowTime(mViewHolder.item_time_text, item.getTime()) ;
			break;
		case MyContentType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position)  ;
			mViewHolder.item_content_text.setOnLongClickListener(listener); 
			
			// Tags are keyed by the message sequence, and reSendMsg builds the same strings to
			// find these two views later. Rebinding a recycled view overwrites them with the new
			// message's keys.
			mViewHolder.item_sending_probar.setTag("txt_probar_"+item.getSequence());
			mViewHolder.item_sendfailed.setTag("txt_failed_"+item.getSequence());
			onShowStatus(item.getIsSend(), mViewHolder.item_sending_probar, mViewHolder.item_sendfailed, listener) ;
			mViewHolder.item_head_image.setOnClickListener(listener);
			// Also attaches link handling, so phone numbers, email addresses and websites in the
			// text call back into the same listener.
			setTextSpannable(listener, mViewHolder.item_content_text, item.getSequence());
			break;
		case MyPicType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position)  ;
			displayPicImage(mViewHolder.item_pic_image, item.getSmall_pic(), position) ;
			mViewHolder.item_pic_image.setOnClickListener(listener);
			
			mViewHolder.item_pic_image.setOnLongClickListener(listener) ;
			mViewHolder.item_pic_layout.setOnLongClickListener(listener) ;
			
			// Picture rows key their status views by content with the pic_ prefix, the same prefix
			// the location rows below use; reSendMsg looks up both codes 20 and 40 with it.
			mViewHolder.item_sending_probar.setTag("pic_probar_"+item.getContent());
			mViewHolder.item_sendfailed.setTag("pic_failed_"+item.getContent());
			onShowStatus(item.getIsSend(), mViewHolder.item_sending_probar, mViewHolder.item_sendfailed, listener) ;
			mViewHolder.item_head_image.setOnClickListener(listener);
			break;
		case MyAudioType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position)  ;
			// The audio image tag joins content and position, so two rows with the same content
			// still get different tags.
			mViewHolder.item_audio_image.setTag("audio"+item.getContent()+position);
			mViewHolder.item_audio_image.setOnClickListener(listener);
			// The duration is shown with two apostrophes after the number; for example, 12 is
			// shown as 12''.
			mViewHolder.item_audio_time_text.setText(item.getAudioTime()+"''");
			mViewHolder.item_audio_image.setOnLongClickListener(listener) ;
			
			mViewHolder.item_sending_probar.setTag("audio_probar_"+item.getContent());
			mViewHolder.item_sendfailed.setTag("audio_failed_"+item.getContent());
			onShowStatus(item.getIsSend(), mViewHolder.item_sending_probar, mViewHolder.item_sendfailed, listener) ;
			
			// Sets the audio image width from the clip length, computing and caching that width on
			// the item the first time.
			showAudioLen(item, mViewHolder.item_audio_image) ;
			mViewHolder.item_head_image.setOnClickListener(listener);
			break;
		case MyLocationType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position)  ;
			// Builds a static map request centred on the message coordinates, longitude first and
			// then latitude, at zoom 14 and size 300*195, with one marker on the same spot.
			// displayLocImage sizes the view to that 300 by 195 ratio.
			String path = "http://restapi.amap.com/v3/staticmap?scale=2&location="
					+item.getLongitude()+","+item.getLatitude()
					+"&zoom=14&size=300*195&markers=mid,,A:"
					+item.getLongitude()+","+item.getLatitude()
					+"&key=YOUR_AMAP_KEY";
			displayLocImage(mViewHolder.item_location_image, path, position) ;
			mViewHolder.item_location_image.setOnClickListener(listener);
			
			mViewHolder.item_location_image.setOnLongClickListener(listener) ;
			mViewHolder.item_pic_layout.setOnLongClickListener(listener) ;
			
			mViewHolder.item_sending_probar.setTag("pic_probar_"+item.getContent());
			mViewHolder.item_sendfailed.setTag("pic_failed_"+item.getContent());
			onShowStatus(item.getIsSend(), mViewHolder.item_sending_probar, mViewHolder.item_sendfailed, listener) ;
			mViewHolder.item_head_image.setOnClickListener(listener);
			break;
		case ContentType:
			// Staff ids 10000 and 10001 get the bundled admin logo instead of a loaded avatar;
			// every other sender goes through Glide.
			if(item.getStaffId() == 10000){
				mViewHolder.item_head_image.setTag("logo") ;
				mViewHolder.item_head_image.setImageResource(R.drawable.admin_logo);
			}else if(item.getStaffId() == 10001){
				mViewHolder.item_head_image.setTag("logo") ;
				mViewHolder.item_head_image.setImageResource(R.drawable.admin_logo);
			}else{
				displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position)  ;
			}
			setTextSpannable(listener, mViewHolder.item_content_text, item.getSequence());
			mViewHolder.item_head_image.setOnClickListener(listener);
			mViewHolder.item_content_text.setOnLongClickListener(listener);
			break;
		case PicType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position)  ;
			mViewHolder.item_head_image.setOnClickListener(listener);
			
			displayPicImage(mViewHolder.item_pic_image, item.getSmall_pic(), position) ;
			
			mViewHolder.item_pic_image.setOnClickListener(listener);
			mViewHolder.item_pic_image.setOnLongClickListener(listener) ;
			mViewHolder.item_pic_layout.setOnLongClickListener(listener) ;
			
			// Received pictures and locations pass no time layout, so only the progress bar reacts
			// to the status.
			onShowDownStatus(item.getIsSend(), mViewHolder.item_sending_probar, null) ;
			break;
		case AudioType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position)  ;
			mViewHolder.item_audio_image.setTag("audio"+item.getContent()+position);
			// The unread flag is tagged with the bare content string, which the audio click
			// handler uses to find and hide it.
			mViewHolder.item_audio_play_flag.setTag(item.getContent());
			mViewHolder.item_audio_time_text.setText(item.getAudioTime()+"''");
			mViewHolder.item_audio_image.setOnClickListener(listener);
			mViewHolder.item_head_image.setOnClickListener(listener);
			mViewHolder.item_audio_image.setOnLongClickListener(listener) ;
			// An AudioPaly value of 0 shows the unread flag; the audio click handler sets the
			// value to 1 and hides the flag.
			if(item.getAudioPaly() == 0)
				mViewHolder.item_audio_play_flag.setVisibility(View.VISIBLE);
			else
				mViewHolder.item_audio_play_flag.setVisibility(View.GONE);
			
			// While the status is 0 the progress bar replaces the duration layout; any other
			// status shows the duration.
			onShowDownStatus(item.getIsSend(), mViewHolder.item_sending_probar, mViewHolder.item_time_layout) ;
			showAudioLen(item, mViewHolder.item_audio_image) ;
			break;
		case LocationType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position)  ;
			mViewHolder.item_head_image.setOnClickListener(listener);
			String path2 = "http://restapi.amap.com/v3/staticmap?scale=2&location="
					+item.getLongitude()+","+item.getLatitude()
					+"&zoom=14&size=300*195&markers=mid,,A:"
					+item.getLongitude()+","+item.getLatitude()
					+"&key=YOUR_AMAP_KEY";
			displayLocImage(mViewHolder.item_location_image, path2, position) ;
			mViewHolder.item_location_image.setOnClickListener(listener);
			
			mViewHolder.item_location_image.setOnLongClickListener(listener) ;
			mViewHolder.item_pic_layout.setOnLongClickListener(listener) ;

			onShowDownStatus(item.getIsSend(), mViewHolder.item_sending_probar, null) ;
			break;
		case MyFileType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position)  ;
			mViewHolder.item_file_name_text.setText(item.getTitle());
			mViewHolder.item_file_size_text.setText(mFileLogic.getFormetFileSize(item.getFile_size()));
			
			// File rows key three views by content plus row id, and reSendMsg rebuilds the same
			// three strings for code 50.
			mViewHolder.item_sending_probar.setTag("File_probar_"+item.getContent()+"_"+item.getRowId());
			mViewHolder.item_sendfailed.setTag("file_failed_"+item.getContent()+"_"+item.getRowId());
			mViewHolder.item_file_failed_text.setTag("file_failed_text_"+item.getContent()+"_"+item.getRowId());
			onShowFileType(item.getFile_type(), mViewHolder.item_file_image);
			// Sets the progress bar, resend icon and failure text from the item's send status,
			// with progress read from the file transfer logic.
			onShowFileStatus(item, mViewHolder.item_sending_probar, mViewHolder.item_file_failed_text, mViewHolder.item_sendfailed) ;
			
			// Here the resend icon gets its click listener on every bind, whereas the other
			// own-message rows only get it inside onShowStatus when the status is 2.
			mViewHolder.item_sendfailed.setOnClickListener(listener);
			mViewHolder.item_head_image.setOnClickListener(listener);
			mViewHolder.item_file_layout.setOnClickListener(listener);
			mViewHolder.item_file_layout.setOnLongClickListener(listener);
			break;
		case FileType:
			displayHeadImage(mViewHolder.item_head_image, mStaffItem.getUserUrl(), position)  ;
			mViewHolder.item_file_name_text.setText(item.getTitle());
			mViewHolder.item_file_size_text.setText(mFileLogic.getFormetFileSize(item.getFile_size()));
			onShowFileType(item.getFile_type(), mViewHolder.item_file_image);
			
			mViewHolder.item_head_image.setOnClickListener(listener);
			mViewHolder.item_file_layout.setOnClickListener(listener);
			mViewHolder.item_file_layout.setOnLongClickListener(listener);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Union of the child views of all row layouts. A given holder only has the fields its view
	 * type looked up; all others stay null.
	 */
	private class ViewHolder {
		
		TextView item_time_text ;				//type=0 时间
		LinearLayout item_time_layout ;			//音频的时长
		TextView item_content_text ; 			//type=10 文字消息
		TextView item_audio_time_text ; 		//type=30 音频消息
		TextView item_file_name_text ;			//type=50 文件名称
		TextView item_file_size_text ;			//type=50 文件大小
		ImageView item_file_image ;				//type=50 文件类型
		ImageView item_audio_play_flag ; 		//type=30 音频消息
		ImageView item_audio_image ; 			//type=30 音频消息
		ImageView item_location_image ; 		//type=40 位置消息
		ImageView item_pic_image ; 				//type=20 图片消息
		RelativeLayout item_pic_layout ; 		//type=20 图片消息
		ImageView item_head_image ;
		ImageView item_sendfailed ; 			//发送状态
		ProgressBar item_sending_probar ; 		//发送状态
		TextView item_file_failed_text ;		//type=50 发送失败提示语
		LinearLayout item_file_layout ;			//type=50 文件背景
	}
	
	/**
	 * Handles taps, long presses and link taps for one bound row, holding the NewsItem and
	 * position captured at bind time. One instance serves every clickable view of that row, so
	 * onClick and onLongClick branch on the view id.
	 */
	private class ItemListener implements View.OnClickListener , View.OnLongClickListener,TextSpannable.OnLinkedClickListener {
		
		private NewsItem item ;
		private int position ;
		
		public ItemListener(NewsItem item, int position) {
			this.item = item ;
			this.position = position ;
		}
		
		@Override
		public void onClickPhoneNumber(String number) {
			// Phone links pass the message row id along with the number; email and website links
			// pass only the text.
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
			switch (v.getId()) {
			case R.id.item_pic_image:
				// Audio playback is stopped before the gallery opens, as it is in the head image
				// branch.
				mActivity.onStopPlayer() ;
				Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
				PicData data = new PicData() ;
				ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>() ;
				// Scans every row in list order and collects each code-20 message into the gallery
				// list. Inside the loop the local item shadows the field, so this.item is the
				// picture that was tapped.
				for (int i = 0; i < getCount(); i++) {
					long RowId = mLogic.getNewsData().getNewsListItem(i) ;
					NewsItem item = mLogic.getNewsData().getNewsMap(RowId) ;
					if(item.getType() == 20){
						ImageUrlItem mItem = new ImageUrlItem() ; 
						// With no thumbnail URL, the content itself becomes the full-size URL and
						// no small URL is set.
						if(TextUtils.isEmpty(item.getSmall_pic())){
							mItem.setBig_pic_url(item.getContent());
						}else{
							mItem.setSmall_pic_url(item.getSmall_pic());
							mItem.setBig_pic_url(item.getBig_pic());
						}
						imageUrls.add(mItem);
						// The gallery opens at the index of the collected picture whose thumbnail
						// matches the tapped one, and if several match, the last one wins. For
						// example, pictures at rows 2, 5 and 9 with the tap on row 5 give index 1.
						if(item.getSmall_pic().equals(this.item.getSmall_pic())){
							data.setIndex(imageUrls.size()-1);
						}
					}
				}
				data.setImageUrls(imageUrls);
				Bundle mBundle = new Bundle() ;
				mBundle.putParcelable("picData", data);
				intent.putExtras(mBundle) ;
				mActivity.startActivityForResult(intent, 1);
				break;
			case R.id.item_head_image:
				mActivity.onStopPlayer() ;
				StaffItem mStaffItem = mApp.getDepartData().getStaffMap(this.item.getSendId()) ;
				// Ids 10000 and 10001 do nothing on tap. Any other sender opens the staff profile
				// with the StaffItem, StartType true and the message's staff id.
				if(mStaffItem.getUserId() == 10000){
					
				}else if(mStaffItem.getUserId() == 10001){
					
				}else{
					Intent intent4 = new Intent(mActivity, StaffInfoActivity.class);
					intent4.putExtra("StaffItem", mStaffItem);
					intent4.putExtra("StartType", true);
					intent4.putExtra("StaffId", this.item.getStaffId()) ;
					mActivity.startActivity(intent4) ;
				}
				break;
			case R.id.item_file_layout:
				// Opens the file receive screen with the file URL taken from content, plus the
				// size, title and row id.
				Intent intent3 = new Intent(mActivity,FileRecvCheck.class);
				intent3.putExtra("File_url", this.item.getContent());
				intent3.putExtra("File_size", this.item.getFile_size());
				intent3.putExtra("File_name", this.item.getTitle());
				intent3.putExtra("RowId", this.item.getRowId());
				mActivity.startActivity(intent3) ;
				break;
			case R.id.item_location_image:
				Intent intent2 = new Intent(mActivity, NavigationActivity.class);
				intent2.putExtra("latitude", this.item.getLatitude()) ;
				intent2.putExtra("longitude", this.item.getLongitude()) ;
				intent2.putExtra("addressName", this.item.getContent());
				mActivity.startActivity(intent2) ;
				break;
			case R.id.item_audio_image:
				// Marks the clip as played on the in-memory item and hides its unread flag if that
				// row is on screen. It then stores the new value in SQLite and asks the activity
				// to play the clip at this position.
				item.setAudioPaly(1);
				ImageView flag = (ImageView) mListView.findViewWithTag(this.item.getContent()) ;
				if(flag != null)
					flag.setVisibility(View.GONE);
				mApp.getSQLiteHelper().updateNewsAudioPlay(mActivity, item.getRowId(), item.getAudioPaly()) ;
				mActivity.onStartPlayer(this.item.getContent(),position) ;
				break;
			case R.id.item_sendfailed:
				// The resend icon is only visible when the status is 2, so this branch resends a
				// message that failed.
				reSendMsg(item, this) ;
				break;
			}
		}
		
		
		@Override
		public boolean onLongClick(View v) {
			// Every listed view passes the item to StaffNewsLogic. Returning true for any view
			// consumes the press, so no click follows it.
			switch (v.getId()) {
			case R.id.item_pic_layout:
			case R.id.item_pic_image:
			case R.id.item_content_text:
			case R.id.item_file_layout:
			case R.id.item_location_image:
			case R.id.item_audio_image:
				mLogic.onItemLongClick(item) ;
				break;
			}
			return true;
		}	
		
	}
	
	/**
	 * A new TextSpannable is made for each bind, so link taps in this text reach this row's own
	 * listener.
	 */
	private void setTextSpannable(TextSpannable.OnLinkedClickListener listener, TextView textView, CharSequence text){
		TextSpannable mTextSpannable = new TextSpannable(listener) ;
		mTextSpannable.setSpannable(textView, text) ;
	}
	
	
	private void showAudioLen(NewsItem item, ImageView audioImg) {
		// A stored length of 0 means it has not been computed yet; the width from NewsMediaLogic
		// is cached on the item so later binds reuse it.
		if(item.getAudioLen() == 0){
			int audioLen = NewsMediaLogic.getAudioShowLen(mApp, item.getAudioTime()) ;
			item.setAudioLen(audioLen);
		}
		// The cast requires the audio image's parent to be a LinearLayout in every layout that
		// reaches this method.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) audioImg.getLayoutParams() ;
		params.width = item.getAudioLen() ;
		audioImg.setLayoutParams(params);
	}
	
	
	/**
	 * Used for messages from others. time_layout may be null for rows that have no duration view,
	 * and both null checks guard that case.
	 */
	private void onShowDownStatus(int status, ProgressBar sendBar, LinearLayout time_layout){
		if(status == 0){
			sendBar.setVisibility(View.VISIBLE);
			if(time_layout != null)
				time_layout.setVisibility(View.GONE);
		}else{
			sendBar.setVisibility(View.INVISIBLE);
			if(time_layout != null)
				time_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Status 0 shows the progress bar, status 2 shows the resend icon and attaches the listener to
	 * it, and any other value hides both. Hidden views use INVISIBLE rather than GONE, so they
	 * keep their space in the row.
	 */
	private void onShowStatus(int status, ProgressBar sendBar, ImageView reSendImg, View.OnClickListener listener){
		if(status == 0){
			sendBar.setVisibility(View.VISIBLE);
		}else{
			sendBar.setVisibility(View.INVISIBLE);
		}
		
		if(status == 2){
			reSendImg.setVisibility(View.VISIBLE);
			if(listener != null)
				reSendImg.setOnClickListener(listener);
		}else{
			reSendImg.setVisibility(View.INVISIBLE);
		}
	}
	
	private void onShowFileStatus(NewsItem item, ProgressBar sendBar, TextView failed_text, ImageView reSendImg) {
		
		if(item.getIsSend() == 0){
			sendBar.setVisibility(View.VISIBLE);
			// While sending, the bar's progress is the offset that NewFileAsyncLogic reports for
			// this item.
			sendBar.setProgress(NewFileAsyncLogic.getInstance(mActivity).getOffset(item));
		}else{
			sendBar.setVisibility(View.INVISIBLE);
		}
		
		// Status 2 shows both the resend icon and the failure text; any other status hides both.
		if(item.getIsSend() == 2){
			reSendImg.setVisibility(View.VISIBLE);
			failed_text.setVisibility(View.VISIBLE);
		}else{
			reSendImg.setVisibility(View.INVISIBLE);
			failed_text.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * Codes 0 to 3 each select one of four specific document icons; any other code gets the
	 * generic file icon.
	 */
	private void onShowFileType(int file_type, ImageView item_file_image) {
		switch (file_type) {
		case 0:
			item_file_image.setImageResource(R.drawable.word_logo);
			break;
		case 1:
			item_file_image.setImageResource(R.drawable.excel_logo);
			break;
		case 2:
			item_file_image.setImageResource(R.drawable.ppt_logo);
			break;
		case 3:
			item_file_image.setImageResource(R.drawable.pdf_logo);
			break;
		default:
			item_file_image.setImageResource(R.drawable.file_other_logo);
			break;
		}
	}
	

	
	/**
	 * Times are in seconds. The cut-offs are one day (86400), two days (172800) and seven days
	 * (604800) before now. Within each band, the day comparison against "now"
	 * picks between the labels.
	 */
	private void onShowTime(TextView item_time_text, int time) {
		// Both times are in seconds and are widened to long before the multiplication by 1000,
		// because an int number of seconds times 1000 would overflow an int.
		int sys_time = mApp.getCurrSystermTime() ;
		mDateInfo = mDateLogic.getDateInfo((long) sys_time * 1000) ;
		DateInfo info = mDateLogic.getDateInfo((long) time*1000) ;
		// Age of the message in seconds. For example, a message 90000 seconds old falls in the
		// second band: if its day number is one less than today's it gets the yesterday label,
		// otherwise the day-before-yesterday label.
		int Time = sys_time-time ;
		// Under a day old, a matching day number prints bare hours and minutes; otherwise the time
		// belongs to the previous day.
		if(Time < 86400){
			if(mDateInfo.getDay() == info.getDay())
				item_time_text.setText(info.getHours()+":"+info.getMinutes());
			else{
				item_time_text.setText("昨天 "+info.getHours()+":"+info.getMinutes()) ;
			}
			
		}else if(Time < 172800){
			if(mDateInfo.getDay() == info.getDay()+1)
				item_time_text.setText("昨天 "+info.getHours()+":"+info.getMinutes()) ;
			else{
				item_time_text.setText("前天 "+info.getHours()+":"+info.getMinutes()) ;
			}
		}else if(Time < 604800){
			// Between two and seven days old, a day gap other than two prints the weekday text
			// that DateInfo supplies.
			if(mDateInfo.getDay() == info.getDay()+2)
				item_time_text.setText("前天 "+info.getHours()+":"+info.getMinutes()) ;
			else{
				item_time_text.setText(info.getWeek()+" "+info.getHours()+":"+info.getMinutes()) ;
			}
		}else{
			// Older than 604800 seconds, the label shows month, day and time.
			item_time_text.setText(info.getMonth()+"月"+info.getDays()+"日 "+info.getHours()+":"+info.getMinutes()) ;
		}
	}
	
	/**
	 * Resets the status to 0 and writes it to SQLite before resending, so the row also shows as
	 * sending on its next bind.
	 */
	private void reSendMsg(NewsItem item, View.OnClickListener listener) {
		
		item.setIsSend(0) ;
		mApp.getSQLiteHelper().updateNewsSend(mApp, item.getRowId(), item.getIsSend());
		
		switch (item.getType()) {
		case 10:
			// The row may be scrolled off or its view reused for another message, so each lookup
			// by tag can return null. The in-place refresh runs only when every needed view is
			// found; the send itself runs either way.
			ProgressBar bar = (ProgressBar) mListView.findViewWithTag("txt_probar_"+item.getSequence()) ;
			ImageView failed = (ImageView) mListView.findViewWithTag("txt_failed_"+item.getSequence()) ;
			if(bar != null && failed != null)
				onShowStatus(item.getIsSend(), bar, failed, listener) ;
			// Text is resent from the content with the row id narrowed to int, while pictures,
			// audio and files go through sendFileMsg with the whole item.
			mLogic.sendTextMsg(item.getContent(), (int)item.getRowId());
			break;
		case 20:
			bar = (ProgressBar) mListView.findViewWithTag("pic_probar_"+item.getContent()) ;
			failed = (ImageView) mListView.findViewWithTag("pic_failed_"+item.getContent()) ;
			if(bar != null && failed != null)
				onShowStatus(item.getIsSend(), bar, failed, listener) ;
			mLogic.sendFileMsg(item);
			break;
		case 30:
			bar = (ProgressBar) mListView.findViewWithTag("audio_probar_"+item.getContent()) ;
			failed = (ImageView) mListView.findViewWithTag("audio_failed_"+item.getContent()) ;
			if(bar != null && failed != null)
				onShowStatus(item.getIsSend(), bar, failed, listener) ;
			mLogic.sendFileMsg(item);
			break;
		case 40:
			// Location rows are found with the pic_ prefix that getView sets for MyLocationType.
			bar = (ProgressBar) mListView.findViewWithTag("pic_probar_"+item.getContent()) ;
			failed = (ImageView) mListView.findViewWithTag("pic_failed_"+item.getContent()) ;
			if(bar != null && failed != null)
				onShowStatus(item.getIsSend(), bar, failed, listener) ;
			// Location resend passes row id, latitude, longitude and the address text kept in
			// content.
			mLogic.onSendLocationMsg((int)item.getRowId(),item.getLatitude(), item.getLongitude(), item.getContent());
			break;
		case 50:
			ProgressBar sendBar = (ProgressBar) mListView.findViewWithTag("File_probar_"+item.getContent()+"_"+item.getRowId()) ;
			ImageView reSendImg = (ImageView) mListView.findViewWithTag("file_failed_"+item.getContent()+"_"+item.getRowId()) ;
			TextView failed_text = (TextView) mListView.findViewWithTag("file_failed_text_"+item.getContent()+"_"+item.getRowId()) ;
			if(sendBar != null && reSendImg != null && failed_text != null)
				onShowFileStatus(item, sendBar, failed_text, reSendImg) ;
			mLogic.sendFileMsg(item);
			break;
		}
	}
	
	
	/**
	 * Loads the avatar with the default head drawable as placeholder, as fallback for a null URL
	 * and as error image. Corners are rounded through RoundedCornersTransformation with arguments
	 * 4 and 0, and the source is cached on disk.
	 */
	private void displayHeadImage(ImageView item_head_image, String url, int position) {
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
	
	private void displayPicImage(final ImageView pic_image, String url, int position) {
		// Glide's into(SimpleTarget) returns that target, and it is kept as the view tag. On
		// rebind the old target is cleared first, so a slow load for the previous picture cannot
		// land on this recycled view.
		Object oldTarget = pic_image.getTag();
		if(oldTarget instanceof SimpleTarget)
			Glide.clear((SimpleTarget<?>) oldTarget);
		pic_image.setTag(Glide.with(mActivity)
		.load(url)
		 .asBitmap()
		.fallback(R.drawable.pic_down_default)
		.error(R.drawable.pic_down_default)
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(new SimpleTarget<Bitmap>() {
		     // A SimpleTarget does not set the image itself, so this callback sizes the view and
		     // then sets the bitmap directly.
		     @Override
		     public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
		    	 int width = bitmap.getWidth() ;
				 int height = bitmap.getHeight() ;
				 // The scale fits the bitmap into the viewWidth by viewHeight box while keeping
				 // its ratio. With a 300 px box, a 600 by 300 bitmap gets widthScale 0.5 and
				 // heightScale 1, so the scale is 0.5 and the view is 300 by 150.
				 float widthScale = (float) viewWidth/width ;
				 float heightScale = (float) viewHeight/height ;
				 float scale = Math.min(widthScale, heightScale) ;
		    	 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pic_image.getLayoutParams() ;
				 // Ratios under 0.2 or over 5 are clamped instead: a 100 by 1000 bitmap (ratio
				 // 0.1) gets minWidth by viewHeight, and a 1000 by 100 one (ratio 10) gets
				 // viewWidth by minHeight.
				 if(width*1.0f/height < 0.2){
					 params.width = minWidth ;
					 params.height = viewHeight ;
				 }else if(width*1.0f/height > 5){
					 params.width = viewWidth ;
					 params.height = minHeight ;
				 }else{
					 params.width = (int) (width*scale) ;
					 params.height = (int) (height*scale); ;
				 }
				 pic_image.setLayoutParams(params);
		    	 pic_image.setImageBitmap(bitmap);
		     }
		 }));
	}
	
	private void displayLocImage(final ImageView loc_image, String url, int position) {
		// The map view is sized from the fixed 300 by 195 request size rather than from the loaded
		// image, so its size is set at once without waiting for the load.
		Glide.with(mActivity)
		.load(url)
		.crossFade()
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(loc_image);
		
		// viewWidth and viewHeight are equal, so the scale is viewWidth/300. The ratio 300/195,
		// about 1.54, lies between the limits, so the last branch runs; with a 300 px box the view
		// becomes 300 by 195.
		float width = 300;
		float height = 195 ;
		float widthScale = viewWidth/width ;
		float heightScale = viewHeight/height ;
		float scale = Math.min(widthScale, heightScale) ;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loc_image.getLayoutParams() ;
		if(width/height < 0.2){
			params.width = minWidth ;
			params.height = viewHeight ;
		}else if(width/height > 5){
			params.width = viewWidth ;
			params.height = minHeight ;
		}else{
			params.width = (int) (width*scale) ;
			params.height = (int) (height*scale); ;
		}
		
		loc_image.setLayoutParams(params);
	}
	

}
