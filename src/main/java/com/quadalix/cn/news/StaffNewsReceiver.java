package com.quadalix.cn.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the one-to-one chat broadcasts and the file broadcasts to StaffNewsLogic.
 */
public class StaffNewsReceiver extends BroadcastReceiver {

	private StaffNewsLogic mLogic;

	public StaffNewsReceiver(StaffNewsLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			switch (type) {
			case 109:
				mLogic.onRevSendMessage(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 110:
				mLogic.onRevOnlineMessage(intent.getLongExtra("org.crm.data.JsonClient.RowId", 0));
				break;
			case 108:
				mLogic.onRevOfflineMessageList();
				break;
			}
		} else if ("org.crm.data.File.Action".equals(intent.getAction())) {
			int time = intent.getIntExtra("org.crm.data.JsonClient.audiotime", 0);
			long _id = intent.getLongExtra("org.crm.data.JsonClient.RowId", 0);
			mLogic.onRevDownFile(_id, time);
		}
	}

}
