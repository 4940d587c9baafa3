/*
 * Sends a text reply with pictures on one mission and waits for the server's answer. initData
 * registers a receiver for JsonClient broadcasts and restores the saved draft. onSend checks the
 * text and hands over to the activity's upload, after which onSendTaskMsg builds and queues the
 * 126 packet. The receiver picks out the answering 126 broadcast by mission id and the stored send
 * time, then clears the draft and closes the screen on success. onUnRegisterReceiver drops the
 * receiver again.
 */
package com.quadalix.cn.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.quadalix.crm.R;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Replies on a mission (126) with text and up to three pictures; the unsent text is kept as a
 * draft per mission.
 */
public class ReplyTaskLogic {

	private ReplyTaskActivity mActivity;
	private TeamApplication mApp;
	private TaskJsonManager mJsonManager;
	private MyReceiver mReceiver;
	private ArrayList<ImageUrlItem> mImageUrls = new ArrayList<ImageUrlItem>();
	private int mTaskId;
	/** The reply_time of the reply waiting for its answer, or 0. */
	private int mSendTime;

	public ReplyTaskLogic(ReplyTaskActivity mActivity) {
		this.mActivity = mActivity;
		mApp = (TeamApplication) mActivity.getApplication();
		mJsonManager = new TaskJsonManager(mApp);
		// Read from the "Task_Id" extra; 0 when the extra is absent.
		mTaskId = mActivity.getIntent().getIntExtra("Task_Id", 0);
	}

	protected void initData() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a runtime receiver must be registered with an exported flag; older
			// versions take no flag.
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
		String draft = getCache().getString(getCacheKey(), "");
		if (!TextUtils.isEmpty(draft)) {
			mActivity.onShowContent(draft);
		}
	}

	protected void onUnRegisterReceiver() {
		// Resetting to null makes a second call do nothing, since unregistering a receiver that is
		// no longer registered throws.
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * The list itself is returned so callers fill it in place; onSendTaskMsg sends whatever it
	 * holds at that moment.
	 */
	protected ArrayList<ImageUrlItem> getImageUrls() {
		return mImageUrls;
	}

	protected void saveTaskReplyCache(String content) {
		getCache().edit().putString(getCacheKey(), content).apply();
	}

	/**
	 * Empty text shows the hint; otherwise the pictures are uploaded first.
	 */
	protected void onSend(String content) {
		if (TextUtils.isEmpty(content)) {
			mActivity.onShowContentHint();
			return;
		}
		mActivity.hideInput();
		mActivity.onUploadFile();
	}

	protected void onSendTaskMsg(String content) {
		// The send time doubles as the key for the answer: onRevReplyMission only accepts a 126
		// whose reply_time equals it and whose mission id is mTaskId.
		mSendTime = mApp.getCurrSystermTime();
		byte[] data = mJsonManager.getReplyMissionJson(mTaskId, mApp.getUserInfo().getNick_name(), content.trim(),
				mSendTime, mImageUrls);
		mApp.getTcpManager().onAddSendData(false, data);
	}

	private void onRevReplyMission(String json) {
		ProgressItem item = mJsonManager.onRevOnlineReplyMssion(json);
		// No send pending, an unreadable push, another mission or another reply's time all leave
		// the state untouched; for example, with mSendTime 0 every push is ignored.
		if (mSendTime == 0 || item == null || item.getTaskId() != mTaskId || item.getTime() != mSendTime) {
			return;
		}
		// Reset first, so a repeated broadcast of the same answer is ignored.
		mSendTime = 0;
		mActivity.onCancelDialog();
		// The draft is removed only on success; after a failure it stays stored and is shown again
		// the next time initData runs for this mission.
		if (mJsonManager.getJsonResult(json) < 20000) {
			getCache().edit().remove(getCacheKey()).apply();
			TeamToast.getToast(mActivity).showToast(R.string.work_reply_task_success);
			mActivity.finish();
		} else {
			TeamToast.getToast(mActivity).showToast(R.string.work_reply_task_failed);
		}
	}

	private SharedPreferences getCache() {
		return mActivity.getSharedPreferences("task_reply_cache", Context.MODE_PRIVATE);
	}

	private String getCacheKey() {
		// For example team 3, user 7 and mission 42 give "3_7_42", so drafts of different users
		// and missions never share a key.
		return mApp.getUserInfo().getTeamId() + "_" + mApp.getUserInfo().getUserId() + "_" + mTaskId;
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 126) {
				onRevReplyMission(intent.getStringExtra("org.crm.data.JsonClient.json"));
			}
		}
	}
}
