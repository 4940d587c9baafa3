/*
 * Builds an approval reply for one application, sends it through the shared TCP manager and then
 * waits for the server's answer as a broadcast. onCreate reads status and rowId, looks the
 * application up in the app's apply data and registers the receiver. onActivityResult stores a
 * chosen next approver in nextId, and onSend builds a new ApplyItem and the reply list, then shows
 * the progress dialog before sending. The receiver acts only while that dialog is showing, so the
 * dialog is the "reply pending" flag the send and receive steps share.
 */
package com.quadalix.cn.apply.reply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.apply.ApplyJsonManager;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyReplyData;
import com.quadalix.cn.apply.data.ApplyReplyItem;
import com.quadalix.cn.apply.selectuser.ApplySelectUserActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Agrees to (extra status 1) or sends back (2) the application of extra rowId, with an opinion.
 * The approver who agrees may pass it on to a next approver instead of ending the approval.
 * Returns 2818 once the server has taken the reply (159).
 */
public class ApplyReplyActivity extends MyActivity {

	/**
	 * Set as the result only when the server's answer parses to a code below 20000; leaving by the
	 * back button or after a failure sets no result.
	 */
	public static final int result_code = 2818;

	private TeamApplication ta;
	private ApplyJsonManager mJsonManager;
	private ProgressDialog mProgressDialog;
	private BroadcastReceiver mReceiver;

	private EditText reply_edit;
	private TextView next_name_text;

	private int status;
	private long rowId;
	private ApplyItem mItem;
	/**
	 * Staff id of the chosen next approver; 0 means none was chosen, and then agreeing ends the
	 * first approval instead of passing it on.
	 */
	private int nextId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_reply);
		ta = (TeamApplication) getApplication();
		mJsonManager = new ApplyJsonManager(this);
		// A missing status extra counts as agreeing.
		status = getIntent().getIntExtra("status", 1);
		rowId = getIntent().getLongExtra("rowId", 0);
		// mItem is used later without a null check, so rowId must name an application already held
		// in the apply data.
		mItem = ta.getApplyData().getItemMap(rowId);

		ReplyListener listener = new ReplyListener();
		mProgressDialog = new ProgressDialog(this, listener);
		reply_edit = (EditText) findViewById(R.id.reply_edit);
		next_name_text = (TextView) findViewById(R.id.next_name_text);
		((TextView) findViewById(R.id.title_text)).setText(status == 1 ? R.string.apply_reply_title_ok : R.string.apply_reply_title_back);
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.complete_text).setOnClickListener(listener);
		View next_layout = findViewById(R.id.next_layout);
		next_layout.setOnClickListener(listener);
		// A next approver can be picked only when agreeing while the first approval is still
		// pending (approval status 0); once that status is set, a reply goes to the closer fields
		// and cannot be passed on.
		next_layout.setVisibility(status == 1 && mItem.getApprovalStatus() == 0 ? View.VISIBLE : View.GONE);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The dialog is shown only in onSend, so a 159 broadcast that arrives with no send
				// pending, or after the user cancelled the dialog, is dropped.
				if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 159 && mProgressDialog.isShowing()) {
					onRevReplyApply(intent.getStringExtra("org.crm.data.JsonClient.json"));
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it; older versions have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ApplySelectUserActivity.Select_RequestCode
				&& resultCode == ApplySelectUserActivity.Select_ResultCode) {
			// Read only after the picker's result code matched; a missing extra gives 0, which
			// onSend treats as no next approver.
			nextId = data.getIntExtra(ApplySelectUserActivity.Value_Select_StaffId, 0);
			next_name_text.setText(ta.getDepartData().getStaffMap(nextId).getUserName());
		}
	}

	private void onSelectNext() {
		Intent intent = new Intent(this, ApplySelectUserActivity.class);
		intent.putExtra(ApplySelectUserActivity.Select_Type, ApplySelectUserActivity.Select_Next_User);
		intent.putExtra(ApplySelectUserActivity.Value_Title_Text, getString(R.string.apply_select_next));
		// The current choice is passed so the picker can show it, and the applicant's id is passed
		// so the picker leaves the applicant out.
		intent.putExtra(ApplySelectUserActivity.Value_Select_StaffId, nextId);
		intent.putExtra(ApplySelectUserActivity.Value_Apply_StaffId, mItem.getApplyerId());
		startActivityForResult(intent, ApplySelectUserActivity.Select_RequestCode);
	}

	/** Sends the application's new state with all its replies, this one last. */
	private void onSend() {
		int now = ta.getCurrSystermTime();
		// A new item carries only the status and approver fields copied from mItem, so mItem
		// itself is not changed here.
		ApplyItem item = new ApplyItem();
		item.setApplyStatus(mItem.getApplyStatus());
		item.setApprovalStatus(mItem.getApprovalStatus());
		item.setCloserStatus(mItem.getCloserStatus());
		item.setApprovalId(mItem.getApprovalId());
		item.setApprovalName(mItem.getApprovalName());
		item.setUpdate_time(now);
		String content = reply_edit.getText().toString().trim();
		String defContent = getString(status == 1 ? R.string.apply_reply_ok_content : R.string.apply_reply_back_content);
		// Example: with approval pending, agreeing with next staff 12 sets the approver to 12 and
		// keeps the statuses as copied. Agreeing with no next approver sets approval status 1 and
		// apply status 3 if a closer is set, else 1. Sending back sets both to 2. After the first
		// approval, only the closer status and apply status take 1 or 2.
		if (mItem.getApprovalStatus() == 0) {
			if (status == 1 && nextId != 0) {
				String nextName = ta.getDepartData().getStaffMap(nextId).getUserName();
				item.setApprovalId(nextId);
				item.setApprovalName(nextName);
				defContent = getString(R.string.apply_reply_pass_content, nextName);
			} else {
				item.setApprovalStatus(status);
				item.setApplyStatus(status == 1 && mItem.getCloserId() != 0 ? 3 : status);
			}
		} else {
			item.setCloserStatus(status);
			item.setApplyStatus(status);
		}

		ApplyReplyItem reply = new ApplyReplyItem();
		reply.setReplyUserId(ta.getUserInfo().getUserId());
		reply.setReplyUserName(ta.getUserInfo().getNick_name());
		// Empty or whitespace-only text falls back to the default text for the path chosen above.
		reply.setReplyContent(TextUtils.isEmpty(content) ? defContent : content);
		reply.setReplyTime(now);
		ApplyReplyData replies = new ApplyReplyData();
		replies.setReplyData(mItem.getReplyData());
		replies.addReplyList(reply);

		// Shown before sending because the receiver ignores any answer while this dialog is
		// hidden.
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
		byte[] data = mJsonManager.getJsonReplyApply(rowId, item, replies);
		ta.getTcpManager().onAddSendData(true, data);
	}

	private void onRevReplyApply(String json) {
		mProgressDialog.cancelDialog();
		// A result below 20000 counts as success; otherwise the screen stays open with a toast, so
		// the user can send again.
		if (mJsonManager.parserJsonSaveApply(json) < 20000) {
			setResult(result_code);
			finish();
		} else {
			TeamToast.getToast(this).showToast(R.string.apply_reply_failed);
		}
	}

	private class ReplyListener implements View.OnClickListener, ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.complete_text:
				// Blocks a second send while one is still pending.
				if (!mProgressDialog.isShowing()) {
					onSend();
				}
				break;
			case R.id.next_layout:
				onSelectNext();
				break;
			default:
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			// Only hides the dialog; the request already sent is not withdrawn, and its later
			// answer is dropped by the receiver's check.
			mProgressDialog.cancelDialog();
		}
	}
}
