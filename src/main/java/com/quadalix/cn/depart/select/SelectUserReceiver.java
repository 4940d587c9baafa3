/*
 * Passes JSON replies from client broadcasts to the user-selection logic. Only intents with the
 * client action and a type of 102 or 260 reach onRevTeamOrganization.
 */
package com.quadalix.cn.depart.select;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SelectUserReceiver extends BroadcastReceiver {

	private SelectUserLogic mLogic;

	public SelectUserReceiver(SelectUserLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
			// A missing type extra reads as 0 and falls through to the default, so it is ignored.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 102:
			case 260:
				mLogic.onRevTeamOrganization(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;

			default:
				break;
			}
		}
	}

}
