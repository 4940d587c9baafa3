/*
 * Forwards JSON-client broadcasts to CreateContactsLogic; only a type extra of 197 is handled,
 * passing the JSON string to the create-contact reply handler.
 */
package com.quadalix.cn.customer.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CreateContactsReceiver extends BroadcastReceiver {
	
	private CreateContactsLogic mLogic;
	
	public CreateContactsReceiver(CreateContactsLogic mLogic){
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
			// A missing type extra reads as 0 and is ignored by the default branch.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 197:
				mLogic.onRevCreateCustomerContacter(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;

			default:
				break;
			}
		}
	}

}
