/*
 * Lets the user pick a new leader for a business read from the app's shared customer data, then
 * sends the change and waits for the answer on the app's JSON broadcast. onSave writes the new
 * leader onto the cached item before sending and keeps the old one. A cancelled progress dialog or
 * a failed reply puts the old leader back. A successful reply fills in the leader's name from the
 * staff data, stores the item in SQLite and closes the screen.
 */
package com.quadalix.cn.customer.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Changes the leader of the business in extra business_id (update 204); success returns 10031.
 */
public class BusLeaderActivity extends LeaderActivity {

	private TeamApplication mApp;
	private BusinessItem mBusItem;
	private int old_leader;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mApp = (TeamApplication) getApplication();
		// A missing business_id extra looks up id 0.
		mBusItem = mApp.getCustomerData().getBusinessMap(getIntent().getIntExtra("business_id", 0));
		super.onCreate(savedInstanceState);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only update replies count, and only while isShowing() is true, so replies that
				// come in at other times are ignored.
				if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 204 && isShowing()) {
					onRevUpdateBusiness(intent.getStringExtra("org.crm.data.JsonClient.json"));
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		// From Android 13 a runtime receiver must say whether it is exported; NOT_EXPORTED limits
		// it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would leak once the
		// activity is gone.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onSave(int user_id) {
		// Picking nobody (0) or the current leader sends nothing and closes without setting a
		// result.
		if (user_id == 0 || user_id == mBusItem.getLeader()) {
			finish();
			return;
		}
		// The old leader is kept because the shared cached item is changed before the server
		// answers; onProgressCancel and a failed reply restore it.
		old_leader = mBusItem.getLeader();
		mBusItem.setLeader(user_id);
		onShowProgressDialog();
		// The request is built from the item that already carries the new leader.
		byte[] data = new CustomerJsonManager(mApp).getUpdateBusinessInfo(mBusItem);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	@Override
	protected void onProgressCancel() {
		mBusItem.setLeader(old_leader);
	}

	private void onRevUpdateBusiness(String json) {
		onCancelProgressDialog();
		// Codes under 20000 count as success: a reply of 0 saves and closes, while 20001 restores
		// old_leader and keeps the screen open.
		if (new CustomerJsonManager(mApp).getJsonResult(json) < 20000) {
			mBusItem.setLeader_name(mApp.getDepartData().getStaffMap(mBusItem.getLeader()).getUserName());
			mApp.getSQLiteHelper().updateBusinessInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mBusItem);
			TeamToast.getToast(this).showToast(R.string.crm_update_success);
			setResult(10031);
			finish();
		} else {
			mBusItem.setLeader(old_leader);
			TeamToast.getToast(this).showToast(R.string.crm_update_failure);
		}
	}
}
