/*
 * Forwards JSON client broadcasts of type 268 to ContractFileLogic.onRevUpdateContractInfo; other
 * types and other actions are ignored.
 */
package com.quadalix.cn.customer.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ContractFileReceiver extends BroadcastReceiver {
	
	private ContractFileLogic mLogic;
	
	public ContractFileReceiver(ContractFileLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
			// A missing type defaults to 0, which matches no case.
			int action = intent.getIntExtra("org.crm.data.JsonClient.type",0);
			switch (action) {
			case 268:
				mLogic.onRevUpdateContractInfo(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			}
		}
	}
	
}
