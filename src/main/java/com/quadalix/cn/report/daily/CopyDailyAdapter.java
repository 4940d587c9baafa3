/*
 * Backs a list of copied daily reports in which position 0 is a header row showing the count of
 * new replies and every later position is a report index (position minus one), resolved through
 * CopyDailyLogic to a ReportItem. getView builds or reuses one of two row layouts through a
 * ViewHolder, then fills a report row by handing each part to a helper for recipients, body, time,
 * replies, pictures and files. Body folding needs the text width that MyTextView reports through
 * onLineCountCallBack; until the first width arrives, bodies are not set and the toggle is hidden,
 * and that first width triggers a full refresh. Listeners built on each bind carry the report
 * index and row view, and they open profiles, the gallery, files or the fragment's reply editor,
 * or a long-click dialog whose choice copies the body text.
 */
package com.quadalix.cn.report.daily;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.DailyUserDialog;
import com.quadalix.cn.report.FileListDialog;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.cn.report.newlyreply.NewlyReplyActivity;
import com.quadalix.cn.report.personal.ReportPersonalActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;
import com.quadalix.dialog.LongClickDialog;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.UserItem;
import com.quadalix.view.CustomListView;
import com.quadalix.view.MyTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;
import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

class CopyDailyAdapter extends BaseAdapter implements LongClickDialog.OnListItemDialogListener, MyTextView.CalculateLineCountCallBack{
	
	/**
	 * View type codes: 0 for the header row and 1 for report rows, matching the two types declared
	 * in getViewTypeCount. Being final constants, they can serve as switch labels in getView.
	 */
	private final int type_newly = 0;
	private final int type_daliy = 1;
	/**
	 * Pixel width of a report body's text area, 0 until the first MyTextView callback; after that
	 * it is never changed.
	 */
	private int textWidth;
	/**
	 * Height of the header row when it has replies to show: 49dp converted to pixels, plus one.
	 */
	private final int height;
	
	private FileLogic fileLogic;
	private FileListDialog fileListDialog;
	private DailyUserDialog userDialog;
	private DateLogic mDateLogic;
	private TeamApplication mApp;
	private LayoutInflater inflater;
	/**
	 * Expanded state per report id. Ids never queried are treated as collapsed, and insertion
	 * order is kept.
	 */
	private LinkedHashMap<Integer, Boolean> expandedFlag;
	private LongClickDialog mLongClickDialog;
	
	private CopyDailyFragment mFragment;
	private CopyDailyLogic mLogic;
	private ListView mListView;
	
	/**
	 * Needs the fragment to be attached, because getActivity() is used at once, and the activity's
	 * application must be a TeamApplication.
	 */
	protected CopyDailyAdapter(CopyDailyFragment fragment, CopyDailyLogic mLogic, CustomListView mListView){
		
		this.mFragment = fragment;
		this.mLogic = mLogic;
		this.mListView = mListView;
		
		this.inflater = LayoutInflater.from(fragment.getActivity());		
		this.mApp = (TeamApplication) fragment.getActivity().getApplication();
		this.mDateLogic = new DateLogic(mApp);
		
		this.expandedFlag = new LinkedHashMap<Integer, Boolean>();
		
		this.height = new PictureLogic().dip2px(mApp, 49) + 1;
		this.mLongClickDialog = new LongClickDialog(fragment.getActivity(), this);
		this.userDialog = new DailyUserDialog(fragment.getActivity());
		
		fileLogic = new FileLogic();
		fileListDialog = new FileListDialog(fragment.getActivity());
	}
	
	
	/**
	 * RowId is the report index that MyListener.onLongClick passed to the dialog. It is mapped
	 * back to its report, and the report body is copied; type and name are not used.
	 */
	@Override
	public void onListItemDialog(long RowId, int type, String name) {
		int id = (int) RowId;
		int reportId = mLogic.getReportId(id);
		ReportItem item = mLogic.getReportItem(reportId);
		AndroidSystem.getInstance().onCopyText(mFragment.getActivity(), item.getReportContent());
	}

