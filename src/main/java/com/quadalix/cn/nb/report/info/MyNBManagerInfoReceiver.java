/*
 * Dispatches the shared JsonClient broadcast by its integer type to the logic object. The raw JSON
 * text is passed through unparsed.
 */
package com.quadalix.cn.nb.report.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the form info reply (383) and the form delete reply (389) to MyNBManagerInfoLogic.
 */
public class MyNBManagerInfoReceiver extends BroadcastReceiver {

	private MyNBManagerInfoLogic mLogic;

	public MyNBManagerInfoReceiver(MyNBManagerInfoLogic logic) {
		mLogic = logic;
	}

	@Override
	public void onReceive(Context content, Intent intent) {
		String action = intent.getAction();
		if ("org.crm.data.JsonClient.Action".equals(action)) {
			// A missing type reads as 0 and matches no case, so the broadcast is ignored. Any type
			// other than the two below is ignored the same way.
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			switch (type) {
			case 383:
				mLogic.onRevGetReportFormsInfo(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 389:
				mLogic.onRevDeleteReportForms(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			}
		}
	}
}
