/*
 * Forwards JSON client broadcasts of type 18 to RegisterLogic.onRevRegister with their JSON text;
 * any other action or type, including a missing type that reads as 0, is ignored.
 */
package com.quadalix.cn.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RegisterReceiver extends BroadcastReceiver {

	private RegisterLogic mLogic;

	public RegisterReceiver(RegisterLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())
				&& intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 18) {
			mLogic.onRevRegister(intent.getStringExtra("org.crm.data.JsonClient.json"));
		}
	}

}