	@Override
	public void onLineCountCallBack(MyTextView content, int Width) {
		// Only the first reported width is kept. The refresh rebinds rows that were drawn while
		// the width was 0, so their line counts and fold toggles get computed.
		if (textWidth == 0) {
			textWidth = Width;
			notifyDataSetChanged();
		}
	}

	/**
	 * One extra row for the header. With 3 reports this returns 4, and positions 1 to 3 map to
	 * report indexes 0 to 2.
	 */
	@Override
	public int getCount() {
		int size = mLogic.getReportIdsListSize();
		return size + 1;
	}

	/**
	 * Rows read their data straight from mLogic in getView, so no item object is exposed.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	

	/**
	 * Only position 0 is the header; every other position is a report row.
	 */
	@Override
	public int getItemViewType(int position) {
		int type;
		if (position == 0) {
			type = type_newly;
		} else {
			type = type_daliy;
		}
		return type;
	}
	
	
	/**
	 * A recycled convertView has the same view type as the requested position, because ListView
	 * recycles by getItemViewType. So the holder cast from its tag matches the layout being bound.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case type_newly:
				// Inflated without a parent, so the header's layout params are set by hand further
				// down.
				convertView = inflater.inflate(R.layout.list_daily_newly_item, null);
				holder.newlyHeadImg = (ImageView)convertView.findViewById(R.id.newly_msg_head);
				holder.newlyMsgTv = (TextView)convertView.findViewById(R.id.newly_msg_text);
				break;
			case type_daliy:
				convertView = inflater.inflate(R.layout.list_daily_item, null);
				holder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
				holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
				holder.item_lebel_text = (TextView) convertView.findViewById(R.id.item_lebel_text);
				holder.item_content_text = (MyTextView) convertView.findViewById(R.id.item_content_text);
				holder.item_shrink = (TextView) convertView.findViewById(R.id.item_content_shrink);
				holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
				holder.handle_image = (ImageView) convertView.findViewById(R.id.handle_image);
				holder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
				holder.one_pic_image = (ImageView) convertView.findViewById(R.id.one_pic_image);
				holder.pic_include = convertView.findViewById(R.id.pic_include);
				holder.report_sendto_text = (TextView) convertView.findViewById(R.id.report_sendto_text);
				holder.report_copyto_lebel = (TextView) convertView.findViewById(R.id.report_copyto_lebel);
				holder.report_copyto_text = (TextView) convertView.findViewById(R.id.report_copyto_text);
				holder.detail_logo_img = (ImageView) convertView.findViewById(R.id.detail_logo_img);
				holder.file_layout = (LinearLayout) convertView.findViewById(R.id.file_layout);
				holder.file_logo_img = (ImageView) convertView.findViewById(R.id.file_logo_img);
				holder.file_name_text = (TextView) convertView.findViewById(R.id.file_name_text);
				holder.file_size_text = (TextView) convertView.findViewById(R.id.file_size_text);
				// Lets the body view report its measured width back through onLineCountCallBack.
				holder.item_content_text.setCalculateLineCountCallBack(this);
				break;
			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
		case type_newly: {
			// The host activity must be a DailyFragmentActivity.
			int num = ((DailyFragmentActivity)mFragment.getActivity()).getNewlyNum();
			// Collapse the header row to 1px when there are no new replies
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (num > 0) ? height : 1);
			convertView.setLayoutParams(params);
			// With no new replies only the height changes; the text, image and listener are left
			// as they were.
			if (num > 0) {
				MyNewlyListener listener = new MyNewlyListener();
				holder.newlyMsgTv.setText(mApp.getString(R.string.newlymsg_num_tips, num));
				// The avatar shown is that of the replier recorded in the application's new-reply
				// data.
				int replyerId = mApp.getNewReportReplayData().getDailyReplyerId();
				StaffItem mItem = mApp.getDepartData().getStaffMap(replyerId);
				displayImage(holder.newlyHeadImg, mItem.getUserUrl());
				holder.newlyMsgTv.setOnClickListener(listener);
			}
			break;
		}
		case type_daliy: {
			// Undoes the header offset: list position 1 becomes report index 0.
			int id = position - 1;
			// A fresh listener on each bind, so a recycled row never keeps the index of the report
			// it showed before.
			MyListener listener = new MyListener(id, convertView);
			int reportId = mLogic.getReportId(id);
			ReportItem reportItem = mLogic.getReportItem(reportId);
			StaffItem staffItem = mApp.getDepartData().getStaffMap(reportItem.getReporterId());
			displayImage(holder.user_head_image, staffItem.getUserUrl());
			String name = reportItem.getReporterName();
			// Falls back from the report's name to the staff record's name and then to the numeric
			// user id. For example, blank names and id 17 show "17". The chosen name is written
			// back so later binds skip this step.
			if (name == null || name.trim().length()==0) {
				name = staffItem.getUserName();
				if (name == null || name.trim().length()==0) {
					name = "" + staffItem.getUserId();
				}
				reportItem.setReporterName(name);
			}
			holder.item_name_text.setText(name);
			holder.item_lebel_text.setText(reportItem.getReportLebel());
			// The helpers below each update their own part of the row from reportItem; the click
			// listeners are attached after them.
			onShowSendTo(holder.report_sendto_text, holder.report_copyto_lebel, 
					holder.report_copyto_text, reportItem);
			onShowContent(holder.item_content_text, holder.item_shrink, reportItem);
			onShowTime(holder.item_time_text, reportItem);
			onShowReply(id, convertView, holder.reply_layout, reportItem);
			onShowPic(holder.one_pic_image, holder.pic_include, reportItem, listener);
			onShowFile(holder.file_layout, holder.file_logo_img, holder.file_name_text, holder.file_size_text, reportItem);
			holder.user_head_image.setOnClickListener(listener);
			holder.item_name_text.setOnClickListener(listener);
			holder.handle_image.setOnClickListener(listener);
			holder.item_shrink.setOnClickListener(listener);
			holder.item_content_text.setOnLongClickListener(listener);
			holder.detail_logo_img.setOnClickListener(listener);
			holder.file_layout.setOnClickListener(listener);
			break;
		}
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * No files hides the block. Several files show a generic icon, a count and the summed size;
	 * for example, 1000 and 2500 give 3500 to format. One file gets an icon chosen by type code 0
	 * to 3, or a generic one, plus its own name and size.
	 */
	private void onShowFile(LinearLayout file_layout, ImageView file_logo_img, TextView file_name_text,
			TextView file_size_text, ReportItem reportItem) {
		ArrayList<FileItemData> list = reportItem.getFileList();
		if (list.size() <= 0) {
			file_layout.setVisibility(View.GONE);
		} else {
			file_layout.setVisibility(View.VISIBLE);
			if (list.size() != 1) {
				file_logo_img.setImageResource(R.drawable.file_type_logo_all);
				file_name_text.setText(mFragment.getString(R.string.file_num_tips, list.size()));
				long size = 0;
				for (int i = 0; i < list.size(); i++) {
					size += list.get(i).getFileSize();
				}
				file_size_text.setText(fileLogic.getFormetFileSize(size));
			} else {
				FileItemData data = list.get(0);
				int type = data.getFileType();
				switch (type) {
				case 0:
					file_logo_img.setImageResource(R.drawable.file_type_logo_doc);
					break;
				case 1:
					file_logo_img.setImageResource(R.drawable.file_type_logo_xls);
					break;
				case 2:
					file_logo_img.setImageResource(R.drawable.file_type_logo_ppt);
					break;
				case 3:
					file_logo_img.setImageResource(R.drawable.file_type_logo_pdf);
					break;
				default:
					file_logo_img.setImageResource(R.drawable.file_type_logo_other);
					break;
				}
				file_name_text.setText(data.getFileName());
				file_size_text.setText(fileLogic.getFormetFileSize(data.getFileSize()));
			}
		}
	}

