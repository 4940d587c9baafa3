/*
 * Forwards contact-list broadcasts from the JSON client to the picker logic: types 291 and 292
 * trigger a reload and regroup, and every other action or type is ignored.
 */
package com.quadalix.cn.customer.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CttSelectReceiver extends BroadcastReceiver {
	
	private CttSelectLogic mLogic;
	
	public CttSelectReceiver(CttSelectLogic logic) {
		mLogic = logic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if("org.crm.data.JsonClient.Action".equals(action)){
			// A missing type reads as 0 and falls to the default branch.
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			
			switch (type) {
			case 291:
			case 292:
				mLogic.onRevGetContacterList();
				break;
			default:
				break;
			}
		}
	}

}
