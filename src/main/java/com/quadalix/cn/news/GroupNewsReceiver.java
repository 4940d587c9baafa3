/*
 * Forwards broadcasts to GroupNewsLogic: for the JSON client action it picks a handler by the
 * integer type extra and passes the JSON and row id extras, and for the file action it passes the
 * row id and audio time.
 */
package com.quadalix.cn.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GroupNewsReceiver extends BroadcastReceiver {

	private GroupNewsLogic mLogic;
	
	public GroupNewsReceiver( GroupNewsLogic mLogic) {
		this.mLogic = mLogic;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if("org.crm.data.JsonClient.Action".equals(intent.getAction())){
			// A missing type extra defaults to 0, which matches no case, so the broadcast is
			// dropped.
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			switch (type){
			case 118:
				// Cases 118 and 163 pass only the JSON; the 118 handler finds its row through the
				// client flag inside it.
				mLogic.onRevSendGroupChatMessage(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 163:
				mLogic.onRevGetHandleGroupChatLogList(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;	
			case 119:
				mLogic.onRevOnlineGroupMessage(intent.getStringExtra("org.crm.data.JsonClient.json"),
						intent.getLongExtra("org.crm.data.JsonClient.RowId", 0));
				break;
			case 112:
				mLogic.onRevGroupChatInfoChanged(intent.getStringExtra
						    ("org.crm.data.JsonClient.json"),
						intent.getLongExtra("org.crm.data.JsonClient.RowId", 0));
				break;
			case 146:
				mLogic.onRevKickOutGroupChanged(intent.getStringExtra
						("org.crm.data.JsonClient.json"),
						intent.getLongExtra("org.crm.data.JsonClient.RowId", 0));
			break;	
			case 122:
				mLogic.updateTitle(intent.getStringExtra
						("org.crm.data.JsonClient.json"), intent.
						getLongExtra("org.crm.data.JsonClient.RowId", 0));
			break;
			}
		}else if("org.crm.data.File.Action".equals(intent.getAction())){
			int time = intent.getIntExtra("org.crm.data.JsonClient.audiotime", 0);
			// A missing row id extra becomes 0, and onRevDownFile then acts only if row 0 is in
			// the list.
			long _id = intent.getLongExtra("org.crm.data.JsonClient.RowId", 0);
			mLogic.onRevDownFile(_id, time);
		}
	}

}
