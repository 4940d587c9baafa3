/*
 * Listens for the JSON client broadcast action and passes the JSON of type 381 replies to the
 * logic's onRevCreateReportForms. Other types are ignored, and so is an intent with no type, which
 * defaults to 0.
 */
package com.quadalix.cn.nb.report.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CreateReportNodeReceiver extends BroadcastReceiver {
	
	private CreateReportNodeLogic mLogic;
	
	public CreateReportNodeReceiver(CreateReportNodeLogic logic){
		mLogic = logic;
	}

	@Override
	public void onReceive(Context content, Intent intent) {
		String action = intent.getAction();
		if ("org.crm.data.JsonClient.Action".equals(action)) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			switch(type){
			case 381:
				mLogic.onRevCreateReportForms(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			}
		}
	}
}
