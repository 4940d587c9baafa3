/*
 * Forwards JsonClient broadcasts of type -201, with their JSON string, to
 * CreateProgressLogic.onRevCreateCustomerProgress. Other types are ignored, and so is a missing
 * type, which reads as 0.
 */
package com.quadalix.cn.customer.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CreateProgressReceiver extends BroadcastReceiver {

    private CreateProgressLogic mLogic;

    public CreateProgressReceiver(CreateProgressLogic mLogic) {
        this.mLogic = mLogic;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if("org.crm.data.JsonClient.Action".equals(intent.getAction())){
            switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
                case -201:
                    mLogic.onRevCreateCustomerProgress(intent.getStringExtra("org.crm.data.JsonClient.json"));
                    break;
            }
        }
    }
}
