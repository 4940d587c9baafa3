/*
 * Dispatches main-screen broadcasts to MainPagerAdapter: JSON replies by their type extra, with
 * the JSON passed only to the handlers that read it, plus three app actions for team updates,
 * trial state and edition parsing.
 */
package com.quadalix.cn.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes the replies and app broadcasts of the main screen to MainPagerAdapter.
 */
class MainFragmentReceiver extends BroadcastReceiver {

	private MainPagerAdapter mAdapter;

	public MainFragmentReceiver(MainPagerAdapter adapter) {
		this.mAdapter = adapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.crm.data.JsonClient.Action".equals(action)) {
			// A missing type reads as 0, which no case or range takes, so the reply is ignored.
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			String json = intent.getStringExtra("org.crm.data.JsonClient.json");
			onRevJson(type, json);
		} else if ("org.crm.data.Create_Updata".equals(action)) {
			mAdapter.onUpdataTeam();
		} else if ("org.crm.data.Experience.Action".equals(action)) {
			mAdapter.onExperience();
		} else if ("org.crm.data.version.paser.Action".equals(action)) {
			// Index 2 is the work page; it is refreshed only once its view exists.
			WorkFragment fragment = (WorkFragment) mAdapter.getItem(2);
			if (fragment.getView() != null) {
				fragment.onNotifyDataSetChanged();
			}
		}
	}

	private void onRevJson(int type, String json) {
		switch (type) {
		// For 100, 104, 245, 260 and 416 only the arrival matters, so no JSON is passed on.
		case 100:
			mAdapter.onRevLoginVerify();
			break;
		case 102:
			mAdapter.onRevTeamOrganization(json);
			break;
		case 104:
			mAdapter.onRevGetMiscInfo();
			break;
		case 108:
			mAdapter.onRevOfflineMessageList(json);
			break;
		case 109:
		case 110:
		case 112:
		case 118:
		case 119:
		case 120:
		case 122:
		case 146:
			mAdapter.onRevOfflineMessage(json);
			break;
		case 163:
			mAdapter.onRevGetHandleGroupChatLogList(json);
			break;
		case 245:
			mAdapter.onRevGetTeamManagerList();
			break;
		case 260:
			mAdapter.onRevTeamEmployeeList();
			break;
		case 261:
			mAdapter.onRevGroupChatInfo(json);
			break;
		case 416:
			mAdapter.onRevGetUserJoinTeamRequestList();
			break;
		case 446:
			mAdapter.onRevGetDashboardStatisticalData(json);
			break;
		case 124:
		case 126:
		case 130:
		case 132:
		case 136:
		case 158:
		case 160:
		case 220:
		case 298:
		case 301:
		case 428:
		case 437:
		case 438:
		case 444:
		case 445:
			mAdapter.onRevNewMsgTips();
			break;
		default:
			// Every type from 371 to 413 inclusive, for example 400, also counts as a new-message
			// tip.
			if (type >= 371 && type <= 413) {
				mAdapter.onRevNewMsgTips();
			}
			break;
		}
	}
}
