/*
 * Passes JSON client replies of type 165 (re-verify) and 149 (new relation) to the same handler in
 * AddRelationLogic, which uses its own verify flag to tell them apart. Other types and actions are
 * dropped.
 */
package com.quadalix.cn.relation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AddRelationReceiver extends BroadcastReceiver{
	
	private AddRelationLogic mLogic;

	public AddRelationReceiver(AddRelationLogic mLogic) {
		super();
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if("org.crm.data.JsonClient.Action".equals(intent.getAction())){
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 165:
				mLogic.onRevAddRelatedUser(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 149:
				mLogic.onRevAddRelatedUser(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			}
		}
	}

}
