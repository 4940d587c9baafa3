/*
 * Builds the scrolling task detail list from the task and progress data held by TaskInfoLogic.
 * Rows run in a fixed order: one header row with title, content, executor, deadline, urgency,
 * state and an image grid, then one row per attached file, then reply rows. The first reply row is
 * a synthetic "new task" entry and the rest are progress replies. getItemViewType and getView turn
 * a list position into a row type and an index by offsets based on the file list size.
 * notifyDataSetChanged must run before reply rows appear, because only it copies the progress ids
 * into mProgressList. Tapping a file opens FileRecvCheck, and tapping a picture opens
 * ShowBigGalleryActivity at the tapped index.
 */
package com.quadalix.cn.task;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.crm.R;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.view.MyGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateInfo;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;
import org.talbenor.logic.PictureLogic;

public class TaskInfoAdapter extends BaseAdapter {

	private TaskInfoActivity mActivity;
	private LayoutInflater inflater;
	private TeamApplication mApp;
	private DateLogic mDateLogic;
	/**
	 * Date of the current system time, taken once in the constructor. onShowTime compares each
	 * reply's day against it, and it is not refreshed on later redraws.
	 */
	private DateInfo mDateInfo;
	private PicAdapter picAdapter;
	private FileLogic fileLogic;
	private TaskInfoLogic mLogic;

	/**
	 * Progress reply ids in display order. The list is empty until the first notifyDataSetChanged
	 * call, which is the only place that fills it.
	 */
	private ArrayList<Integer> mProgressList;

	/**
	 * ListView needs view type values in 0..TypeCount-1. InfoType is 0, and getItemViewType also
	 * compares it against the position, because the header is always at position 0.
	 */
	private static final int ReplyType = 1;
	private static final int InfoType = 0;
	private static final int FileType = 2;
	private static final int TypeCount = 3;

	/**
	 * Square size shared by every cell of the header image grid.
	 */
	private final LinearLayout.LayoutParams params;

	public TaskInfoAdapter(TaskInfoActivity mTaskInfo, TaskInfoLogic mLogic) {

		this.mActivity = mTaskInfo;
		this.mLogic = mLogic;
		this.mApp = (TeamApplication) mTaskInfo.getApplication();
		inflater = LayoutInflater.from(mTaskInfo);

		mDateLogic = new DateLogic(mApp);
		// The app time is in seconds. Multiplying by 1000L keeps the arithmetic in long, since int
		// milliseconds would overflow past 2,147,483 seconds.
		mDateInfo = mDateLogic.getDateInfo(mApp.getCurrSystermTime() * 1000L);
		fileLogic = new FileLogic();

		picAdapter = new PicAdapter();

		// Four grid columns share the screen width left after 55dp of margin. If dip2px gives 165
		// on a 1080px screen, each cell is (1080-165)/4 = 228 px, with the remainder dropped.
		int numClus = 4;
		PictureLogic mPictureLogic = new PictureLogic();
		int space = mPictureLogic.dip2px(mTaskInfo, 55);
		int sw = mTaskInfo.getResources().getDisplayMetrics().widthPixels;
		int ItemWidth = (sw - space) / numClus;

		params = new LinearLayout.LayoutParams(ItemWidth, ItemWidth);

		mProgressList = new ArrayList<Integer>();
	}

