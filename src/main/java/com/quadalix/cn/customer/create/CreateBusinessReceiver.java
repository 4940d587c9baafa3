/*
 * Receives the JSON-client broadcast that CreateBusinessLogic registers and passes its JSON by
 * message type: 202 to the business-creation reply, 525 to the customer-info reply. Other types
 * are ignored.
 */
package com.quadalix.cn.customer.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CreateBusinessReceiver extends BroadcastReceiver {

	private CreateBusinessLogic mLogic;

	public CreateBusinessReceiver(CreateBusinessLogic logic) {
		this.mLogic = logic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			switch (type) {
			case 202:
				mLogic.onRevCreateCustomerBusiness(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 525:
				mLogic.onRevReplaceCustomerInfo(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			}
		}
	}
}
