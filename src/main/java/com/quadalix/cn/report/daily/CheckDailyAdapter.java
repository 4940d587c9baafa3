/*
 * Binds a list of daily reports to a ListView. Row 0 is a banner that shows how many new replies
 * there are, and every later row is a report looked up through CheckDailyLogic by index and then
 * by report id. getView inflates one of two layouts and caches the child views in a ViewHolder.
 * Helper methods then fill in the recipients, the collapsible content, the time, the replies, the
 * pictures and the files. Content collapsing waits until MyTextView reports its width through
 * onLineCountCallBack, which stores that width and redraws the list. Inner listener classes send
 * clicks to the fragment or start activities, and a long press on content opens a dialog whose
 * callback copies the report text.
 */
package com.quadalix.cn.report.daily;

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

public class CheckDailyAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack, LongClickDialog.OnListItemDialogListener {

	private LayoutInflater inflater;
	private TeamApplication mApp;
	private DateLogic mDateLogic;
	private CheckDailyLogic mLogic;
	private CheckDailyFragment mFragment;
	private DailyUserDialog userDialog;
	private FileListDialog fileListDialog;
	private LongClickDialog mLongClickDialog;
	private ListView mListView;
	private FileLogic fileLogic;

	/**
	 * Maps report id to whether its content is expanded. It is keyed by id rather than list
	 * position, so the state stays with the report when row views are recycled. A missing key
	 * counts as collapsed.
	 */
	private LinkedHashMap<Integer, Boolean> expandedFlag;
	/**
	 * Pixel width of the content text view, taken from the first MyTextView callback. While it is
	 * zero, onShowContent measures nothing and leaves the content text unset.
	 */
	private int textWidth;
	/**
	 * Banner row height: 49dp converted to pixels, plus one pixel. It is used only while there are
	 * new replies.
	 */
	private final int height;
	/**
	 * Values returned by getItemViewType. They must stay within 0..getViewTypeCount()-1.
	 */
	private final int type_newly = 0, type_daliy = 1;
	
	/**
	 * The inflater, the application and all three dialogs come from the fragment's activity, so
	 * the fragment must already be attached when the adapter is built. The cast expects the
	 * application to be a TeamApplication.
	 */
	public CheckDailyAdapter(CheckDailyFragment mFragment,
			 CheckDailyLogic mLogic, ListView mListView) {
		this.mFragment = mFragment;
		this.mLogic = mLogic;
		this.mListView = mListView;
		inflater = LayoutInflater.from(mFragment.getActivity());
		mApp = (TeamApplication) mFragment.getActivity().getApplication();
		mDateLogic = new DateLogic(mApp);
		expandedFlag = new LinkedHashMap<Integer, Boolean>();
		height = new PictureLogic().dip2px(mApp, 49) + 1;
		mLongClickDialog = new LongClickDialog(mFragment.getActivity(), this);
		userDialog = new DailyUserDialog(mFragment.getActivity());
		fileLogic = new FileLogic();
		fileListDialog = new FileListDialog(mFragment.getActivity());
	}

	/**
	 * RowId is the report index (list position minus one) that DailyListener.onLongClick passes to
	 * the dialog, not a report id. It is mapped to the id and then to the item whose content is
	 * copied. type and title are ignored.
	 */
	@Override
	public void onListItemDialog(long RowId, int type, String title) {
		int reportId = mLogic.getReportId((int) RowId);
		ReportItem item = mLogic.getReportItem(reportId);
		AndroidSystem.getInstance().onCopyText(mFragment.getActivity(), item.getReportContent());
	}
	
	/**
	 * Only the first reported width is stored, and later widths are ignored. notifyDataSetChanged
	 * runs getView again, so rows bound while the width was zero now get their content and line
	 * counts.
	 */
	@Override
	public void onLineCountCallBack(MyTextView view, int Width) {
		if (textWidth == 0) {
			textWidth = Width;
			notifyDataSetChanged();
		}
	}