	/**
	 * The names of the main recipients and the copy recipients are joined only while the stored
	 * names are blank, and they are cached on the item. The copy label and text hide when the copy
	 * list is empty. Both stored names are trimmed, so they must be non-null.
	 */
	private void onShowSendTo(TextView report_sendto_text, TextView report_copyto_lebel,
			TextView report_copyto_text, ReportItem item) {
		if (TextUtils.isEmpty(item.getUserName().trim())) {
			ArrayList<UserItem> list = item.getUserList();
			if (list.size() > 0) {
				item.setUserName(getUserNames(list));
			} 
		}
		report_sendto_text.setText(item.getUserName().trim());
		ArrayList<UserItem> list = item.getCopyList();
		if (list.size() > 0) {
			report_copyto_lebel.setVisibility(View.VISIBLE);
			report_copyto_text.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(item.getCopyUserName().trim())) {
				item.setCopyUserName(getUserNames(list));
			} 
			report_copyto_text.setText(item.getCopyUserName().trim());
		} else {
			report_copyto_lebel.setVisibility(View.GONE);
			report_copyto_text.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Joins names with ", " and puts no separator after the last one. For example, A, B, C gives
	 * "A, B, C"; one name gives just that name, and an empty list gives "".
	 */
	private String getUserNames(ArrayList<UserItem> list){
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).getUserName();
			buffer.append(name);
			if (i != list.size() - 1) {
				buffer.append(", ");
			}
		}
		return buffer.toString();
	}

	/**
	 * The line count is worked out once, by laying the body out at textWidth, and stored on the
	 * item; a count of 0 or less means it was not computed yet. Blank content skips the layout, so
	 * its stored count decides whether the toggle shows.
	 */
	private void onShowContent(MyTextView item_content_text, TextView item_shrink,
			ReportItem reportItem) {
		if (textWidth > 0) {
			String content = reportItem.getReportContent();
			int lineCount = reportItem.getLineCount();
			if (!TextUtils.isEmpty(content.trim()) && lineCount <= 0) {
				Layout layout = item_content_text.createWorkingLayout(content, textWidth);
				lineCount = layout.getLineCount();
				reportItem.setLineCount(lineCount);
			}
			// Bodies longer than five lines start collapsed to five and show the toggle. The
			// choice is remembered per report id in expandedFlag.
			if (lineCount > 5) {
				item_shrink.setVisibility(View.VISIBLE);
				if (getExpandedFlag(reportItem.getReportId())) {
					item_content_text.setMaxLines(Integer.MAX_VALUE);
					item_shrink.setText(R.string.content_retract);
				} else {
					item_content_text.setMaxLines(5);
					item_shrink.setText(R.string.content_expand);
				}
			} else {
				item_shrink.setVisibility(View.GONE);
			}
			item_content_text.setText(content);
		} else {
			item_shrink.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The first query for a report id stores false, so the map gains an entry for every report
	 * seen.
	 */
	private boolean getExpandedFlag(int reportId){
		if (!expandedFlag.containsKey(reportId)) {
			putExpandedFlag(reportId, false);
		}
		return expandedFlag.get(reportId);
	}
	
	private void putExpandedFlag(int reportId, boolean isExpanded){
		expandedFlag.put(reportId, isExpanded);
	}
	
	/**
	 * Several images fill a 3x3 grid in row order. With 4 URLs, cells 0 to 3 show and cells 4 to 8
	 * are hidden with an empty tag; with more than nine, only the first nine show. A single image
	 * uses its own view sized by displayOneImage, and no images hide both.
	 */
	private void onShowPic(ImageView one_pic_image, View pic_include,
			ReportItem reportItem, MyListener listener) {
		if (reportItem.getImageUrls().size() > 1) {
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);
			int[] imageIds = new int[]{R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image,
					R.id.twe_row_one_image, R.id.twe_row_twe_image, R.id.twe_row_tree_image,
					R.id.tree_row_one_image, R.id.tree_row_twe_image, R.id.tree_row_tree_image};
			// Every cell gets the listener, hidden ones included, and MyListener maps each cell id
			// to its picture index.
			for (int i = 0; i < imageIds.length; i++) {
				ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
				image.setOnClickListener(listener);
				if (i < reportItem.getImageUrls().size()) {
					image.setVisibility(View.VISIBLE);
					displayPicImage(image, reportItem.getImageUrls().get(i).getSmall_pic_url());
				} else {
					image.setTag("");
					image.setVisibility(View.GONE);
				}
			}
		} else if (reportItem.getImageUrls().size() > 0) {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(listener);
			displayOneImage(one_pic_image, reportItem.getImageUrls().get(0).getSmall_pic_url());
		} else {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The reply views are cleared and inflated again on every bind, so a recycled row never keeps
	 * another report's replies. The ids are copied into a new list before the loop.
	 */
	@SuppressLint("InflateParams")
	private void onShowReply(int id, View convertView, LinearLayout reply_layout, ReportItem reportItem) {
		reply_layout.removeAllViews();
		ArrayList<Integer> replyList = new ArrayList<Integer>();
		replyList.addAll(mLogic.getReplyList(reportItem.getReportId()));
		if (replyList.size() > 0) {
			reply_layout.setVisibility(View.VISIBLE);
			// One time reading, so every reply in this row is dated against the same moment.
			int cTime = mApp.getCurrSystermTime();
			for (int i = 0; i < replyList.size(); i++) {
				View view = inflater.inflate(R.layout.include_reply_layout, null);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.reply_item);
				TextView nameTv = (TextView) view.findViewById(R.id.reply_name);
				TextView timeTv = (TextView) view.findViewById(R.id.reply_time);
				TextView textTv = (TextView) view.findViewById(R.id.reply_text);
				int replyId = replyList.get(i);
				ReportReplyItem mItem = mLogic.getReplyItem(replyId);
				// Display name and content are built once and cached on the reply item. A reply's
				// own time string is used when it has one; otherwise it is computed on each bind
				// and not stored.
				CharSequence nameCS = mItem.getReplyNameCS();
				if (nameCS == null) {
					nameCS = SendReplyLogic.getReplyShowName(mApp, mItem);
					mItem.setReplyNameCS(nameCS);
				}
				nameTv.setText(nameCS);
				String timeStr = mItem.getReplyTimeStr();
				if (TextUtils.isEmpty(timeStr)) {
					timeStr = ReportDateLogic.getReplyTimeStr(mFragment.getActivity(), mDateLogic, mItem, cTime);
				}
				timeTv.setText(timeStr);
				CharSequence contentCS = mItem.getReplyContentCS();
				if (contentCS == null) {
					contentCS = SendReplyLogic.getReplyShowContent(mApp, mItem.getReplyContent());
					mItem.setReplyContentCS(contentCS);
				}
				textTv.setText(contentCS);
				// Only replies from other users can be clicked; clicking opens the editor to
				// answer that replier.
				if (mItem.getReplyerId() != mApp.getUserInfo().getUserId()) {
					layout.setOnClickListener(new ReplyItemListener(reportItem.getReportId(), convertView, mItem.getReplyerId(), mItem.getReplyerName()));
				}
				reply_layout.addView(view);
			}
		} else {
			reply_layout.setVisibility(View.GONE);
		}
	}
	
	private void onShowTime(TextView item_time_text, ReportItem ri) {
		String timeStr = ReportDateLogic.getDailyTimeStr(mFragment.getActivity(), mDateLogic, ri.getReportTime(), mApp.getCurrSystermTime());
		item_time_text.setText(timeStr);
	}
	
	/**
	 * Grid thumbnail, tied to the fragment's lifecycle; a null URL or a failed load shows the
	 * default picture.
	 */
	private void displayPicImage(ImageView pic_image, String url){
		Glide.with(mFragment).load(url)
		.fallback(R.drawable.pic_down_default)
		.error(R.drawable.pic_down_default)
		.crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
	}
	
	/**
	 * The view is tagged with the URL it should show, keyed by R.id.one_pic_image. The callback
	 * drops any bitmap whose URL no longer matches, so a late load cannot land in a row that was
	 * recycled for another report.
	 */
	private void displayOneImage(final ImageView pic_image, final String url){
		pic_image.setTag(R.id.one_pic_image, url);
		Glide.with(mFragment).load(url).asBitmap()
		.fallback(R.drawable.pic_down_default)
		.error(R.drawable.pic_down_default)
		.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (!TextUtils.equals(url, (String) pic_image.getTag(R.id.one_pic_image))) {
                    return;
                }
                // Scale the single image to fit within 400x400, keeping its aspect ratio
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // For example, an 800x400 bitmap gives s_w 0.5 and s_h 1.0, so s is 0.5 and the
                // view is 400x200. A 200x100 bitmap gives s equal to 2, so small images are scaled
                // up to 400x200 too.
                float s_w = 400f / width;
                float s_h = 400f / height;
                float s = Math.min(s_w, s_h);
                // The cast needs the image's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
                params.width = (int) (width * s);
                params.height = (int) (height * s);
                pic_image.setLayoutParams(params);
                pic_image.setImageBitmap(bitmap);
            }
        });
	}
	
	/**
	 * Avatar with rounded corners; the default head image covers the load, a null URL and errors.
	 */
	private void displayImage(ImageView image, String url){
		Glide.with(mFragment).load(url)
		.placeholder(R.drawable.user_head_default)
		.fallback(R.drawable.user_head_default)
		.error(R.drawable.user_head_default)
		.crossFade().bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
		.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
	}
	
	/**
	 * index is the picture's place (0 to 8) and position is the report index. The gallery gets the
	 * report's full URL list and the starting index inside a PicData parcel under "picData".
	 */
	private void onStartShowBig(int index, int position) {
		mFragment.onGoneEditText();
		int reportId = mLogic.getReportId(position);
		ReportItem item = mLogic.getReportItem(reportId);
		Intent intent = new Intent(mFragment.getActivity(), ShowBigGalleryActivity.class);
		PicData data = new PicData();
		data.setImageUrls(item.getImageUrls());
		data.setIndex(index);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", data);
		intent.putExtras(mBundle);
		mFragment.startActivity(intent);
	}
	
	/**
	 * Header rows fill only newlyHeadImg and newlyMsgTv; report rows fill all the other fields.
	 */
	private class ViewHolder {
		private ImageView user_head_image , handle_image, one_pic_image, detail_logo_img, file_logo_img, newlyHeadImg;
		private TextView item_name_text , item_lebel_text ,item_shrink,
		report_sendto_text, report_copyto_lebel, report_copyto_text, file_name_text, file_size_text, item_time_text, newlyMsgTv;
		private MyTextView item_content_text;
		private LinearLayout reply_layout, file_layout;
		private View pic_include;
	}
	
	/**
	 * One instance serves all clickable views of a report row and acts on the clicked view's id.
	 * convertView lets the fold toggle change the row's views in place.
	 */
	private class MyListener implements View.OnClickListener, View.OnLongClickListener{
		
		private int index;
		private View convertView;
		
		private MyListener( int position, View convertView) {
			this.convertView = convertView;
			this.index = position;
		}
		
		@Override
		public void onClick(View v) {
			int reportId;
			switch (v.getId()) {
			case R.id.item_name_text:
			case R.id.user_head_image:
				mFragment.onGoneEditText();
				reportId = mLogic.getReportId(index);
				ReportItem item = mLogic.getReportItem(reportId);
				Intent intent = new Intent(mFragment.getActivity(), ReportPersonalActivity.class);
				intent.putExtra("UserId",item.getReporterId());
				intent.putExtra("UserName", item.getReporterName());
				mFragment.getActivity().startActivity(intent);
				break;
			// Opens the fragment's editor in mode 1, aimed at the report's author; reply rows use
			// mode 2.
			case R.id.handle_image:
				reportId = mLogic.getReportId(index);
				ReportItem item2 = mLogic.getReportItem(reportId);
				mFragment.onShowEditText(1, reportId, 
						convertView, item2.getReporterId(), item2.getReporterName());
				break;
			// The single image and the first grid cell both open the gallery at picture 0.
			case R.id.one_pic_image:
			case R.id.one_row_one_image:
				onStartShowBig(0, index);
				break;
			case R.id.one_row_twe_image:
				onStartShowBig(1, index);
				break;
			case R.id.one_row_tree_image:
				onStartShowBig(2, index);
				break;
			case R.id.twe_row_one_image:
				onStartShowBig(3, index);
				break;
			case R.id.twe_row_twe_image:
				onStartShowBig(4, index);
				break;
			case R.id.twe_row_tree_image:
				onStartShowBig(5, index);
				break;
			case R.id.tree_row_one_image:
				onStartShowBig(6, index);
				break;
			case R.id.tree_row_twe_image:
				onStartShowBig(7, index);
				break;
			case R.id.tree_row_tree_image:
				onStartShowBig(8, index);
				break;
			case R.id.detail_logo_img:
				mFragment.onGoneEditText();
				reportId = mLogic.getReportId(index);
				ReportItem item1 = mLogic.getReportItem(reportId);
				// Fills blank recipient names the same way onShowSendTo does, so the dialog has
				// names even if that code has not run for this report.
				if (TextUtils.isEmpty(item1.getUserName().trim())) {
					ArrayList<UserItem> list1 = item1.getUserList();
					if (list1.size() > 0) {
						item1.setUserName(getUserNames(list1));
					}
				}
				if(TextUtils.isEmpty(item1.getCopyUserName().trim())){
					ArrayList<UserItem> list1 = item1.getCopyList();
					if (list1.size() > 0) {
						item1.setCopyUserName(getUserNames(list1));
					}
				}
				userDialog.showDialog(item1.getUserName().trim(), item1.getCopyUserName().trim());
				break;
			case R.id.file_layout:
				mFragment.onGoneEditText();
				reportId = mLogic.getReportId(index);
				ReportItem reportItem = mLogic.getReportItem(reportId);
				// One file opens the file viewer directly, several show the list dialog, and none
				// does nothing.
				if (reportItem.getFileList().size() == 1) {
					Intent fileIntent = new Intent(mFragment.getActivity(), FileRecvCheck.class);
					FileItemData data = reportItem.getFileList().get(0);
					fileIntent.putExtra("File_url", data.getFilePath());
					fileIntent.putExtra("File_size", data.getFileSize());
					fileIntent.putExtra("File_name", data.getFileName());
					mFragment.startActivity(fileIntent);
				} else if (reportItem.getFileList().size() > 1) {
					fileListDialog.showDialog(reportItem.getFileList());
				}
				break;
			case R.id.item_content_shrink:
				mFragment.onGoneEditText();
				MyTextView content_tv = (MyTextView) convertView.findViewById(R.id.item_content_text);
				TextView shrink_tv = (TextView) convertView.findViewById(R.id.item_content_shrink);
				int id = mLogic.getReportId(index);
				ReportItem content_item = mLogic.getReportItem(id);
				// Flips the stored state, then applies the same maxLines and label rules as
				// onShowContent straight to this row's views, without rebinding.
				putExpandedFlag(id, !getExpandedFlag(id));
				content_tv.setText(content_item.getReportContent());
				if (getExpandedFlag(id)) {
					content_tv.setMaxLines(Integer.MAX_VALUE);
					shrink_tv.setText(R.string.content_retract);
				} else {
					content_tv.setMaxLines(5);
					shrink_tv.setText(R.string.content_expand);
				}
				// The row itself sits at adapter position index + 1; the list is moved to index +
				// 2, one below it.
				mListView.setSelection(index + 2);
				break;
			default:
				break;
			}
		}
		
		/**
		 * The report index goes in as the dialog's row id and comes back in onListItemDialog.
		 * Returning false leaves the long-click unconsumed.
		 */
		@Override
		public boolean onLongClick(View v) {
			ListDialogData dialogData = new ListDialogData();
			dialogData.setTitle(mFragment.getString(R.string.work_daily_text));
			dialogData.addNameList(4);
			mLongClickDialog.onShowDialog(index, dialogData);
			return false;
		}
	}
	
	/**
	 * Holds the report id, not the index, along with the row view and the replier who will receive
	 * the answer.
	 */
	private class ReplyItemListener implements View.OnClickListener{
		
		private View convertView;
		private int receiverId;
		private int reportId;
		private String receiverName;
		
		private ReplyItemListener(int reportId, View convertView, int receiverId, String receiverName){
			this.reportId = reportId;
			this.convertView = convertView;
			this.receiverId = receiverId;
			this.receiverName = receiverName;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_item:
				mFragment.onShowEditText(2, reportId, convertView, receiverId, receiverName);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Opens the new-reply screen with the extra "userType" set to 3, after hiding the fragment's
	 * editor.
	 */
	private class MyNewlyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mFragment.onGoneEditText();
			Intent intent = new Intent(mFragment.getActivity(), NewlyReplyActivity.class);
			intent.putExtra("userType", 3);
	    	mFragment.getActivity().startActivity(intent);
		}
		
	}
	
}
