/*
 * Fills a ListView with daily reports: position 0 is a tip row for new replies, and each later
 * position shows the report whose id MyDailyLogic returns for position minus one. getView inflates
 * one of two layouts, caches its child views in a ViewHolder stored as the row's tag, and fills
 * report rows through the onShow helpers for recipients, content, time, replies, pictures and
 * files. Content folding needs textWidth, which stays zero until a MyTextView reports its width
 * through onLineCountCallBack; the adapter then redraws so line counts can be measured. Clicks go
 * through DailyListener, DailyNewlyListener and ReplyItemListener to the fragment, to dialogs or
 * to other activities, and expanded state is kept per report id in expandedFlag.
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
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;
import com.quadalix.dialog.LongClickDialog;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.imageloader.UserItem;
import com.quadalix.view.MyTextView;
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
import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

/**
 * Implements the width callback so content views can report their measured width, and the
 * long-click dialog listener so a chosen dialog entry comes back here as onListItemDialog.
 */
public class MyDailyAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack,
		LongClickDialog.OnListItemDialogListener {

	private LayoutInflater inflater;
	
	private MyDailyFragment mFragment;
	/**
	 * Used only to move the selection after a report is expanded or collapsed.
	 */
	private ListView mListView;
	/**
	 * Source of report ids, report items and reply ids; positions passed to it are data indices,
	 * already shifted past the tip row.
	 */
	private MyDailyLogic mLogic;
	private TeamApplication mApp;
	private DateLogic mDateLogic;
	private DailyUserDialog userDialog;
	private FileListDialog fileListDialog;
	private LongClickDialog mLongClickDialog;
	
	private FileLogic fileLogic;
	/**
	 * Keyed by report id rather than list position, so the expanded state follows a report into
	 * whichever recycled row shows it; a missing key reads as collapsed.
	 */
	private LinkedHashMap<Integer, Boolean> expandedFlag;
	
	/**
	 * Tip row height in pixels when there are new replies: 49dp converted to pixels plus one. With
	 * no new replies the row gets 1 pixel instead.
	 */
	private final int height;
	
	/**
	 * Width in pixels used to measure content lines; zero means not yet known, and onShowContent
	 * then only hides the expand toggle.
	 */
	private int textWidth;
	/**
	 * These two values are what getItemViewType returns, so they must stay within 0 and
	 * getViewTypeCount() minus one.
	 */
	private final int type_newly = 0;
	private final int type_daliy = 1;

	public MyDailyAdapter(MyDailyFragment mFragment, MyDailyLogic mLogic,
			ListView mListView) {

		this.mFragment = mFragment;
		this.mLogic = mLogic;
		this.mListView = mListView;
		inflater = LayoutInflater.from(mFragment.getActivity());
		mApp = (TeamApplication) mFragment.getActivity().getApplication();
		mDateLogic = new DateLogic(mApp);
		expandedFlag = new LinkedHashMap<Integer, Boolean>();
		height = new PictureLogic().dip2px(mApp, 49f) + 1;
		mLongClickDialog = new LongClickDialog(mFragment.getActivity(), this);
		userDialog = new DailyUserDialog(mFragment.getActivity());
		fileLogic = new FileLogic();
		fileListDialog = new FileListDialog(mFragment.getActivity());
	}

	@Override
	public void onLineCountCallBack(MyTextView mView, int Width) {
		if (textWidth <= 0) {
			textWidth = Width;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onListItemDialog(long RowId, int type, String title) {
		// RowId carries the data index that DailyListener.onLongClick handed to the dialog.
		// Whatever the type or title, the full report content is passed to
		// AndroidSystem.onCopyText.
		int position = (int) RowId;
		int reportId = mLogic.getReportId(position);
		ReportItem mItem = mLogic.getReportItem(reportId);
		AndroidSystem.getInstance().onCopyText(mFragment.getActivity(), mItem.getReportContent());
	}

	@Override
	public int getCount() {
		int size = mLogic.getReportIdsListSize();
		// one extra leading row for the newly reply tip
		return size + 1;
	}

	@Override
	public Object getItem(int position) {
		// Rows are resolved through mLogic by position, so every position returns null here and id
		// 0 below.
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
		// Position 0 is always the tip row and every other position is a report row, so getCount's
		// extra row is always the first one.
		return position == 0 ? type_newly : type_daliy;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;

		// ListView recycles views per view type, so a convertView always matches this position's
		// type and its tag holds a holder with that type's fields filled in; the other type's
		// fields stay null.
		if (convertView == null) {
			mHolder = new ViewHolder();
			switch (getItemViewType(position)) {
				case type_newly:
					// Inflated without a parent, so the tip row's layout params are set explicitly
					// further down.
					convertView = inflater.inflate(R.layout.list_daily_newly_item, null);
					mHolder.newlyHeadImg = (ImageView) convertView.findViewById(R.id.newly_msg_head);
					mHolder.newlyMsgTv = (TextView) convertView.findViewById(R.id.newly_msg_text);
					break;

				case type_daliy:
					convertView = inflater.inflate(R.layout.list_daily_item, null);
					mHolder.user_head_image = (ImageView) convertView
							.findViewById(R.id.user_head_image);
					mHolder.item_name_text = (TextView) convertView
							.findViewById(R.id.item_name_text);
					mHolder.item_lebel_text = (TextView) convertView
							.findViewById(R.id.item_lebel_text);
					mHolder.item_content_text = (MyTextView) convertView
							.findViewById(R.id.item_content_text);
					mHolder.item_shrink = (TextView) convertView
							.findViewById(R.id.item_content_shrink);
					mHolder.item_time_text = (TextView) convertView
							.findViewById(R.id.item_time_text);
					mHolder.handle_image = (ImageView) convertView
							.findViewById(R.id.handle_image);
					mHolder.reply_layout = (LinearLayout) convertView
							.findViewById(R.id.reply_layout);
					mHolder.report_sendto_text = (TextView) convertView
							.findViewById(R.id.report_sendto_text);
					mHolder.report_copyto_lebel = (TextView) convertView
							.findViewById(R.id.report_copyto_lebel);
					mHolder.report_copyto_text = (TextView) convertView
							.findViewById(R.id.report_copyto_text);
					mHolder.one_pic_image = (ImageView) convertView
							.findViewById(R.id.one_pic_image);
					mHolder.detail_logo_img = (ImageView) convertView
							.findViewById(R.id.detail_logo_img);
					mHolder.pic_include = convertView
							.findViewById(R.id.pic_include);
					mHolder.file_layout = (LinearLayout) convertView
							.findViewById(R.id.file_layout);
					mHolder.file_logo_img = (ImageView) convertView
							.findViewById(R.id.file_logo_img);
					mHolder.file_name_text = (TextView) convertView
							.findViewById(R.id.file_name_text);
					mHolder.file_size_text = (TextView) convertView
							.findViewById(R.id.file_size_text);
					// Each new content view registers the adapter so its measured width can reach
					// onLineCountCallBack.
					mHolder.item_content_text.setCalculateLineCountCallBack(this);
					break;
			}
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		switch (getItemViewType(position)) {
			case type_newly: {
				// The hosting activity is cast to DailyFragmentActivity to read the new-reply
				// count, so this fragment must live in that activity.
				int num = ((DailyFragmentActivity)mFragment.getActivity()).getNewlyNum();
				// With no new replies the row shrinks to 1 pixel instead of being removed, which
				// keeps getCount and the minus-one offset fixed. For example, num 3 gives the
				// 49dp-plus-one height and num 0 gives 1.
				AbsListView.LayoutParams p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, num > 0 ? height : 1);
				convertView.setLayoutParams(p);
				// When num is 0, the text, head image and listener keep whatever the row held
				// before.
				if(num > 0) {
					DailyNewlyListener mListener = new DailyNewlyListener();
					mHolder.newlyMsgTv.setText(mApp.getString(R.string.newlymsg_num_tips, num));
					// The head image comes from the staff entry of the latest daily replier in the
					// department map.
					int replyerId = mApp.getNewReportReplayData().getDailyReplyerId();
					StaffItem mItem = mApp.getDepartData().getStaffMap(replyerId);
					displayImage(mHolder.newlyHeadImg, mItem.getUserUrl());
					mHolder.newlyMsgTv.setOnClickListener(mListener);
				}
				break;
			}

			case type_daliy: {
				// Shifts past the tip row: list position 1 maps to data index 0.
				int itemPosition = position - 1;
				// A fresh listener on every bind carries this row's data index and view, so clicks
				// on a recycled row act on the report it now shows.
				DailyListener mListener = new DailyListener(itemPosition, convertView);
				
				int reportId = mLogic.getReportId(itemPosition);
				ReportItem mItem = mLogic.getReportItem(reportId);
				StaffItem item = mApp.getDepartData().getStaffMap(
						mItem.getReporterId());
				displayImage(mHolder.user_head_image, item.getUserUrl());
				// Name fallback is the report's reporter name, then the staff name, then the user
				// id as text. The result is written back to the item so later binds skip the
				// lookup. For example, with both names blank and id 42 the row shows "42".
				String userName = mItem.getReporterName();
				if (userName == null || userName.trim().length() == 0) {
					userName = item.getUserName();
					if (userName == null || userName.trim().length() == 0) {
						userName = "" + item.getUserId();
					}
					mItem.setReporterName(userName);
				}
				mHolder.item_name_text.setText(userName);
				mHolder.item_lebel_text.setText(mItem.getReportLebel());
				
				onShowSendTo(mHolder.report_sendto_text, mHolder.report_copyto_lebel, mHolder.report_copyto_text, mItem);
				onShowContent(mHolder.item_content_text, mHolder.item_shrink, mItem);
				onShowTime(mHolder.item_time_text, mItem);
				onShowReply(itemPosition, convertView, mHolder.reply_layout, mItem);
				onShowPic(mHolder.one_pic_image, mHolder.pic_include, mItem, mListener);
				onShowFile(mHolder.file_layout, mHolder.file_logo_img, mHolder.file_name_text,
						mHolder.file_size_text, mItem);
				
				// Listeners are set on every bind so they replace the ones left by the row's
				// previous report.
				mHolder.handle_image.setOnClickListener(mListener);
				mHolder.item_shrink.setOnClickListener(mListener);
				mHolder.item_content_text.setOnLongClickListener(mListener);
				mHolder.detail_logo_img.setOnClickListener(mListener);
				mHolder.file_layout.setOnClickListener(mListener);
				break;
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView user_head_image;
		private MyTextView item_content_text;
		private TextView item_name_text, item_lebel_text, item_time_text,
				report_sendto_text, item_shrink, report_copyto_text,
				report_copyto_lebel;
		private ImageView handle_image, one_pic_image, detail_logo_img;
		private LinearLayout reply_layout, file_layout;
		private View pic_include;

		private ImageView file_logo_img;
		private TextView file_name_text, file_size_text;
		
		private ImageView newlyHeadImg;
		private TextView newlyMsgTv;
	}

	/**
	 * Handles clicks and long clicks for one report row. It keeps the data index and row view, and
	 * reads the report from mLogic again at click time.
	 */
	private class DailyListener implements View.OnClickListener, View.OnLongClickListener {

		private View convertView;
		private int index;

		private DailyListener(int index, View convertView) {
			this.convertView = convertView;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			int reportId;
			ReportItem mItem;
			switch (v.getId()) {

				// One attached file opens FileRecvCheck with its path, size and name as extras.
				// Several open the file list dialog, and no files do nothing.
				case R.id.file_layout:
					mFragment.onGoneEditText();
					reportId = mLogic.getReportId(index);
					mItem = mLogic.getReportItem(reportId);
					if (mItem.getFileList().size() == 1) {
						Intent mIntent = new Intent(mFragment.getActivity(), FileRecvCheck.class);
						FileItemData mData = mItem.getFileList().get(0);
						mIntent.putExtra("File_url", mData.getFilePath());
						mIntent.putExtra("File_size", mData.getFileSize());
						mIntent.putExtra("File_name", mData.getFileName());
						mFragment.startActivity(mIntent);
					} else if (mItem.getFileList().size() > 1) {
						fileListDialog.showDialog(mItem.getFileList());
					}
					break;

				case R.id.handle_image:
					reportId = mLogic.getReportId(index);
					mItem = mLogic.getReportItem(reportId);
					// Mode 1 opens the reply editor addressed to the report's author;
					// ReplyItemListener uses mode 2 to answer a reply.
					mFragment.onShowEditText(1,
							reportId, convertView, mItem.getReporterId(),
							mItem.getReporterName());
					break;

				// Grid cells map row by row to gallery indexes 0 to 8; the single-picture view
				// also opens index 0.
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
					mItem = mLogic.getReportItem(reportId);
					// Recipient and copy names are built from the user lists here as they are in
					// onShowSendTo, and cached on the item, before the dialog shows them.
					if (TextUtils.isEmpty(mItem.getUserName().trim())) {
						ArrayList<UserItem> list = mItem.getUserList();
						if (list.size() > 0) {
							mItem.setUserName(getUserNames(list));
						}
					}

					if (TextUtils.isEmpty(mItem.getCopyUserName().trim())) {
						ArrayList<UserItem> list = mItem.getCopyList();
						if (list.size() > 0) {
							mItem.setCopyUserName(getUserNames(list));
						}
					}

					userDialog.showDialog(mItem.getUserName().trim(), mItem
							.getCopyUserName().trim());
					break;

				// Toggles the flag and applies the new text and max lines directly to this row's
				// views instead of rebinding the list. It then selects index + 2, so data index 3
				// selects list position 5.
				case R.id.item_content_shrink:
					mFragment.onGoneEditText();
					MyTextView mView = (MyTextView) convertView
							.findViewById(R.id.item_content_text);
					TextView shrink = (TextView) convertView
							.findViewById(R.id.item_content_shrink);
					reportId = mLogic.getReportId(index);
					mItem = mLogic.getReportItem(reportId);
					putExpandedFlag(reportId, !getExpandedFlag(reportId));
					mView.setText(mItem.getReportContent());
					if (getExpandedFlag(reportId)) {
						mView.setMaxLines(Integer.MAX_VALUE);
						shrink.setText(R.string.content_retract);
					} else {
						// The collapsed limit of 5 lines matches the threshold onShowContent uses
						// to show the toggle.
						mView.setMaxLines(5);
						shrink.setText(R.string.content_expand);
					}
					mListView.setSelection(index + 2);
					break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// The dialog gets this row's data index as its row id, which onListItemDialog turns
			// back into a report. Returning false reports the long click as not consumed.
			ListDialogData mDialog = new ListDialogData();
			mDialog.setTitle(mFragment.getString(R.string.work_daily_text));
			mDialog.addNameList(4);
			mLongClickDialog.onShowDialog(index, mDialog);
			return false;
		}

	}
	
	private class DailyNewlyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mFragment.onGoneEditText();
			Intent mIntent = new Intent(mFragment.getActivity(), NewlyReplyActivity.class);
			mIntent.putExtra("userType", 2);
			mFragment.getActivity().startActivity(mIntent);
		}
		
	}

	/**
	 * Hides the file area when the report has no files. A single file shows an icon chosen by its
	 * type (0 to 3 select doc, xls, ppt and pdf icons, anything else the generic one), plus its
	 * name and formatted size. Several files show the aggregate icon, a count text and the
	 * formatted total of all sizes; for example, sizes 1000 and 2500 give 3500.
	 */
	private void onShowFile(LinearLayout file_layout, ImageView logo, TextView name, TextView size, ReportItem mItem) {
		ArrayList<FileItemData> list = mItem.getFileList();
		if (list.size() <= 0) {
			file_layout.setVisibility(View.GONE);
		} else {
			file_layout.setVisibility(View.VISIBLE);
			if (list.size() == 1) {
				FileItemData mData = list.get(0);
				int type = mData.getFileType();
				switch (type) {
				case 0:
					logo.setImageResource(R.drawable.file_type_logo_doc);
					break;

				case 1:
					logo.setImageResource(R.drawable.file_type_logo_xls);
					break;

				case 2:
					logo.setImageResource(R.drawable.file_type_logo_ppt);
					break;

				case 3:
					logo.setImageResource(R.drawable.file_type_logo_pdf);
					break;

				default:
					logo.setImageResource(R.drawable.file_type_logo_other);
					break;
				}
				name.setText(mData.getFileName());
				size.setText(fileLogic.getFormetFileSize(mData.getFileSize()));
			} else {
				logo.setImageResource(R.drawable.file_type_logo_all);
				name.setText(mFragment.getString(R.string.file_num_tips, list.size()));
				// Running total of all file sizes despite the name.
				long max = 0;
				for (int i = 0; i < list.size(); i++) {
					max += list.get(i).getFileSize();
				}
				size.setText(fileLogic.getFormetFileSize(max));
			}
		}
	}

	private void onShowSendTo(TextView sendto, TextView copyto_lebel,
			TextView copyto_text, ReportItem mItem) {
		// Recipient names are built from the user list only while the cached string is blank, then
		// stored on the item. The copy-to label and text are hidden when the copy list is empty.
		if (TextUtils.isEmpty(mItem.getUserName().trim())) {
			ArrayList<UserItem> list = mItem.getUserList();
			if (list.size() > 0) {
				mItem.setUserName(getUserNames(list));
			}
		}
		sendto.setText(mItem.getUserName().trim());

		ArrayList<UserItem> list = mItem.getCopyList();
		if (list.size() > 0) {
			copyto_lebel.setVisibility(View.VISIBLE);
			copyto_text.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(mItem.getCopyUserName().trim())) {
				mItem.setCopyUserName(getUserNames(list));
			}
			copyto_text.setText(mItem.getCopyUserName().trim());
		} else {
			copyto_lebel.setVisibility(View.GONE);
			copyto_text.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins the names with ", " and no trailing separator, so "A" and "B" become "A, B" and an
	 * empty list gives an empty string.
	 */
	private String getUserNames(ArrayList<UserItem> list) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			UserItem mItem = list.get(i);
			String userName = mItem.getUserName();
			buffer.append(userName);
			if (i != list.size() - 1) {
				buffer.append(", ");
			}
		}
		return buffer.toString();
	}

	private void onShowContent(MyTextView view, TextView shrink,
			ReportItem mItem) {
		// Until textWidth is known, only the toggle is hidden and the text is left untouched.
		if (textWidth > 0) {
			String text = mItem.getReportContent();
			int line = mItem.getLineCount();
			// A line count of zero or less means not yet measured. The count is measured once per
			// report at textWidth and cached on the item. Blank content is never measured and so
			// never shows the toggle.
			if (!TextUtils.isEmpty(text.trim()) && line <= 0) {
				Layout layout = view
						.createWorkingLayout(text, textWidth);
				line = layout.getLineCount();
				mItem.setLineCount(line);
			}
			// For example, a report measured at 8 lines shows 5 lines with the expand label while
			// collapsed; a 5-line report gets no toggle.
			if (line > 5) {
				shrink.setVisibility(View.VISIBLE);
				if (getExpandedFlag(mItem.getReportId())) {
					view.setMaxLines(Integer.MAX_VALUE);
					shrink.setText(R.string.content_retract);
				} else {
					view.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}
			} else {
				shrink.setVisibility(View.GONE);
			}
			view.setText(text);
		} else {
			shrink.setVisibility(View.GONE);
		}
	}

	private boolean getExpandedFlag(int reportId) {
		// A missing key is stored as false before it is read, so every report queried ends up with
		// an entry.
		if (!expandedFlag.containsKey(reportId)) {
			putExpandedFlag(reportId, false);
		}
		return expandedFlag.get(reportId);
	}

	private void putExpandedFlag(int reportId, boolean isExpanded) {
		expandedFlag.put(reportId, isExpanded);
	}

	private void onShowPic(ImageView one_pic, View include, ReportItem mItem, DailyListener mListener) {
		
		// More than one URL uses the 3x3 grid. Only the first nine images fit, and unused cells
		// are tagged with an empty string and hidden. Exactly one URL uses the resizing single
		// view, and none hides both.
		if (mItem.getImageUrls().size() > 1) {
			one_pic.setVisibility(View.GONE);
			include.setVisibility(View.VISIBLE);
			int[] ids = { R.id.one_row_one_image, R.id.one_row_twe_image,
					R.id.one_row_tree_image, R.id.twe_row_one_image,
					R.id.twe_row_twe_image, R.id.twe_row_tree_image,
					R.id.tree_row_one_image, R.id.tree_row_twe_image,
					R.id.tree_row_tree_image };
			for (int i = 0; i < ids.length; i++) {
				ImageView view = (ImageView) include.findViewById(ids[i]);
				// Every grid cell gets this bind's listener, including hidden ones, so a recycled
				// grid never keeps an old row's index.
				view.setOnClickListener(mListener);
				if (i < mItem.getImageUrls().size()) {
					view.setVisibility(View.VISIBLE);
					ImageUrlItem urlItem = mItem.getImageUrls().get(i);
					displayPicImage(view, urlItem.getSmall_pic_url());
				} else {
					view.setTag("");
					view.setVisibility(View.GONE);
				}
			}
		} else if (mItem.getImageUrls().size() > 0) {
			include.setVisibility(View.GONE);
			one_pic.setVisibility(View.VISIBLE);
			one_pic.setOnClickListener(mListener);
			displayOneImage(one_pic, mItem.getImageUrls().get(0)
					.getSmall_pic_url());
		} else {
			include.setVisibility(View.GONE);
			one_pic.setVisibility(View.GONE);
		}
	}

	private void onShowReply(int position, View mView,
			LinearLayout reply_layout, ReportItem mItem) {
		// Reply rows are rebuilt from scratch on every bind. The id list is copied so the loop
		// does not iterate mLogic's own list.
		reply_layout.removeAllViews();
		ArrayList<Integer> replyList = new ArrayList<Integer>();
		replyList.addAll(mLogic.getReplyList(mItem.getReportId()));
		if (replyList.size() > 0) {
			reply_layout.setVisibility(View.VISIBLE);
			// The current time is read once so all replies in the row are formatted against the
			// same moment.
			int cTime = mApp.getCurrSystermTime();
			View view = null;
			for (int i = 0; i < replyList.size(); i++) {
				view = inflater.inflate(R.layout.include_reply_layout, null);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.reply_item);
				TextView nameTv = (TextView) view.findViewById(R.id.reply_name);
				TextView timeTv = (TextView) view.findViewById(R.id.reply_time);
				TextView textTv = (TextView) view.findViewById(R.id.reply_text);

				int replyId = replyList.get(i);
				ReportReplyItem mItem2 = mLogic.getReplyItem(replyId);
				
				// Display name and content CharSequences are cached on the reply item after the
				// first build. The time string is only read from the item, and is computed on each
				// bind when empty.
				CharSequence nameCS = mItem2.getReplyNameCS();
				if (nameCS == null){
					nameCS = SendReplyLogic.getReplyShowName(mApp, mItem2);
					mItem2.setReplyNameCS(nameCS);
				}
				nameTv.setText(nameCS);
				
				String timeStr = mItem2.getReplyTimeStr();
				if (TextUtils.isEmpty(timeStr)) {
					timeStr = ReportDateLogic.getReplyTimeStr(mFragment.getActivity(), mDateLogic, mItem2, cTime);
				}
				timeTv.setText(timeStr);
				
				CharSequence contentCS = mItem2.getReplyContentCS();
				if (contentCS == null){
					contentCS = SendReplyLogic.getReplyShowContent(mApp, mItem2.getReplyContent());
					mItem2.setReplyContentCS(contentCS);
				}
				textTv.setText(contentCS);

				// Replies written by the signed-in user get no click listener, so tapping one's
				// own reply does not open the editor.
				if (mItem2.getReplyerId() != mApp.getUserInfo().getUserId()) {
					layout.setOnClickListener(new ReplyItemListener(mItem
							.getReportId(), mView, mItem2.getReplyerId(),
							mItem2.getReplyerName()));
				}
				reply_layout.addView(view);
			}
		} else {
			reply_layout.setVisibility(View.GONE);
		}
	}

	private void onShowTime(TextView time, ReportItem mItem) {
		// Formats the report time relative to the application's current system time.
		String date = ReportDateLogic.getDailyTimeStr(mFragment.getActivity(), mDateLogic, mItem.getReportTime(), mApp.getCurrSystermTime());
		time.setText(date);
	}

	/**
	 * Opens the reply editor in mode 2 for one reply, addressed to that reply's author and tied to
	 * the report and row view captured when the row was bound.
	 */
	private class ReplyItemListener implements View.OnClickListener {

		private View convertView;
		private int reportId, receiverId;
		private String receiverName;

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
					mFragment.onShowEditText(2,
							reportId, convertView, receiverId, receiverName);
					break;
			}
		}

	}

	/**
	 * Grid thumbnail loader: Glide shows the default picture when the URL is null or loading
	 * fails, and keeps the source data in the disk cache.
	 */
	private void displayPicImage(ImageView pic_image, final String url) {
		
		Glide.with(mFragment) 
	    .load(url) 
	    .fallback(R.drawable.pic_down_default)
	    .error(R.drawable.pic_down_default)
	    .crossFade()
	    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
	    .into(pic_image);
	}

	/**
	 * Loads the single picture as a bitmap and resizes the view to fit inside 400 by 400 pixels
	 * while keeping its aspect ratio. For example, 800x400 gives a scale of min(0.5, 1) and a
	 * 400x200 view, and 100x50 is scaled up by 4 to 400x200. The view's layout params must be
	 * LinearLayout params.
	 */
	private void displayOneImage(final ImageView pic_image, String url) {
		Glide.with(mFragment) 
		    .load(url) 
		    .asBitmap()
		    .fallback(R.drawable.pic_down_default)
		    .error(R.drawable.pic_down_default)
		    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
		    .into(new BitmapImageViewTarget(pic_image) {
	
		        @Override
		        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
		        	int width = bitmap.getWidth();
		        	int height = bitmap.getHeight();
		        	float s_w = 400f/width;
		        	float s_h = 400f/height;
		        	float s = Math.min(s_w, s_h);
	            	LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)pic_image.getLayoutParams();
	            	p.width = (int) (width * s);
	            	p.height = (int) (height * s);
	            	pic_image.setLayoutParams(p);
	            	pic_image.setImageBitmap(bitmap);
		        }
		    });
	}

	/**
	 * Avatar loader: shows the default head while loading, for a null URL and on failure, and
	 * applies the rounded-corner transformation to the loaded image.
	 */
	private void displayImage(ImageView pic_image, final String url) {

		Glide.with(mFragment) 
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
	 * Opens the gallery for the report at the given data index. All of its image URLs and the
	 * starting picture index go in a parcelable PicData under the "picData" key.
	 */
	private void onStartShowBig(int index, int position) {
		mFragment.onGoneEditText();
		ReportItem mItem;
		int reportId;
		reportId = mLogic.getReportId(position);
		mItem = mLogic.getReportItem(reportId);

		Intent mIntent = new Intent(mFragment.getActivity(),
				ShowBigGalleryActivity.class);
		PicData picData = new PicData();
		picData.setImageUrls(mItem.getImageUrls());
		picData.setIndex(index);

		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", picData);
		mIntent.putExtras(mBundle);

		mFragment.startActivity(mIntent);
	}
}
