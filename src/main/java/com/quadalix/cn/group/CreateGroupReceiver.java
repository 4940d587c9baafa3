/*
 * Receives the app's JsonClient broadcasts and passes the json text of each handled type to the
 * matching CreateGroupLogic method; all other types are dropped.
 */
package com.quadalix.cn.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the create (111) and add-member (112) replies and the organization reloads (102, 260)
 * to CreateGroupLogic.
 */
public class CreateGroupReceiver extends BroadcastReceiver {

	private CreateGroupLogic mLogic;

	public CreateGroupReceiver(CreateGroupLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
			// A missing type reads as 0, which matches no case.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 111:
				mLogic.onRevCreateGroupChat(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 112:
				mLogic.onRevAddMemberToGroupChat(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			// Both organization types lead to the same full reload.
			case 102:
			case 260:
				mLogic.onRevTeamOrganization();
				break;
			}
		}
	}
}
