/*
 * Routes the broadcasts registered by RegisteredLogic. JSON client replies of type 100 go to
 * onRevLoginVerify and type 11 goes to onRevLogin; a missing type reads as 0 and matches neither.
 * Any connect action reports a failure, and all other actions are ignored.
 */
package com.quadalix.cn.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RegisteredReceiver extends BroadcastReceiver{
	
	private RegisteredLogic mLogic;

	public RegisteredReceiver(RegisteredLogic mLogic) {
		super();
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if("org.crm.data.JsonClient.Action".equals(intent.getAction())){
			switch(intent.getIntExtra("org.crm.data.JsonClient.type", 0)){
			case 100:
				mLogic.onRevLoginVerify(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 11:
				mLogic.onRevLogin(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			}
		}else if("org.crm.data.Connect.Action".equals(intent.getAction())){
			mLogic.onConnectFailed();
		}
	}

}
