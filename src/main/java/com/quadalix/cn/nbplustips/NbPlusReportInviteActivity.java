/*
 * Shows a joint-report invitation on the NbPlusAdminUserActivity screen, with its own title and
 * two bottom buttons. Both clicks go to NbPlusReportInviteLogic: left passes 2 to decline and
 * right passes 1 to join. The logic's receiver is registered in onCreate and released in
 * onDestroy.
 */
package com.quadalix.cn.nbplustips;

import android.os.Bundle;

import com.quadalix.crm.R;

public class NbPlusReportInviteActivity extends NbPlusAdminUserActivity {

    private NbPlusReportInviteLogic logic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.onSetTitleText("联合上报邀请");
        this.onSetBottomLeftBtn(0, R.string.join_not);
        this.onSetBottomRightBtn(0, R.string.join_report);

        logic = new NbPlusReportInviteLogic(this);
        // Registered after the logic exists, because the receiver lives inside it. onDestroy
        // undoes this.
        logic.registerReceiver();
    }

    @Override
    protected void onDestroy() {
        logic.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onClickBottmLeftBtn() {
        logic.opreateInviteTipsDialog(2);
    }

    @Override
    protected void onClickBottmRightBtn() {
        logic.opreateInviteTipsDialog(1);
    }
}