	/**
	 * One extra row for the banner at position 0. For example, three reports give four rows, and
	 * positions 1..3 map to report indices 0..2.
	 */
	@Override
	public int getCount() {
		int size = mLogic.getReportIdsListSize();
		return size + 1;
	}

	/**
	 * Rows are not identified through getItem or getItemId; each listener carries its own report
	 * index instead.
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
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? type_newly : type_daliy;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder fills only the fields for its row type. The ListView recycles convert views
		// per view type, so a holder is only reused with a row of the same type.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case type_newly:
				convertView = inflater.inflate(R.layout.list_daily_newly_item, null);
				holder.newlyHeadImg = (ImageView) convertView.findViewById(R.id.newly_msg_head);
				holder.newlyMsgTv = (TextView) convertView.findViewById(R.id.newly_msg_text);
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
				// Lets the content view report its measured width back to this adapter, which is
				// what starts content collapsing.
				holder.item_content_text.setCalculateLineCountCallBack(this);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
		case type_newly: {
			// Expects the host activity to be a DailyFragmentActivity.
			int num = ((DailyFragmentActivity)mFragment.getActivity()).getNewlyNum();
			// Width -1 is MATCH_PARENT. With no new replies the banner is squeezed to a height of
			// 1px rather than removed, so getCount and the index shift stay the same.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, num > 0 ? height : 1);
			convertView.setLayoutParams(params);
			if (num > 0) {
				DailyNewlyListener listener = new DailyNewlyListener();
				holder.newlyMsgTv.setText(mApp.getString(R.string.newlymsg_num_tips, num));
				// The banner avatar is the staff record of the latest daily replier.
				int replyerId = mApp.getNewReportReplayData().getDailyReplyerId();
				StaffItem mItem = mApp.getDepartData().getStaffMap(replyerId);
				displayImage(holder.newlyHeadImg, mItem.getUserUrl());
				holder.newlyMsgTv.setOnClickListener(listener);
			}
			break;
		}
		case type_daliy: {
			// Shift past the banner row to get the report index.
			int idx = position - 1;
			// A new listener is made on every bind, so a recycled view always carries the index of
			// the report it now shows.
			DailyListener listener = new DailyListener(idx, convertView);
			int reportId = mLogic.getReportId(idx);
			ReportItem reportItem = mLogic.getReportItem(reportId);
			StaffItem staffItem = mApp.getDepartData().getStaffMap(reportItem.getReporterId());
			displayImage(holder.user_head_image, staffItem.getUserUrl());
			String reporterName = reportItem.getReporterName();
			// The name falls back from reporter name to staff name to the user id as text. It is
			// then written back to the report, so later binds skip the lookup.
			if (reporterName == null || reporterName.trim().length() == 0) {
				reporterName = staffItem.getUserName();
				if (reporterName == null || reporterName.trim().length() == 0) {
					reporterName = "" + staffItem.getUserId();
				}
				reportItem.setReporterName(reporterName);
			}
			holder.item_name_text.setText(reporterName);
			holder.item_lebel_text.setText(reportItem.getReportLebel());
			onShowSendTo(holder.report_sendto_text,
					holder.report_copyto_lebel, holder.report_copyto_text,
					reportItem);
			onShowContent(holder.item_content_text, holder.item_shrink, reportItem);
			onShowTime(holder.item_time_text, reportItem);
			// Reply rows are rebuilt from scratch on every bind (see onShowReply).
			onShowReply(idx, convertView, holder.reply_layout, reportItem);
			onShowPic(holder.one_pic_image, holder.pic_include, reportItem, listener);
			onShowFile(holder.file_layout, holder.file_logo_img, holder.file_name_text, holder.file_size_text, reportItem);
			holder.user_head_image.setOnClickListener(listener);
			holder.item_name_text.setOnClickListener(listener);
			holder.handle_image.setOnClickListener(listener);
			holder.item_shrink.setOnClickListener(listener);
			// A long press on the content opens the copy dialog through DailyListener.onLongClick.
			holder.item_content_text.setOnLongClickListener(listener);
			holder.detail_logo_img.setOnClickListener(listener);
			holder.file_layout.setOnClickListener(listener);
			break;
		}
		}
		return convertView;
	}

	/**
	 * Zero files hide the row. Several files show a generic logo, a count and the summed size: for
	 * example, sizes 1000 and 2500 are formatted from 3500. A single file picks a logo from its
	 * type (0..3 are doc, xls, ppt, pdf; anything else is generic) and shows its own name and
	 * size.
	 */
	private void onShowFile(LinearLayout layout, ImageView logo_img, TextView name_text, TextView size_text, ReportItem reportItem){
		ArrayList<FileItemData> list = reportItem.getFileList();
		if (list.size() <= 0) {
			layout.setVisibility(View.GONE);
		}else {
			layout.setVisibility(View.VISIBLE);
			if (list.size() != 1) {
				logo_img.setImageResource(R.drawable.file_type_logo_all);
				name_text.setText(mFragment.getString(R.string.file_num_tips, list.size()));
				// Sizes are summed into a long before formatting.
				long size = 0;
				for (int i = 0; i < list.size(); i++) {
					size += list.get(i).getFileSize();
				}
				size_text.setText(fileLogic.getFormetFileSize(size));
			}else {
				FileItemData data = list.get(0);
				int fileType = data.getFileType();
				switch (fileType) {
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
				name_text.setText(data.getFileName());
				size_text.setText(fileLogic.getFormetFileSize(data.getFileSize()));
			}
		}
	}
	
	/**
	 * The recipient and copy-to names are cached as joined strings on the report. If the stored
	 * string is blank and the list is non-empty, it is built with getUserNames and saved. The
	 * getters must return non-null strings because they are trimmed. The copy label and text are
	 * shown only when the copy list has entries.
	 */
	private void onShowSendTo(TextView sendto_text, TextView copyto_lebel,
			TextView copyto_text, ReportItem reportItem) {
		if (TextUtils.isEmpty(reportItem.getUserName().trim())) {
			ArrayList<UserItem> list = reportItem.getUserList();
			if (list.size() > 0) {
				reportItem.setUserName(getUserNames(list));
			}
		}
		sendto_text.setText(reportItem.getUserName().trim());
		ArrayList<UserItem> list = reportItem.getCopyList();
		if (list.size() > 0) {
			copyto_lebel.setVisibility(View.VISIBLE);
			copyto_text.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(reportItem.getCopyUserName().trim())) {
				reportItem.setCopyUserName(getUserNames(list));
			}
			copyto_text.setText(reportItem.getCopyUserName().trim());
		} else {
			copyto_lebel.setVisibility(View.GONE);
			copyto_text.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Joins the names with ", " and adds no separator after the last one. For example, A, B, C
	 * become "A, B, C".
	 */
	private String getUserNames(ArrayList<UserItem> list) {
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
	 * The line count is measured once per report, at textWidth, and cached on the item. A cached
	 * value of zero or less triggers measuring again, and blank content is never measured, so it
	 * keeps the toggle hidden. More than five lines shows the toggle: for example, 8 lines while
	 * collapsed sets max lines to 5 with the expand label. Expanded content removes the limit.
	 */
	private void onShowContent(MyTextView content, TextView shrink,
			ReportItem item) {
		if (textWidth > 0) {
			String str = item.getReportContent();
			int lineCount = item.getLineCount();
			if (!TextUtils.isEmpty(str.trim()) && lineCount <= 0) {
				Layout layout = content.createWorkingLayout(str, textWidth);
				lineCount = layout.getLineCount();
				item.setLineCount(lineCount);
			}
			if (lineCount > 5) {
				shrink.setVisibility(View.VISIBLE);
				if (getExpandedFlag(item.getReportId())) {
					content.setMaxLines(Integer.MAX_VALUE);
					shrink.setText(R.string.content_retract);
				} else {
					content.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}
			} else {
				shrink.setVisibility(View.GONE);
			}
			// The text is set after the max-line limit, so the new content is laid out under the
			// current limit.
			content.setText(str);
		} else {
			shrink.setVisibility(View.GONE);
		}
	}

	/**
	 * The first read of an unknown report stores false, so a report starts collapsed.
	 */
	private boolean getExpandedFlag(int reportId) {
		if (!expandedFlag.containsKey(reportId)) {
			putExpandedFlag(reportId, false);
		}
		return expandedFlag.get(reportId);
	}

	private void putExpandedFlag(int reportId, boolean isExpanded) {
		expandedFlag.put(reportId, isExpanded);
	}

	/**
	 * More than one picture fills a 3x3 grid in row-major order and hides the cells past the
	 * picture count, so only the first nine URLs can appear. Exactly one picture uses the single
	 * image view, sized by displayOneImage. No pictures hides both. Every grid cell gets the
	 * listener, hidden ones included.
	 */
	private void onShowPic(ImageView one_pic_image, View pic_include,
			ReportItem item, DailyListener listener) {
		if (item.getImageUrls().size() > 1) {
			one_pic_image.setVisibility(android.view.View.GONE);
			pic_include.setVisibility(android.view.View.VISIBLE);
			int[] imageIds = { R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image,
					R.id.twe_row_one_image, R.id.twe_row_twe_image, R.id.twe_row_tree_image,
					R.id.tree_row_one_image, R.id.tree_row_twe_image, R.id.tree_row_tree_image };
			for (int i = 0; i < imageIds.length; i++) {
				ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
				image.setOnClickListener(listener);
				if (i < item.getImageUrls().size()) {
					image.setVisibility(android.view.View.VISIBLE);
					displayPicImage(image, item.getImageUrls().get(i).getSmall_pic_url());
				} else {
					image.setTag("");
					image.setVisibility(android.view.View.GONE);
				}
			}
		} else {
			if (item.getImageUrls().size() > 0) {
				pic_include.setVisibility(android.view.View.GONE);
				one_pic_image.setVisibility(android.view.View.VISIBLE);
				one_pic_image.setOnClickListener(listener);
				displayOneImage(one_pic_image, item.getImageUrls().get(
						0).getSmall_pic_url());
			} else {
				pic_include.setVisibility(android.view.View.GONE);
				one_pic_image.setVisibility(android.view.View.GONE);
			}
		}
	}

	/**
	 * removeAllViews runs first so a recycled row drops the previous report's replies. Each reply
	 * row is freshly inflated, so no listener carries over. The reply ids are copied into a new
	 * list before iterating. The current time is read once for all replies.
	 */
	private void onShowReply(int index, View convertView,
			LinearLayout reply_layout, ReportItem item) {
		reply_layout.removeAllViews();
		ArrayList<Integer> replyList = new ArrayList<Integer>();
		replyList.addAll(mLogic.getReplyList(item.getReportId()));
		if (replyList.size() > 0) {
			reply_layout.setVisibility(android.view.View.VISIBLE);
			int cTime = mApp.getCurrSystermTime();
			for (int i = 0; i < replyList.size(); i++) {
				View view = inflater.inflate(R.layout.include_reply_layout,	null);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.reply_item);
				TextView nameTv = (TextView) view.findViewById(R.id.reply_name);
				TextView timeTv = (TextView) view.findViewById(R.id.reply_time);
				TextView textTv = (TextView) view.findViewById(R.id.reply_text);

				int replyId = replyList.get(i);
				ReportReplyItem mItem = mLogic.getReplyItem(replyId);

				// The formatted name and content are cached on the reply item and built only on
				// first use. The time string is computed when the item has none, but it is not
				// stored back.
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
				
				// Only replies from other users get a click handler for replying to that user. The
				// current user's own replies are left without one.
				if (mItem.getReplyerId() != mApp.getUserInfo().getUserId()) {
					layout.setOnClickListener(new ReplyItemListener(item.getReportId(),	convertView, mItem.getReplyerId(), mItem.getReplyerName()));
				}

				reply_layout.addView(view);
			}
		} else {
			reply_layout.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * The time is formatted relative to the application's current system time.
	 */
	private void onShowTime(TextView timeTv, ReportItem ri) {
		int cTime = mApp.getCurrSystermTime();
		String timeStr = ReportDateLogic.getDailyTimeStr(mFragment.getActivity(), mDateLogic, ri.getReportTime(), cTime);
		timeTv.setText(timeStr);
	}

	/**
	 * Click handler for one reply row. It opens the fragment's input in mode 2, addressed to the
	 * replier, while the report's handle button uses mode 1 addressed to the reporter.
	 */
	private class ReplyItemListener implements View.OnClickListener {

		private int reportId;
		private int receiverId;
		private String receiverName;
		private View convertView;

		private ReplyItemListener(int reportId, View convertView,
				int receiverId, String receiverName) {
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
			}
		}

	}

	/**
	 * One instance per bound report row. It dispatches every clickable child by view id, and index
	 * is the report index, not the list position.
	 */
	private class DailyListener implements View.OnClickListener, View.OnLongClickListener {

		private int index;
		private View convertView;

		private DailyListener(int index, View convertView) {
			this.convertView = convertView;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Flips the stored flag and updates this row's views directly, without
			// notifyDataSetChanged. It then calls setSelection(index + 2), one past this row's own
			// list position of index + 1.
			case R.id.item_content_shrink:
				mFragment.onGoneEditText();
				MyTextView content = (MyTextView) convertView.findViewById(R.id.item_content_text);
				TextView shrink = (TextView) convertView.findViewById(R.id.item_content_shrink);
				int reportId = mLogic.getReportId(index);
				ReportItem item = mLogic.getReportItem(reportId);
				putExpandedFlag(reportId, !getExpandedFlag(reportId));
				content.setText(item.getReportContent());
				if (getExpandedFlag(reportId)) {
					content.setMaxLines(Integer.MAX_VALUE);
					shrink.setText(R.string.content_retract);
				} else {
					content.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}
				mListView.setSelection(index + 2);
				break;
			case R.id.handle_image:
				reportId = mLogic.getReportId(index);
				item = mLogic.getReportItem(reportId);
				// Mode 1 opens the fragment's input addressed to the report's author.
				mFragment.onShowEditText(1, reportId, convertView, item.getReporterId(), item.getReporterName());
				break;
			case R.id.user_head_image:
			case R.id.item_name_text:
				mFragment.onGoneEditText();
				reportId = mLogic.getReportId(index);
				item = mLogic.getReportItem(reportId);
				// Opens the author's personal report page with the extras "UserId" and "UserName".
				Intent intent = new Intent(mFragment.getActivity(),
						ReportPersonalActivity.class);
				intent.putExtra("UserId", item.getReporterId());
				intent.putExtra("UserName", item.getReporterName());
				mFragment.getActivity().startActivity(intent);
				break;
			case R.id.one_pic_image:
			// The single image and the first grid cell both open the gallery at picture 0. The
			// grid cells are numbered 0..8 in row-major order.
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
				item = mLogic.getReportItem(reportId);
				// Builds the cached recipient strings the same way onShowSendTo does, so the
				// dialog gets names even if this row was never bound with them.
				if (TextUtils.isEmpty(item.getUserName().trim())) {
					ArrayList<UserItem> list = item.getUserList();
					if (list.size() > 0) {
						item.setUserName(getUserNames(list));
					}
				}
				if (TextUtils.isEmpty(item.getCopyUserName().trim())) {
					ArrayList<UserItem> list = item.getCopyList();
					if (list.size() > 0) {
						item.setCopyUserName(getUserNames(list));
					}
				}
				userDialog.showDialog(item.getUserName().trim(), item.getCopyUserName().trim());
				break;
				
			case R.id.file_layout:
				mFragment.onGoneEditText();
				reportId = mLogic.getReportId(index);
				item = mLogic.getReportItem(reportId);
				// One file opens FileRecvCheck with its path, size and name. Several files show
				// the file list dialog. An empty list does nothing.
				if (item.getFileList().size() == 1) {
					Intent intent2 = new Intent(mFragment.getActivity(), FileRecvCheck.class);
					FileItemData data = item.getFileList().get(0);
					intent2.putExtra("File_url", data.getFilePath());
					intent2.putExtra("File_size", data.getFileSize());
					intent2.putExtra("File_name", data.getFileName());
					mFragment.startActivity(intent2);
				}else if (item.getFileList().size() > 1) {
					fileListDialog.showDialog(item.getFileList());
				}
				break;
				
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// The title comes from the daily text resource. The report index is passed as the row
			// id that onListItemDialog receives. Returning false leaves the long click unconsumed.
			ListDialogData dialogData = new ListDialogData();
			dialogData.setTitle(mFragment.getString(R.string.work_daily_text));
			dialogData.addNameList(4);
			mLongClickDialog.onShowDialog(index, dialogData);
			return false;
		}

	}

	/**
	 * Banner click: hides the fragment's input and opens NewlyReplyActivity with userType 1.
	 */
	private class DailyNewlyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mFragment.onGoneEditText();
			Intent intent = new Intent(mFragment.getActivity(), NewlyReplyActivity.class);
			intent.putExtra("userType", 1);
			mFragment.getActivity().startActivity(intent);
		}

	}
	
	/**
	 * index is the picture to start from and position is the report index. The gallery receives
	 * every picture URL of the report plus that start index, inside a Parcelable PicData under
	 * "picData".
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
	 * Loads a grid thumbnail, using the default picture when the URL is null or loading fails.
	 * DiskCacheStrategy.SOURCE caches the downloaded source data.
	 */
	private void displayPicImage(ImageView pic_image, String url) {
		Glide.with(mFragment).load(url)
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	private void displayOneImage(final ImageView pic_image, String url) {
		// The pending target is kept in the view's tag. Clearing the old one first stops an
		// earlier, slower load from filling a recycled view with another report's picture.
		Object oldTarget = pic_image.getTag();
		if (oldTarget instanceof SimpleTarget) {
			Glide.clear((SimpleTarget<?>) oldTarget);
		}
		SimpleTarget<Bitmap> target = Glide.with(mFragment).load(url).asBitmap()
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// Scales the bitmap to fit a 400x400 pixel box and keeps its aspect ratio,
						// which also enlarges small images. For example, 800x200 gives s =
						// min(0.5, 2) = 0.5, so 400x100; 100x50 gives s = 4, so 400x200. The cast
						// needs the view's parent to be a LinearLayout.
						float s_w = 400.0f / width;
						float s_h = 400.0f / height;
						float s = Math.min(s_w, s_h);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
						params.width = (int) (width * s);
						params.height = (int) (height * s);
						pic_image.setLayoutParams(params);
						pic_image.setImageBitmap(bitmap);
					}
				});
		pic_image.setTag(target);
	}

	/**
	 * Loads a user avatar with the default head as placeholder, fallback and error image. It is
	 * drawn through RoundedCornersTransformation with the arguments 4 and 0.
	 */
	private void displayImage(ImageView pic_image, String url) {
		Glide.with(mFragment).load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	/**
	 * Holds child views for both row types. Only the fields for the row's own type are set; the
	 * others stay null.
	 */
	private class ViewHolder {
		private ImageView user_head_image, handle_image, newlyHeadImg;
		private ImageView one_pic_image, detail_logo_img, file_logo_img;
		private TextView item_lebel_text, report_sendto_text,
				report_copyto_text, report_copyto_lebel, file_name_text, file_size_text;
		private TextView item_name_text, item_shrink, item_time_text, newlyMsgTv;
		private MyTextView item_content_text;
		private LinearLayout reply_layout, file_layout;
		private View pic_include;
	}

}
