/*
 * Adds a hidden reply bar to the bottom of the given layout and registers itself as that layout's
 * resize listener. onShowEditText stores the target (type, report, answered row, receiver), sets
 * the hint and opens the keyboard. The send button checks the text, shows the progress dialog
 * tagged "reply", and hands the stored target to the listener. Closing the dialog, clearing the
 * text and hiding the bar are left to the caller. The static helpers build the coloured name
 * prefix and the content text for reply rows.
 */
package com.quadalix.cn.report;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.view.ResizeRelativeLayout;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.system.AndroidSystem;

/**
 * The reply input bar at the bottom of a ResizeRelativeLayout. Reply type 1 answers a report (or
 * progress) author, 2 the author of a reply. Send shows a waiting dialog and tells the listener;
 * the screen closes the dialog with cancelReplyDialog when the result arrives.
 */
public class SendReplyLogic implements View.OnClickListener, ResizeRelativeLayout.OnResizeListener, ProgressDialog.CancelListener {

	public interface OnProgressSendReplyListener {
		void onSendMsg(int replyType, int reportId, String replyContent, int receiverId, String receiverName);
	}

	private Activity mActivity;
	private ListView mListView;
	private View mReplyBar;
	private EditText mReplyEdit;
	private ProgressDialog mProgressDialog;
	private OnProgressSendReplyListener mListener;

	/**
	 * The target of the next send, kept from the last onShowEditText call; onGoneEditText leaves
	 * these set and clears only mItemView.
	 */
	private int replyType, reportId, receiverId;
	private String receiverName;
	/** The list row being answered; it is scrolled above the bar when the keyboard opens. */
	private View mItemView;

	public SendReplyLogic(Activity activity, ResizeRelativeLayout resizeLayout, ListView listView) {
		this.mActivity = activity;
		this.mListView = listView;
		mReplyBar = View.inflate(activity, R.layout.include_send_reply, null);
		mReplyEdit = (EditText) mReplyBar.findViewById(R.id.reply_edit);
		mReplyBar.findViewById(R.id.reply_send_text).setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the bar to the parent's bottom edge, so when the keyboard shrinks the layout the
		// bar sits just above the keyboard.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mReplyBar.setVisibility(View.GONE);
		resizeLayout.addView(mReplyBar, params);
		resizeLayout.setOnResizeListener(this);
		mProgressDialog = new ProgressDialog(activity, this);
	}

	public void setOnSendReplyListener(OnProgressSendReplyListener listener) {
		this.mListener = listener;
	}

	public void onShowEditText(int replyType, int reportId, View itemView, int receiverId, String receiverName) {
		this.replyType = replyType;
		this.reportId = reportId;
		this.mItemView = itemView;
		this.receiverId = receiverId;
		this.receiverName = receiverName;
		// A null receiver name shows as empty in the hint instead of being formatted as the text
		// "null".
		mReplyEdit.setHint(mActivity.getString(R.string.report_reply_hint, receiverName == null ? "" : receiverName));
		mReplyBar.setVisibility(View.VISIBLE);
		mReplyEdit.requestFocus();
		AndroidSystem.getInstance().onShowInputKeyboard(mActivity, mReplyEdit);
	}

	public void onShowEditText(int replyType, int receiverId, String receiverName) {
		// Has no report and no answered row, so onResize does no scrolling and reportId is sent as
		// 0.
		onShowEditText(replyType, 0, null, receiverId, receiverName);
	}

	/** Hides the bar and the keyboard; the typed text stays. */
	public void onGoneEditText() {
		if (mReplyBar.getVisibility() == View.VISIBLE) {
			mReplyBar.setVisibility(View.GONE);
			AndroidSystem.getInstance().onHideInputKeyboard(mActivity, mReplyEdit);
		}
		// Cleared even when the bar was already hidden, so a later resize never scrolls to a stale
		// row.
		mItemView = null;
	}

	public void clearEditText() {
		mReplyEdit.setText("");
	}

	public void cancelReplyDialog() {
		mProgressDialog.cancelDialog();
	}

	public boolean isShowing() {
		return mReplyBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reply_send_text) {
			String text = mReplyEdit.getText().toString();
			// Whitespace-only text counts as empty, but the untrimmed text is what gets sent.
			if (TextUtils.isEmpty(text.trim())) {
				TeamToast.getToast(mActivity).showToast(R.string.report_reply_input_null);
				return;
			}
			// Shown before the listener runs, and left up until cancelReplyDialog is called.
			mProgressDialog.showDialog("reply", R.string.report_reply_sending);
			if (mListener != null) {
				mListener.onSendMsg(replyType, reportId, text, receiverId, receiverName);
			}
		}
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// The keyboard opened: keep the answered row just above the bar.
		if (h < oldh && mListView != null && mItemView != null && isShowing()) {
			// Copied to a final local so the posted task uses this row even if mItemView changes
			// before it runs. The task is posted so that the position and heights are read after
			// the list is laid out at its new size.
			final View itemView = mItemView;
			mListView.post(new Runnable() {
				@Override
				public void run() {
					int position = mListView.getPositionForView(itemView);
					// A row that has scrolled out or been recycled has no position, and then
					// nothing moves.
					if (position != ListView.INVALID_POSITION) {
						// Sets the row's top to list height minus bar height minus row height, so
						// its bottom meets the bar; for example, a 1000 px list, 120 px bar and
						// 200 px row give an offset of 680.
						mListView.setSelectionFromTop(position, mListView.getHeight() - mReplyBar.getHeight() - itemView.getHeight());
					}
				}
			});
		}
	}

	@Override
	public void onCancel(String tag) {
	}

	/** "name：" for a reply to the report, "name回复name：" for a reply to a reply; names coloured. */
	public static CharSequence getReplyShowName(TeamApplication app, ReportReplyItem item) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		appendName(builder, getName(app, item.getReplyerId(), item.getReplyerName()));
		if (item.getReplyType() == 2) {
			builder.append(app.getString(R.string.report_reply_to));
			appendName(builder, getName(app, item.getReplyRecverId(), item.getReplyRecverName()));
		}
		builder.append("：");
		return builder;
	}

	public static CharSequence getReplyShowContent(Context context, String content) {
		return new SpannableString(content == null ? "" : content);
	}

	private static String getName(TeamApplication app, int userId, String name) {
		// A missing or blank name falls back to the staff directory and then to the user id as
		// text, so the prefix never has an empty name.
		if (name == null || name.trim().length() == 0) {
			StaffItem item = app.getDepartData().getStaffMap(userId);
			name = item.getUserName();
			if (name == null || name.trim().length() == 0) {
				name = "" + userId;
			}
		}
		return name;
	}

	private static void appendName(SpannableStringBuilder builder, String name) {
		int start = builder.length();
		builder.append(name);
		// Colours only the name just appended; the exclusive bounds keep text appended later, such
		// as the separator, uncoloured.
		builder.setSpan(new ForegroundColorSpan(0xff4a6e9a), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
