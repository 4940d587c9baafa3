/*
 * Requests what is new for the user and holds the answer for MicroCollaborationInfoNewly's
 * adapter. initData sends the request over the app's TCP manager. MyReceiver passes the 431
 * broadcast to onRevGetNewCooperationReplyList, which swaps in the new collaboration and reply
 * list and then calls the activity's onUpdate.
 */
package com.quadalix.cn.micro_collaboration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.json.MicroCollaborationJsonManager;

/**
 * What is new in the collaborations (431): the new collaboration, when the reply has one, and the
 * new replies. Once shown, the unread collaboration count is cleared.
 */
class MicroCollaborationInfoNewlyLogic {

	private MicroCollaborationInfoNewly mActivity;
	private TeamApplication mApp;
	private MicroCollaborationJsonManager mJsonManager;
	private MyReceiver mReceiver;

	/**
	 * Starts as an empty object, so getInfoData and isShowDetailInfo have something to read before
	 * any reply.
	 */
	private CollaborationData mInfoData = new CollaborationData();
	private ArrayList<CollaborationData> mReplyList = new ArrayList<CollaborationData>();

	public MicroCollaborationInfoNewlyLogic(MicroCollaborationInfoNewly activity) {
		this.mActivity = activity;
		mApp = (TeamApplication) activity.getApplication();
		mJsonManager = new MicroCollaborationJsonManager(activity);
	}

	protected void registerReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	protected void unregisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void initData() {
		byte[] data = mJsonManager.getJsonGetNewCooperationReplyList();
		mApp.getTcpManager().onAddSendData(true, data);
	}

	private void onRevGetNewCooperationReplyList(String json) {
		CollaborationData info = new CollaborationData();
		ArrayList<CollaborationData> replyList = new ArrayList<CollaborationData>();
		// Only a result below 20000 replaces the data; otherwise the earlier collaboration and
		// replies stay.
		if (mJsonManager.paserJsonGetNewCooperationReplyList(json, info, replyList) < 20000) {
			mInfoData = info;
			// Only a collaboration with a positive id goes into the shared cache, which the other
			// collaboration screens read by id.
			if (info.getId() > 0) {
				CollaborationDataManager.getIntence().putData(info);
			}
			mReplyList = replyList;
			// The unread count is cleared only once new data has been taken in.
			mApp.getUserInfo().setUnread_cooperation_count(0);
		}
		// onUpdate runs on failure too, so the screen redraws what it still holds.
		mActivity.onUpdate();
	}

	protected int getReplyShowListSize() {
		return mReplyList.size();
	}

	/** True when the reply brought a collaboration to show above the replies. */
	protected boolean isShowDetailInfo() {
		return mInfoData.getId() > 0;
	}

	protected CollaborationData getInfoData() {
		return mInfoData;
	}

	/**
	 * The index must be below getReplyShowListSize().
	 */
	protected CollaborationData getReplyData(int index) {
		return mReplyList.get(index);
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				if (type == 431) {
					onRevGetNewCooperationReplyList(intent.getStringExtra("org.crm.data.JsonClient.json"));
				}
			}
		}
	}
}
