/*
 * Forwards JsonClient broadcasts to BusDetailLogic, choosing the handler by the type extra and
 * passing the json extra along.
 */
package com.quadalix.cn.bus.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BusDetailReceiver extends BroadcastReceiver {

	private BusDetailLogic mLogic;
	
	protected BusDetailReceiver(BusDetailLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("org.crm.data.JsonClient.Action".equals(action)){
			// A missing type reads as 0 and, like any code other than 203 or 206, is ignored.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 203:
				mLogic.onRevGetBusinessInfo(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 206:
				mLogic.onRevGetBusinessContacterList(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			default:
				break;
			}
		}
	}

}
