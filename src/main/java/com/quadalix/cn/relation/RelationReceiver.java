/*
 * Passes broadcasts to the RelationLogic given at construction. On the JsonClient action, reply
 * types 150 and 152 to 155 all trigger a related-user list refresh, and type 164 hands its JSON to
 * the login handler; the Connect action reports a failed connection.
 */
package com.quadalix.cn.relation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the related-account replies and pushes, and a lost connection, to RelationLogic.
 */
public class RelationReceiver extends BroadcastReceiver {

	private RelationLogic mLogic;

	public RelationReceiver(RelationLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
			// Types outside the listed cases are ignored, and so is a missing type, which reads as
			// 0.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 150:
			case 152:
			case 153:
			case 154:
			case 155:
				mLogic.onRevRelatedUserList();
				break;
			case 164:
				mLogic.onRevRelatedUserLogin(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			}
		} else if ("org.crm.data.Connect.Action".equals(intent.getAction())) {
			mLogic.onRevConnectFailed();
		}
	}
}