	@Override
	public void notifyDataSetChanged() {
		// Replaces the snapshot wholesale, so replies removed from the logic also disappear here.
		mProgressList.clear();
		mProgressList.addAll(mLogic.getProgressData().getProgressList());
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = 1;
		// One header row, the file rows, one synthetic creation row, then the replies. For
		// example, 2 files and 3 replies give 1 + 2 + 1 + 3 = 7 rows.
		size += mProgressList.size() + 1 + mLogic.getTaskItem().getFileList().size();
		return size;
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
	public int getItemViewType(int position) {
		// With 2 files, position 0 is the header, positions 1 and 2 are files, and position 3
		// onward are replies.
		int fileSize = mLogic.getTaskItem().getFileList().size();
		if (position == InfoType) {
			return InfoType;
		} else {
			if (position <= fileSize) {
				return FileType;
			} else {
				return ReplyType;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return TypeCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder = null;
		// A recycled view always comes from a row of the same type, because getViewTypeCount
		// reports all three types. The holder in its tag therefore has the fields that row needs.
		if (convertView == null) {

			mViewHolder = new ViewHolder();

			switch (getItemViewType(position)) {

			case InfoType:
				convertView = inflater.inflate(R.layout.list_task_info_item, null);
				mViewHolder.executors_text = (TextView) convertView.findViewById(R.id.executors_text);
				mViewHolder.acute_image = (ImageView) convertView.findViewById(R.id.acute_image);
				mViewHolder.task_content_text = (TextView) convertView.findViewById(R.id.task_content_text);
				mViewHolder.task_state_text = (TextView) convertView.findViewById(R.id.task_state_text);
				mViewHolder.end_time_text = (TextView) convertView.findViewById(R.id.end_time_text);
				mViewHolder.task_title_text = ((TextView) convertView.findViewById(R.id.task_title_text));
				mViewHolder.task_pic_grid = (MyGridView) convertView.findViewById(R.id.task_pic_grid);

				// A transparent selector removes the press highlight that would otherwise show on
				// grid cells.
				mViewHolder.task_pic_grid.setSelector(new ColorDrawable(0));
				break;
			case ReplyType:
				convertView = inflater.inflate(R.layout.list_task_progress_item, null);
				mViewHolder.reply_text = (TextView) convertView.findViewById(R.id.task_progress_text);
				mViewHolder.replyer_name_text = (TextView) convertView.findViewById(R.id.task_progress_name_text);
				mViewHolder.reply_time_text = (TextView) convertView.findViewById(R.id.task_progress_time_text);
				mViewHolder.reply_pic_layout = (LinearLayout) convertView.findViewById(R.id.task_progress_pic_layout);
				mViewHolder.reply_pic_1 = (ImageView) convertView.findViewById(R.id.task_progress_pic_image_1);
				mViewHolder.reply_pic_2 = (ImageView) convertView.findViewById(R.id.task_progress_pic_image_2);
				mViewHolder.reply_pic_3 = (ImageView) convertView.findViewById(R.id.task_progress_pic_image_3);
				mViewHolder.reply_bottom_line = (ImageView) convertView.findViewById(R.id.bottom_line);
				break;
			case FileType:
				convertView = inflater.inflate(R.layout.include_file_item, null);
				mViewHolder.file_layout = (LinearLayout) convertView.findViewById(R.id.file_layout);
				mViewHolder.file_logo_img = (ImageView) convertView.findViewById(R.id.file_logo_img);
				mViewHolder.file_name_text = (TextView) convertView.findViewById(R.id.file_name_text);
				mViewHolder.file_size_text = (TextView) convertView.findViewById(R.id.file_size_text);
				mViewHolder.file_layout.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				// The shared file item layout carries a delete icon, and this list hides it.
				convertView.findViewById(R.id.file_delete_img).setVisibility(View.GONE);
				break;
			default:
				break;
			}
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		switch (getItemViewType(position)) {

		case InfoType:
			onShowTaskInfo(mViewHolder, convertView);
			break;
		case ReplyType:
			// Reply index is the position minus the header and file rows. With 2 files, position 3
			// maps to 0 (the creation row) and position 4 maps to 1 (the first progress reply).
			onShowProgressData(mViewHolder, position - (mLogic.getTaskItem().getFileList().size() + 1));
			// Only the last row of the whole list hides its bottom divider. Recycled rows get the
			// divider turned back on.
			if (position == getCount() - 1) {
				mViewHolder.reply_bottom_line.setVisibility(View.GONE);
			} else {
				mViewHolder.reply_bottom_line.setVisibility(View.VISIBLE);
			}
			break;
		case FileType:
			// Subtracts the header row, so position 1 shows file 0.
			onShowFile(mViewHolder, position - 1);
			break;
		default:
			break;
		}
		return convertView;
	}

	private void onShowFile(ViewHolder mViewHolder, int position) {
		// position must be below the file list size. getItemViewType guarantees this by giving
		// FileType only for positions 1..size.
		FileItemData data = mLogic.getTaskItem().getFileList().get(position);
		
		// Type codes 0 to 3 get the doc, xls, ppt and pdf icons; any other code gets the generic
		// icon.
		int fileType = data.getFileType();
		switch (fileType) {
		case 0:
			mViewHolder.file_logo_img.setImageResource(R.drawable.file_type_logo_doc);
			break;
		case 1:
			mViewHolder.file_logo_img.setImageResource(R.drawable.file_type_logo_xls);
			break;
		case 2:
			mViewHolder.file_logo_img.setImageResource(R.drawable.file_type_logo_ppt);
			break;
		case 3:
			mViewHolder.file_logo_img.setImageResource(R.drawable.file_type_logo_pdf);
			break;
		default:
			mViewHolder.file_logo_img.setImageResource(R.drawable.file_type_logo_other);
			break;
		}
		
		mViewHolder.file_name_text.setText(data.getFileName());
		mViewHolder.file_size_text.setText(fileLogic.getFormetFileSize(data.getFileSize()));
		// A fresh listener on every bind replaces the one a recycled row carried, so a tap opens
		// the file now shown.
		mViewHolder.file_layout.setOnClickListener(new FileListener(data));
	}
	
	class FileListener implements View.OnClickListener{

		private FileItemData data;
		
		FileListener(FileItemData data){
			this.data = data;
		}
		
		@Override
		public void onClick(View v) {
			// Passes the file's path, size and name to the file screen as extras under these keys.
			Intent intent = new Intent(mActivity, FileRecvCheck.class);
			intent.putExtra("File_url", data.getFilePath());
			intent.putExtra("File_size", data.getFileSize());
			intent.putExtra("File_name", data.getFileName());
			mActivity.startActivity(intent);
		}
		
	}

	private void onShowProgressData(ViewHolder viewHolder, int position) {

		// Index 0 is built from the task itself rather than a reply: the initiator's name, the
		// fixed text "新建任务" ("new task"), and the creation time. It has no pictures.
		if (position == 0) {
			viewHolder.reply_pic_layout.setVisibility(View.GONE);
			viewHolder.replyer_name_text.setText(mLogic.getTaskItem().getInitiatorName() + ":");
			viewHolder.reply_text.setText("新建任务");
			onShowTime(viewHolder.reply_time_text, mLogic.getTaskItem().getTaskCreateTime());
		} else {
			// Index minus one, because index 0 is the synthetic creation row. The id is then
			// resolved through the progress map.
			int id = mProgressList.get(position - 1);
			ProgressItem item = mLogic.getProgressData().getProgressMap(id);
			viewHolder.replyer_name_text.setText(item.getReplyer() + ":");
			viewHolder.reply_text.setText(item.getReplyContent());
			onShowTime(viewHolder.reply_time_text, item.getTime());

			// One listener serves all three picture slots and works out the tapped index from the
			// view id.
			PicListener listener = new PicListener(item.getImageUrls());
			viewHolder.reply_pic_1.setOnClickListener(listener);
			viewHolder.reply_pic_2.setOnClickListener(listener);
			viewHolder.reply_pic_3.setOnClickListener(listener);

			// Recycled rows may still show pictures from an earlier reply, so every slot is reset
			// before the reply's own count is applied.
			viewHolder.reply_pic_1.setVisibility(View.INVISIBLE);
			viewHolder.reply_pic_2.setVisibility(View.INVISIBLE);
			viewHolder.reply_pic_3.setVisibility(View.INVISIBLE);

			viewHolder.reply_pic_1.setTag("");
			viewHolder.reply_pic_2.setTag("");
			viewHolder.reply_pic_3.setTag("");

			String[] picUrls = new String[3];

			// The cases fall through on purpose. Three URLs fill slots 2, 1 and 0; two fill slots
			// 1 and 0; one fills slot 0 and shows the layout.
			switch (item.getImageUrls().size()) {
			case 3:
				picUrls[2] = item.getImageUrls().get(2).getSmall_pic_url();
				viewHolder.reply_pic_3.setVisibility(View.VISIBLE);
			case 2:
				picUrls[1] = item.getImageUrls().get(1).getSmall_pic_url();
				viewHolder.reply_pic_2.setVisibility(View.VISIBLE);
			case 1:
				picUrls[0] = item.getImageUrls().get(0).getSmall_pic_url();
				viewHolder.reply_pic_1.setVisibility(View.VISIBLE);
				viewHolder.reply_pic_layout.setVisibility(View.VISIBLE);
				break;
			case 0:
				viewHolder.reply_pic_layout.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			// Unused slots pass a null URL, which makes Glide show the fallback drawable. It also
			// replaces any request still pending on that recycled view.
			displayImage(viewHolder.reply_pic_3, picUrls[2]);
			displayImage(viewHolder.reply_pic_2, picUrls[1]);
			displayImage(viewHolder.reply_pic_1, picUrls[0]);
		}
	}

	/**
	 * Loads a URL into the view, using the default picture while loading, on a null URL and on
	 * failure. SOURCE caches the downloaded original on disk.
	 */
	private void displayImage(ImageView item_pic_image, String url) {

		Glide.with(mActivity)
		.load(url)
		.placeholder(R.drawable.pic_down_default) 
		.fallback(R.drawable.pic_down_default)
		.error(R.drawable.pic_down_default)
		.crossFade()
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(item_pic_image)
		;

	}

	/**
	 * time is in seconds. Within 24 hours and on the stored day, the text is "刚刚" under 60 s,
	 * whole minutes ago under an hour (125 s gives "2分钟前"), and otherwise hour:minute. Within 24
	 * hours on another day it shows "昨天" (yesterday).
	 */
	private void onShowTime(TextView item_time_text, int time) {
		int sys_time = mApp.getCurrSystermTime();
		DateInfo info = mDateLogic.getDateInfo(time * 1000L);
		int Time = sys_time - time;

		if (Time < 24 * 3600) {
			if (mDateInfo.getDay() == info.getDay()) {
				if (sys_time - time < 60) {
					item_time_text.setText("刚刚");
				} else if (sys_time - time < 3600) {
					item_time_text.setText((sys_time - time) / 60 + "分钟前");
				} else {
					item_time_text.setText(info.getHours() + ":" + info.getMinutes());
				}
			} else {
				item_time_text.setText("昨天 " + info.getHours() + ":" + info.getMinutes());
			}
		} else if (Time < 48 * 3600) {
			if (mDateInfo.getDay() == info.getDay() + 1) {
				item_time_text.setText("昨天 " + info.getHours() + ":" + info.getMinutes());
			} else {
				item_time_text.setText(info.getMonth() + "月" + info.getDays() + "日 " + info.getHours() + ":" + info.getMinutes());
			}
		} else {
			item_time_text.setText(info.getMonth() + "月" + info.getDays() + "日 " + info.getHours() + ":" + info.getMinutes());
		}
	}

	private void onShowTaskInfo(ViewHolder holder, View convertView) {
		
		holder.executors_text.setText(mLogic.getTaskItem().getExecutorName());
		// The end time is stored in seconds and is converted to milliseconds for formatting.
		holder.end_time_text.setText(mDateLogic.getDate(mLogic.getTaskItem().getEndTime() * 1000L, "yyyy-MM-dd HH:mm"));

		if (mLogic.getTaskItem().isAcute()) {
			holder.acute_image.setVisibility(View.VISIBLE);
		} else {
			holder.acute_image.setVisibility(View.GONE);
		}
		
		holder.task_title_text.setText(mLogic.getTaskItem().getTitle());
		holder.task_content_text.setText(mLogic.getTaskItem().getContent());
		
		onShowState(holder.task_state_text, mLogic.getTaskItem());
		
		// The grid shows only when the task has images. The single shared picAdapter is refilled
		// each time the header binds.
		if(mLogic.getTaskItem().getImageUrls().size() > 0){
			holder.task_pic_grid.setVisibility(View.VISIBLE);
			picAdapter.setPicList(mLogic.getTaskItem().getImageUrls());
			holder.task_pic_grid.setAdapter(picAdapter);
			holder.task_pic_grid.setOnItemClickListener(new MyPicItemListener());
		}else{
			holder.task_pic_grid.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Close state 0 is open, 1 is completed and 2 is failed; any other value leaves the text
	 * untouched. For an open task, a status above 0 shows "doing", and otherwise the deadline
	 * countdown from onShowTimeState.
	 */
	private void onShowState(TextView item_state_text, TaskItem item){

		if (item.getTaskCloseState() == 0) { //任务未关闭
			
			if (item.getExecutorId() == mApp.getUserInfo().getUserId()) {  //执行人
				if (item.getTaskStatus() > 0) {	//执行中
					item_state_text.setText(R.string.doing_text);
					item_state_text.setTextColor(mApp.getResources().getColor(R.color.text_787878));
					item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
				} else {  //未确认
					onShowTimeState(item_state_text, item);
				}
			} else {	//不是执行人
				if (item.getTaskStatus() > 0) {	//执行中
					item_state_text.setText(R.string.doing_text);
					item_state_text.setTextColor(mApp.getResources().getColor(R.color.text_787878));
					item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
				} else {	//未确认
					onShowTimeState(item_state_text, item);
				}
			}
		} else if(item.getTaskCloseState() == 1) {  //完成
			item_state_text.setText(R.string.completed_task_text);
			item_state_text.setTextColor(mApp.getResources().getColor(R.color.text_787878));
			item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ok, 0, 0, 0);
		} else if (item.getTaskCloseState() == 2){     //失败
			item_state_text.setText(R.string.failure_task_text);
			item_state_text.setTextColor(mApp.getResources().getColor(R.color.text_787878));
			item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_no, 0, 0, 0);
		}
	}
	
	/**
	 * The absolute gap to the deadline is split into days, leftover hours and leftover minutes.
	 * Whether the deadline is past or still ahead picks the delay or remaining text and icon. An
	 * end time of 0 or less leaves the text unchanged.
	 */
	private void onShowTimeState(TextView item_state_text, TaskItem item){
		
		if (item.getEndTime() > 0) {
			int sys_time = mApp.getCurrSystermTime();
			long time = Math.abs(sys_time - item.getEndTime());
			long day = time / (24 * 3600); // 计算天
			// A gap of 90000 s gives day 1 and hour 1, so the day text shows. A gap of 5400 s
			// gives day 0, hour 1 and min 30, so the hour text shows.
			long hour = time / 3600 - 24 * day; // 计算小时
			long min = time / 60 - 24 * 60 * day - 60 * hour;
			if (day > 0) {
				if (sys_time > item.getEndTime()) {
					item_state_text.setText(mApp.getString(R.string.delay_day_text, day));
					item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_delay_logo, 0, 0, 0);
				} else {
					item_state_text.setText(mApp.getString(R.string.surplus_day_text, day));
					item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
				}
			} else if (hour > 0) {
				if (sys_time > item.getEndTime()) {
					item_state_text.setText(mApp.getString(R.string.delay_hour_text, hour));
					item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_delay_logo, 0, 0, 0);
				} else {
					item_state_text.setText(mApp.getString(R.string.surplus_hour_text, hour));
					item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
				}
			} else {
				// Gaps under a minute still read as 1 minute, so the text never shows 0.
				if (min <= 0) {
					min = 1;
				}
				if (sys_time > item.getEndTime()) {
					item_state_text.setText(mApp.getString(R.string.delay_minute_text, min));
					item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_delay_logo, 0, 0, 0);
				} else {
					item_state_text.setText(mApp.getString(R.string.surplus_minute_text, min));
					item_state_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ing, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * One holder type serves all three row types. Only the fields belonging to the row type it was
	 * created for are filled; the others stay null.
	 */
	class ViewHolder {

		TextView end_time_text;// 结束时间

		TextView executors_text;// 执行人
		TextView task_state_text;// 任务状态

		ImageView acute_image;// 紧急图标
		TextView task_title_text;// 标题
		TextView task_content_text;// 任务内容
		MyGridView task_pic_grid;// 任务图片

		TextView replyer_name_text;
		TextView reply_text;
		TextView reply_time_text;
		LinearLayout reply_pic_layout;
		ImageView reply_pic_1;
		ImageView reply_pic_2;
		ImageView reply_pic_3;
		ImageView reply_bottom_line;

		LinearLayout file_layout;
		ImageView file_logo_img;
		TextView file_name_text;
		TextView file_size_text;
	}

	/**
	 * Holds the reply's full URL list so the gallery can page through every picture of that reply.
	 */
	class PicListener implements View.OnClickListener {

		private ArrayList<ImageUrlItem> imageUrls;

		PicListener(ArrayList<ImageUrlItem> imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.task_progress_pic_image_1:
				startShowPicActivity(imageUrls, 0);
				break;
			case R.id.task_progress_pic_image_2:
				startShowPicActivity(imageUrls, 1);
				break;
			case R.id.task_progress_pic_image_3:
				startShowPicActivity(imageUrls, 2);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Wraps the URL list and the starting index in a Parcelable PicData under the key "picData".
	 */
	private void startShowPicActivity(ArrayList<ImageUrlItem> imageUrls, int index) {

		Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
		PicData data = new PicData();
		data.setImageUrls(imageUrls);
		data.setIndex(index);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", data);
		intent.putExtras(mBundle);
		mActivity.startActivity(intent);
	}
	
	/**
	 * A grid position equals the index in the adapter's list, so it is passed straight through as
	 * the start index.
	 */
	class MyPicItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ArrayList<ImageUrlItem> list = ((PicAdapter) parent.getAdapter()).getPicList();
			startShowPicActivity(list, position);
		}

	}
	
	class PicAdapter extends BaseAdapter {

		private ArrayList<ImageUrlItem> applyPicList;

		public PicAdapter() {
			applyPicList = new ArrayList<ImageUrlItem>();
		}

		/**
		 * Copies the entries into the adapter's own list, so clearing or changing the caller's
		 * list does not alter the grid.
		 */
		public void setPicList(ArrayList<ImageUrlItem> applyPicList) {
			this.applyPicList.clear();
			this.applyPicList.addAll(applyPicList);
		}

		public ArrayList<ImageUrlItem> getPicList() {
			return applyPicList;
		}

		@Override
		public int getCount() {
			return applyPicList.size();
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
			PicViewHolder mViewHolder = null;
			if (convertView == null) {
				mViewHolder = new PicViewHolder();
				convertView = View.inflate(mActivity, R.layout.gallery_work_pic_item, null);
				mViewHolder.pic_image = (ImageView) convertView.findViewById(R.id.pic_data_image);
				// Every cell gets the same square size computed in the outer constructor.
				mViewHolder.pic_image.setLayoutParams(params);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (PicViewHolder) convertView.getTag();
			}

			ImageUrlItem item = applyPicList.get(position);
			displayImage(mViewHolder.pic_image, item.getSmall_pic_url());

			return convertView;
		}

		/**
		 * Same Glide setup as the outer displayImage: the default picture for loading, null and
		 * errors, and the original kept in the disk cache.
		 */
		private void displayImage(ImageView item_pic_image, String url) {

			Glide.with(mActivity)
			.load(url)
			.placeholder(R.drawable.pic_down_default) 
			.fallback(R.drawable.pic_down_default)
			.error(R.drawable.pic_down_default)
			.crossFade()
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.into(item_pic_image)
			;

		}

	}
	
	class PicViewHolder {
		ImageView pic_image;
	}

}
