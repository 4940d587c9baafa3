/*
 * Reads one mission by the "Task_Id" extra and keeps the detail screen in step with JsonClient
 * broadcasts. The mission and its progress are looked up in TaskData on every call rather than
 * cached, so changes made to the singleton elsewhere show on the next refresh. The receiver adds
 * 126 replies for this mission, refreshes or closes the screen on 367, and closes it on a
 * successful 364 for this id. onRegisterReceiver has to run before onUnRegisterReceiver.
 */
package com.quadalix.cn.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import org.talbenor.data.TeamApplication;

/**
 * One mission and its progress, from TaskData; replies pushed or sent on it (126) are added.
 */
public class TaskInfoLogic {

	private TaskInfoActivity mActivity;
	private TeamApplication mApp;
	private TaskJsonManager mJsonManager;
	private MyReceiver mReceiver;
	private int mTaskId;

	public TaskInfoLogic(TaskInfoActivity mActivity) {
		this.mActivity = mActivity;
		mApp = (TeamApplication) mActivity.getApplication();
		mJsonManager = new TaskJsonManager(mApp);
		mTaskId = mActivity.getIntent().getIntExtra("Task_Id", 0);
	}

	protected void onRegisterReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected int getTaskId() {
		return mTaskId;
	}

	/**
	 * Null if the mission is not (or no longer) known.
	 */
	public TaskItem getTaskItem() {
		// Looked up anew each call, so once setTaskList drops the mission this returns null.
		return TaskData.getIntence().getTaskMap(mTaskId);
	}

	public ProgressData getProgressData() {
		// Creates and stores an empty ProgressData when none exists, so callers never get null.
		return TaskData.getIntence().getProgressData(mTaskId);
	}

	protected void onSetRead() {
		if (getTaskItem() != null) {
			getTaskItem().setRead(true);
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			switch (type) {
			case 126:
				ProgressItem item = mJsonManager.onRevOnlineReplyMssion(intent.getStringExtra("org.crm.data.JsonClient.json"));
				if (item != null && item.getTaskId() == mTaskId) {
					// A duplicate makes addProgress return false, yet the screen refreshes anyway;
					// addProgress marks the mission unread, so onSetRead follows to keep it read
					// while it is shown.
					TaskData.getIntence().addProgress(item);
					onSetRead();
					mActivity.onNotifyDataSetChanged();
				}
				break;
			case 367:
				if (getTaskItem() == null) {
					// The 367 list has replaced TaskData's missions; if this one is no longer
					// there, the screen closes.
					mActivity.finish();
				} else {
					onSetRead();
					mActivity.onNotifyDataSetChanged();
				}
				break;
			case 364:
				if (intent.getIntExtra("org.crm.data.JsonClient.ReportId", 0) == mTaskId
						&& intent.getIntExtra("org.crm.data.JsonClient.Result", 20000) < 20000) {
					mActivity.finish();
				}
				break;
			}
		}
	}
}
