/*
 * Turns broadcasts into LoginLogic calls: JSON replies are picked by their type extra, and any
 * connect broadcast counts as a failure. LoginLogic itself decides whether its screen is still
 * waiting.
 */
package com.quadalix.cn.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes the login replies (11, 100, the trial's 189) and connect failures to LoginLogic.
 */
public class LoginReceiver extends BroadcastReceiver {

	private LoginLogic mLogic;

	public LoginReceiver(LoginLogic logic) {
		this.mLogic = logic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
			String json = intent.getStringExtra("org.crm.data.JsonClient.json");
			// A missing type reads as 0 and matches no case, so that reply is dropped.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 11:
				mLogic.onRevLogin(json);
				break;
			case 100:
			case 189:
				mLogic.onRevLoginVerify(json);
				break;
			}
		} else if ("org.crm.data.Connect.Action".equals(intent.getAction())) {
			mLogic.onConnectFailed();
		}
	}
}
