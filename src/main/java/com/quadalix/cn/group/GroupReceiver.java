/*
 * Routes JSON client broadcasts to a GroupActivity and passes the raw JSON string on unparsed.
 * Types 112, 114, 146 and 261 share the group chat info handler, type 122 goes to the online
 * name-change handler, and other types or actions are ignored.
 */
package com.quadalix.cn.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GroupReceiver extends BroadcastReceiver {

    private GroupActivity mGroup;

    public GroupReceiver(GroupActivity mGroup) {
        this.mGroup = mGroup;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if("org.crm.data.JsonClient.Action".equals(intent.getAction())){
            // A missing type extra reads as 0, which matches no case.
            switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {

                case 112:
                case 114:
                case 146:
                case 261:
                    mGroup.onRevGroupChatInfoChanged(intent.getStringExtra("org.crm.data.JsonClient.json"));
                    break;
                case 122:
                    mGroup.onRevOnlineGroupChatNameChanged(intent.getStringExtra("org.crm.data.JsonClient.json"));
                    break;
            }
        }
    }
}
