/*
 * Connects the approval screen to NbPlusApprovalInviteLogic. The logic registers its receiver and
 * loads data in onCreate and unregisters in onDestroy. Agree and refuse reach it as codes 2 and 3.
 */
package com.quadalix.cn.nbplustips;

import android.os.Bundle;

/**
 * Type 5 tip: agree to or refuse another team's NB business invite.
 */
public class NbPlusApprovalInviteActivity extends NbPlusApprovalActivity {

	/**
	 * Set in onCreate; onDestroy and both button handlers use it.
	 */
	private NbPlusApprovalInviteLogic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logic = new NbPlusApprovalInviteLogic(this);
		logic.registerReceiver();
		logic.initData();
	}

	@Override
	protected void onDestroy() {
		logic.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	public void opreateAgree() {
		logic.handleInviteTipsDialog(2);
	}

	@Override
	public void opreateRefuse() {
		logic.handleInviteTipsDialog(3);
	}
}
