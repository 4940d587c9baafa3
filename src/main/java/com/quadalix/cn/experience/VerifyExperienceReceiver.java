/*
 * Sends JSON replies from the client broadcast to VerifyExperienceLogic by type: 16 for the code
 * request, 17 for the guest account request and 189 for the trial login.
 */
package com.quadalix.cn.experience;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VerifyExperienceReceiver extends BroadcastReceiver {

	private VerifyExperienceLogic mLogic;
	
	public VerifyExperienceReceiver(VerifyExperienceLogic mLogic){
		this.mLogic = mLogic;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
			// Other types are ignored. A missing type extra reads as 0 and is ignored too.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 16:
				mLogic.onRevGetMobilephoneVerifyCode(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 17:
				mLogic.onRevGuestUserTryRequest(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 189:
				mLogic.onRevExperienceUserLogin(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			default:
				break;
			}
		}
	}

}
