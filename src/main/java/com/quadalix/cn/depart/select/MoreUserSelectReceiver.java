/*
 * Forwards JsonClient broadcasts whose type extra is 102 or 260 to the logic's organization
 * reload.
 */
package com.quadalix.cn.depart.select;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MoreUserSelectReceiver extends BroadcastReceiver {

    private MoreUserSelectLogic mLogic;

    public MoreUserSelectReceiver(MoreUserSelectLogic mLogic){
        this.mLogic = mLogic;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if("org.crm.data.JsonClient.Action".equals(intent.getAction())){
            // A missing type extra reads as 0 and is ignored, as are all other types.
            switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)){
                case 102:
                case 260:
                    mLogic.onRevTeamOrganization(intent.getStringExtra("org.crm.data.JsonClient.json"));
                    break;
            }
        }
    }
}
