/*
 * Loads one collaboration with its replies for MicroCollaborationInfo and arranges the replies
 * into day groups for the adapter. getCooperationInfo sends the request over the app's TCP
 * manager. The answer comes back as a broadcast that MyReceiver passes to onRevGetCooperationInfo,
 * which rebuilds the groups through onSetGroup and calls the activity back. mGroupList, mChildMap
 * and mReplyMap are cleared and refilled together, so group positions, child id lists and reply
 * lookups stay in step.
 */
package com.quadalix.cn.micro_collaboration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.crm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.json.MicroCollaborationJsonManager;
import org.talbenor.logic.DateLogic;

/**
 * One collaboration (extra "cooperation_id") and its replies, loaded with 430 and grouped by the
 * day they were made. Group 0 holds only the collaboration itself (id -1 in the groups); the
 * other groups are keyed "yyyy-MM-dd" + " " + the two-character weekday.
 */
class MicroCollaborationInfoLogic {

	private MicroCollaborationInfo mActivity;
	private TeamApplication mApp;
	private MicroCollaborationJsonManager mJsonManager;
	private DateLogic mDateLogic;
	private MyReceiver mReceiver;

	private int mCooperationId;
	private CollaborationData mInfoData;
	private ArrayList<String> mGroupList = new ArrayList<String>();
	/**
	 * Maps each group key to the reply ids of that day, in the order the replies were listed.
	 */
	private LinkedHashMap<String, ArrayList<Integer>> mChildMap = new LinkedHashMap<String, ArrayList<Integer>>();
	private HashMap<Integer, CollaborationData> mReplyMap = new HashMap<Integer, CollaborationData>();

	public MicroCollaborationInfoLogic(MicroCollaborationInfo activity) {
		this.mActivity = activity;
		mApp = (TeamApplication) activity.getApplication();
		mJsonManager = new MicroCollaborationJsonManager(activity);
		mDateLogic = new DateLogic(activity);
		mCooperationId = activity.getIntent().getIntExtra(MicroCollaborationInfo.key_cooperation_id, 0);
		mInfoData = CollaborationDataManager.getIntence().getData(mCooperationId);
		// Starts with group 0 alone, so the adapter can show the cached collaboration before any
		// reply arrives.
		onSetGroup(new ArrayList<CollaborationData>());
	}

	protected void registerReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From TIRAMISU on, a receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
		// keeps out broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	protected void unregisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected int getCooperationId() {
		return mCooperationId;
	}

	protected CollaborationData getInfoData() {
		return mInfoData;
	}

	/** Sends 430 for this collaboration. */
	protected void getCooperationInfo() {
		byte[] data = mJsonManager.getJsonGetCooperationInfo(mCooperationId);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	private void onRevGetCooperationInfo(String json) {
		// A reply meant for another collaboration is dropped without ending this screen's refresh.
		if (mJsonManager.paserJsonGetCooperationId(json) != mCooperationId) {
			return;
		}
		CollaborationData info = new CollaborationData();
		ArrayList<CollaborationData> replyList = new ArrayList<CollaborationData>();
		int result = mJsonManager.paserJsonGetCooperationInfo(json, info, replyList);
		// Below 20000 the new data replaces the old and is cached; otherwise the old groups stay,
		// and the refresh still ends below.
		if (result < 20000) {
			mInfoData = info;
			CollaborationDataManager.getIntence().putData(info);
			onSetGroup(replyList);
			mActivity.onShowTitle(info.getTitle());
		}
		mActivity.onRefreshComplete();
	}

	private void onSetGroup(ArrayList<CollaborationData> replyList) {
		mGroupList.clear();
		mChildMap.clear();
		mReplyMap.clear();

		mGroupList.add("");
		ArrayList<Integer> first = new ArrayList<Integer>();
		first.add(-1);
		mChildMap.put("", first);

		String[] weeks = mActivity.getResources().getStringArray(R.array.micro_week_name);
		for (CollaborationData reply : replyList) {
			// Create time is in seconds; the long literal keeps the millisecond product in long
			// arithmetic.
			long ms = reply.getCreateTime() * 1000L;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(ms);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Sunday reply picks
			// weeks[0] and a Saturday one weeks[6].
			int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			String key = mDateLogic.getDate(ms, "yyyy-MM-dd") + " " + weeks[week];
			ArrayList<Integer> list = mChildMap.get(key);
			// A new day is appended when first met, so group order follows the reply list, not the
			// calendar.
			if (list == null) {
				list = new ArrayList<Integer>();
				mChildMap.put(key, list);
				mGroupList.add(key);
			}
			// A repeated reply id is listed twice in its day but maps to the last reply with that
			// id.
			list.add(reply.getId());
			mReplyMap.put(reply.getId(), reply);
		}
	}

	protected int getGroupSize() {
		return mGroupList.size();
	}

	protected String getGroupItem(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	protected int getChildSize(String groupItem) {
		ArrayList<Integer> list = mChildMap.get(groupItem);
		// An unknown key gives 0 rather than failing.
		return list == null ? 0 : list.size();
	}

	protected int getReplyIdInGroupItem(int groupPosition, int childPosition) {
		return mChildMap.get(mGroupList.get(groupPosition)).get(childPosition);
	}

	/** The reply with the id; -1 is the collaboration itself. */
	protected CollaborationData getReplyData(int id) {
		if (id == -1) {
			return mInfoData;
		}
		return mReplyMap.get(id);
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				switch (type) {
				case 430:
					onRevGetCooperationInfo(intent.getStringExtra("org.crm.data.JsonClient.json"));
					break;
				// 438 triggers a fresh 430 request for this collaboration.
				case 438:
					getCooperationInfo();
					break;
				}
			}
		}
	}
}
