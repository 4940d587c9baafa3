/*
 * Shows one report with its replies and a reply bar. On creation it copies what the application's
 * ReportDataManger holds of the report into NewlyReplyInfoLogic, then has that logic fetch the
 * report from the server. Broadcasts on the JsonClient action drive the redraws: 134 and 135 draw
 * the whole report once the application holds its content, while 132, and a successful 131 for
 * this report, recopy the data and redraw the replies. Replies are written in SendReplyLogic,
 * which calls back onSendMsg so the logic can send them. Taps on pictures and files open the big
 * picture view, the file viewer or a file list.
 */
package com.quadalix.cn.report.newlyreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.report.FileListDialog;
import com.quadalix.cn.report.ReportDataManger;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.UserItem;
import com.quadalix.view.ResizeRelativeLayout;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;

/**
 * One report (extra ReportId) with its replies and a reply bar, opened from the new replies.
 */
public class NewlyReplyInfoActivity extends MyActivity implements View.OnClickListener,
		SendReplyLogic.OnProgressSendReplyListener {

	public static final String Key_ReportId = "ReportId";

	/**
	 * The nine cells of the three-by-three picture grid, in order; cell i shows picture i of the
	 * report, and a tap on it opens big picture i.
	 */
	private static final int[] PIC_IDS = { R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image,
			R.id.twe_row_one_image, R.id.twe_row_twe_image, R.id.twe_row_tree_image, R.id.tree_row_one_image,
			R.id.tree_row_twe_image, R.id.tree_row_tree_image };

	private TeamApplication mApp;
	private NewlyReplyInfoLogic mLogic;
	private SendReplyLogic mSendLogic;
	private DateLogic mDateLogic;
	private FileListDialog fileListDialog;
	private BroadcastReceiver mReceiver;
	private int reportId;

	private ImageView user_head_image, one_pic_image, file_logo_img;
	private TextView item_name_text, item_lebel_text, item_time_text, item_content_text, report_sendto_text,
			report_copyto_lebel, report_copyto_text, file_name_text, file_size_text;
	private View report_layout, pic_include;
	private LinearLayout reply_layout, file_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = View.inflate(this, R.layout.activity_newly_reply_info, null);
		setContentView(mainView);
		mApp = (TeamApplication) getApplication();
		mDateLogic = new DateLogic(this);
		fileListDialog = new FileListDialog(this);
		reportId = getIntent().getIntExtra(Key_ReportId, 0);

		report_layout = findViewById(R.id.report_layout);
		user_head_image = (ImageView) findViewById(R.id.user_head_image);
		item_name_text = (TextView) findViewById(R.id.item_name_text);
		item_lebel_text = (TextView) findViewById(R.id.item_lebel_text);
		item_time_text = (TextView) findViewById(R.id.item_time_text);
		item_content_text = (TextView) findViewById(R.id.item_content_text);
		report_sendto_text = (TextView) findViewById(R.id.report_sendto_text);
		report_copyto_lebel = (TextView) findViewById(R.id.report_copyto_lebel);
		report_copyto_text = (TextView) findViewById(R.id.report_copyto_text);
		one_pic_image = (ImageView) findViewById(R.id.one_pic_image);
		pic_include = findViewById(R.id.pic_include);
		file_layout = (LinearLayout) findViewById(R.id.file_layout);
		file_logo_img = (ImageView) findViewById(R.id.file_logo_img);
		file_name_text = (TextView) findViewById(R.id.file_name_text);
		file_size_text = (TextView) findViewById(R.id.file_size_text);
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);

		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.handle_image).setOnClickListener(this);
		one_pic_image.setOnClickListener(this);
		file_layout.setOnClickListener(this);
		for (int id : PIC_IDS) {
			pic_include.findViewById(id).setOnClickListener(this);
		}

		// The reply bar; this activity hears about each send through onSendMsg.
		mSendLogic = new SendReplyLogic(this, (ResizeRelativeLayout) findViewById(R.id.resize_layout), null);
		mSendLogic.setOnSendReplyListener(this);
		mLogic = new NewlyReplyInfoLogic(this, reportId, mainView);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onReceiveJson(intent);
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"));
		}

		// Fills the logic's item from the application's copy before the server fetch; this
		// activity draws the report itself from the 134 and 135 broadcasts, through
		// showReportItem.
		onCopyReport();
		mLogic.getReportDataFromServer();
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate, so no broadcast reaches the destroyed
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open reply bar and consumes the key; only a second back leaves the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSendLogic.isShowing()) {
			mSendLogic.onGoneEditText();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onReceiveJson(Intent intent) {
		switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
		// Answer to a sent reply (131). The waiting dialog closes in every case. Ids -1, -2 and -3
		// show the failed, space-limit and report-deleted toasts. Only this report's id recopies
		// the data, redraws the replies, closes and clears the bar and confirms success; the id of
		// another report only closes the dialog.
		case 131: {
			mSendLogic.cancelReplyDialog();
			int id = intent.getIntExtra("org.crm.data.JsonClient.ReportId", -1);
			if (id == -1) {
				TeamToast.getToast(this).showToast(R.string.reply_ret_failed);
			} else if (id == -2) {
				TeamToast.getToast(this).showToast(R.string.team_space_limit);
			} else if (id == -3) {
				TeamToast.getToast(this).showToast(R.string.report_deleted);
			} else if (id == reportId) {
				onCopyReport();
				onShowReply();
				onGoneEditText();
				TeamToast.getToast(this).showToast(R.string.reply_ret_success);
			}
			break;
		}
		case 132:
			if (intent.getIntExtra("org.crm.data.JsonClient.ReportId", 0) == reportId) {
				onCopyReport();
				onShowReply();
			}
			break;
		case 134:
		case 135:
			// The report is redrawn only when the application now holds its content; otherwise the
			// screen keeps what it shows.
			if (onCopyReport()) {
				showReportItem();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The reports and replies the server sent are held by the application's ReportDataManger; the
	 * logic reads its own one from SQLite, so what the application holds of this report is copied
	 * over. False when the application has no content of it yet.
	 */
	private boolean onCopyReport() {
		ReportDataManger rdm = mApp.getReportDataManger();
		// getReportItem runs only after containsReportItem has succeeded; a held report whose
		// content is "" counts as not yet loaded, so the method returns false before anything is
		// changed.
		if (!rdm.containsReportItem(reportId) || rdm.getReportItem(reportId).getReportContent().length() == 0) {
			return false;
		}
		ReportItem from = rdm.getReportItem(reportId);
		ReportItem to = mLogic.getReportItem();
		to.setReporterId(from.getReporterId());
		to.setReporterName(from.getReporterName());
		to.setReportLebel(from.getReportLebel());
		to.setReportContent(from.getReportContent());
		to.setReportTime(from.getReportTime());
		to.setUpdateTime(from.getUpdateTime());
		to.setUserType(from.getUserType());
		// Each list is cleared before it is refilled, so repeated copies leave the logic's item
		// equal to the application's and not doubled.
		to.getUserList().clear();
		to.getUserList().addAll(from.getUserList());
		to.getCopyList().clear();
		to.getCopyList().addAll(from.getCopyList());
		to.getImageUrls().clear();
		to.getImageUrls().addAll(from.getImageUrls());
		to.getFileList().clear();
		to.getFileList().addAll(from.getFileList());
		// Each held reply is written into the logic's reply with the same id, and that id is added
		// to the logic's list; the report id comes from this screen, not from the source reply.
		for (int replyId : rdm.getReplyList(reportId)) {
			ReportReplyItem src = rdm.getReplyItem(replyId);
			ReportReplyItem item = mLogic.getReportReplyItem(replyId);
			item.setReportId(reportId);
			item.setReplyerId(src.getReplyerId());
			item.setReplyerName(src.getReplyerName());
			item.setReplyRecverId(src.getReplyRecverId());
			item.setReplyRecverName(src.getReplyRecverName());
			item.setReplyContent(src.getReplyContent());
			item.setReplyTime(src.getReplyTime());
			item.setReplyType(src.getReplyType());
			mLogic.addReplyIdToList(replyId);
		}
		return true;
	}

	protected void showReportItem() {
		ReportItem item = mLogic.getReportItem();
		report_layout.setVisibility(View.VISIBLE);
		StaffItem staff = mApp.getDepartData().getStaffMap(item.getReporterId());
		mLogic.displayImage(user_head_image, staff.getUserUrl());
		String name = item.getReporterName();
		// The name falls back from the report's name to the staff name to the bare id; for
		// example, with a blank reporter name and no staff name, reporter 57 shows as "57".
		if (name == null || name.trim().length() == 0) {
			name = staff.getUserName();
			if (name == null || name.trim().length() == 0) {
				name = "" + item.getReporterId();
			}
		}
		item_name_text.setText(name);
		item_lebel_text.setText(item.getReportLebel());
		item_time_text.setText(mLogic.getTimeStr(item));
		item_content_text.setText(item.getReportContent());
		report_sendto_text.setText(getUserNames(item.getUserList()));
		// The copy-to label and its text are shown or hidden together, and are hidden when nobody
		// is copied.
		int visibility = item.getCopyList().size() > 0 ? View.VISIBLE : View.GONE;
		report_copyto_lebel.setVisibility(visibility);
		report_copyto_text.setVisibility(visibility);
		report_copyto_text.setText(getUserNames(item.getCopyList()));
		onShowPic(item);
		onShowFile(item);
		onShowReply();
	}

	private String getUserNames(ArrayList<UserItem> list) {
		// Joins the names with ", ": names A, B and C give "A, B, C", and an empty list gives "".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				builder.append(", ");
			}
			builder.append(list.get(i).getUserName());
		}
		return builder.toString();
	}

	private void onShowPic(ReportItem item) {
		int size = item.getImageUrls().size();
		// Several pictures use the grid, and at most nine are shown because the loop runs over the
		// nine cells: four pictures fill cells 0 to 3 and hide cells 4 to 8. One picture uses the
		// single large view, and no pictures hide both views.
		if (size > 1) {
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);
			for (int i = 0; i < PIC_IDS.length; i++) {
				ImageView image = (ImageView) pic_include.findViewById(PIC_IDS[i]);
				if (i < size) {
					image.setVisibility(View.VISIBLE);
					mLogic.displayPicImage(image, item.getImageUrls().get(i).getSmall_pic_url());
				} else {
					image.setVisibility(View.GONE);
				}
			}
		} else if (size == 1) {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			mLogic.displayOneImage(one_pic_image, item.getImageUrls().get(0).getSmall_pic_url());
		} else {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}

	private void onShowFile(ReportItem item) {
		ArrayList<FileItemData> list = item.getFileList();
		if (list.size() == 0) {
			file_layout.setVisibility(View.GONE);
			return;
		}
		file_layout.setVisibility(View.VISIBLE);
		FileLogic fileLogic = new FileLogic();
		// One file shows its name and size with the generic logo; several files show their count
		// and summed size, so sizes 100 and 300 show 400, formatted.
		if (list.size() == 1) {
			file_logo_img.setImageResource(R.drawable.file_type_logo_other);
			file_name_text.setText(list.get(0).getFileName());
			file_size_text.setText(fileLogic.getFormetFileSize(list.get(0).getFileSize()));
		} else {
			long total = 0;
			for (FileItemData data : list) {
				total += data.getFileSize();
			}
			file_logo_img.setImageResource(R.drawable.file_type_logo_all);
			file_name_text.setText(getString(R.string.file_num_tips, list.size()));
			file_size_text.setText(fileLogic.getFormetFileSize(total));
		}
	}

	private void onShowReply() {
		// The rows are rebuilt from scratch on each call, so redraws after new replies do not pile
		// up old rows.
		reply_layout.removeAllViews();
		ArrayList<Integer> list = new ArrayList<Integer>(mLogic.getReplyList());
		reply_layout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
		// The current time is read once for all rows, so every reply's time text is measured from
		// the same moment.
		int cTime = mApp.getCurrSystermTime();
		for (int replyId : list) {
			View view = View.inflate(this, R.layout.include_reply_layout, null);
			final ReportReplyItem item = mLogic.getReportReplyItem(replyId);
			((TextView) view.findViewById(R.id.reply_name)).setText(SendReplyLogic.getReplyShowName(mApp, item));
			((TextView) view.findViewById(R.id.reply_time)).setText(ReportDateLogic.getReplyTimeStr(this, mDateLogic, item, cTime));
			((TextView) view.findViewById(R.id.reply_text)).setText(SendReplyLogic.getReplyShowContent(this, item.getReplyContent()));
			// Only replies written by others can be tapped; a tap opens the bar as type 2,
			// addressed to that reply's author.
			if (item.getReplyerId() != mApp.getUserInfo().getUserId()) {
				view.findViewById(R.id.reply_item).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSendLogic.onShowEditText(2, item.getReplyerId(), item.getReplyerName());
					}
				});
			}
			reply_layout.addView(view);
		}
	}

	protected void onGoneEditText() {
		// Hides the bar and empties its text, so the next opening starts blank.
		mSendLogic.onGoneEditText();
		mSendLogic.clearEditText();
	}

	@Override
	public void onSendMsg(int replyType, int id, String replyContent, int receiverId, String receiverName) {
		// Only the reply fields go to the logic, which was built with this screen's report id.
		mLogic.sendReplyDaily(replyType, replyContent, receiverId, receiverName);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_image) {
			onGoneEditText();
			finish();
		} else if (id == R.id.handle_image) {
			ReportItem item = mLogic.getReportItem();
			// A reply to the report itself is type 1, addressed to the reporter under the name on
			// screen, which already carries the fallbacks of showReportItem.
			mSendLogic.onShowEditText(1, item.getReporterId(), item_name_text.getText().toString());
		} else if (id == R.id.one_pic_image) {
			mLogic.onStartShowBig(0);
		} else if (id == R.id.file_layout) {
			// The reply bar is put away before leaving for the file view.
			onGoneEditText();
			ArrayList<FileItemData> list = mLogic.getReportItem().getFileList();
			// One file opens FileRecvCheck with its path, size and name; several files open the
			// file list dialog; no files does nothing.
			if (list.size() == 1) {
				Intent intent = new Intent(this, FileRecvCheck.class);
				intent.putExtra("File_url", list.get(0).getFilePath());
				intent.putExtra("File_size", list.get(0).getFileSize());
				intent.putExtra("File_name", list.get(0).getFileName());
				startActivity(intent);
			} else if (list.size() > 1) {
				fileListDialog.showDialog(list);
			}
		} else {
			// Any other clicked view is matched against the grid cells and opens the picture at
			// the matching index.
			for (int i = 0; i < PIC_IDS.length; i++) {
				if (PIC_IDS[i] == id) {
					mLogic.onStartShowBig(i);
				}
			}
		}
	}
}
