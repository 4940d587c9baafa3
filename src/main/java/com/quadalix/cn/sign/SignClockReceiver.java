/*
 * Routes the two broadcasts registered by SignClockLogic back to it. JSON client messages of type
 * 361 carry the sign reply, and location broadcasts carry the new position. Other types, including
 * the default of 0, are ignored.
 */
package com.quadalix.cn.sign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 打卡模块广播接收者
 */
public class SignClockReceiver extends BroadcastReceiver{

	private SignClockLogic mLogic;
	
	public SignClockReceiver(SignClockLogic mLogic){
		this.mLogic = mLogic;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if("org.crm.data.JsonClient.Action".equals(intent.getAction())){
			
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			
			switch(type){
			case 361:
				String json = intent.getStringExtra("org.crm.data.JsonClient.json");
				mLogic.onRevUserWorkSigned(json);
				break;
			}
		} else if("org.crm.data.Location.Action".equals(intent.getAction())){
			mLogic.onRevGetLocation(intent);
		}
		
		
	}
	
	
}
