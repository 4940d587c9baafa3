/*
 * Forwards JSON client broadcasts to GroupInfoLogic by their integer type code.
 * GroupInfoLogic.onRegisterReceiver registers it with a filter for the same action.
 */
package com.quadalix.cn.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GroupInfoReceiver extends BroadcastReceiver {

	private GroupInfoLogic mLogic;

	public GroupInfoReceiver(GroupInfoLogic mLogic) {
		this.mLogic = mLogic;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
			// A missing type defaults to 0, which matches no case, so the broadcast is ignored.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			// group chat info received
			case 261:
				mLogic.onRevGetGroupChatInfo(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			// group chat info changed
			case 112:
				mLogic.onRevGroupChatInfoChanged(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			// kicked out of group chat
			case 146:
				mLogic.onRevBeKickOutFromGroupChat(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			// group chat name changed
			case 122:
				mLogic.onRevOnlineGroupChatNameChanged(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			}
		}
	}

}
