/*
 * Listens for the JSON client broadcast and routes it by its type extra: types 102 and 260 go to
 * onRevTeamOrganization and type 323 to onRevGetManageDepartList. Any other type, including a
 * missing extra read as 0, is ignored.
 */
package com.quadalix.cn.track.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TrackManageReceiver extends BroadcastReceiver {

	private TrackManageLogic mLogic;

	protected TrackManageReceiver(TrackManageLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.crm.data.JsonClient.Action".equals(action)) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			String data = null;
			switch (type) {
			case 102:
			case 260:
				data = intent.getStringExtra("org.crm.data.JsonClient.json");
				mLogic.onRevTeamOrganization(data);
				break;
			case 323:
				data = intent.getStringExtra("org.crm.data.JsonClient.json");
				mLogic.onRevGetManageDepartList(data);
				break;
			default:
				break;
			}
		}
	}

}
