/*
 * Drives the contract detail screen. It keeps the contract id from the intent, sends the info,
 * repayment plan and repayment log requests, and routes JSON broadcasts to the activity's display
 * methods. Three flags record which of those replies are still due, and getPackageFalg is true
 * while any of them is. initData registers the receiver and shows the stored copy, and
 * onUnRegisterReceiver expects initData to have run. onDelete shows a progress dialog, and the
 * matching 270 reply closes the screen with result 10070 on success.
 */
package com.quadalix.cn.customer.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * One contract: asks for its data (265), repayment plans (274) and repayment logs (448), hands
 * their replies and those about its follow-ups to the screen, and deletes it (270).
 */
public class ContractInfoLogic {

	private ContractInfoActivity mActivity;
	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	private TeamToast mToast;
	private ContractInfoReceiver mReceiver;
	/**
	 * Fixed for the screen's lifetime, and 0 when the intent lacks contract_id. Most reply checks
	 * below compare against it.
	 */
	private final int con_id;

	private boolean isInfoPackage;
	private boolean isPlanPackage;
	private boolean isRepayPackage;
	/**
	 * Passed to paserJsonGetContractRepayLogList with each 448 reply.
	 */
	private ArrayList<Integer> mRepayIdList;

	public ContractInfoLogic(ContractInfoActivity activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mJsonManager = new CustomerJsonManager(mApp);
		this.mToast = TeamToast.getToast(activity);
		this.con_id = activity.getIntent().getIntExtra("contract_id", 0);
		this.mRepayIdList = new ArrayList<Integer>();
	}

	protected int getCon_id() {
		return con_id;
	}

	protected void initData() {
		mReceiver = new ContractInfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
		// The requests go out before the stored copy is drawn, and their replies arrive later
		// through the receiver.
		onHeadLoading();
		// The stored copy shows while the replies are awaited.
		mActivity.onRevGetContractInfo();
		mActivity.onRevGetContractRepayLogList();
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	/** Sends the three requests; each flag stays set until its reply has come. */
	protected void onHeadLoading() {
		isInfoPackage = true;
		isPlanPackage = true;
		isRepayPackage = true;
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getContractInfo(con_id));
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetContractRepayPlanList(con_id));
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetContractRepayLogList(con_id));
	}

	protected boolean getPackageFalg() {
		return isInfoPackage || isPlanPackage || isRepayPackage;
	}

	protected void onGotCreateProgress() {
		Intent intent = new Intent(mActivity, CreateProgressActivity.class);
		intent.putExtra("contract_id", con_id);
		// Request code 10020. A new follow-up comes back as result 10021, which onActivityResult
		// handles.
		mActivity.startActivityForResult(intent, 10020);
	}

	protected void onDelete() {
		ContractItem item = mApp.getCustomerData().getContractMap(con_id);
		mActivity.onShowProgressDialog();
		// Besides con_id, the request carries getCtm_id and getBus_id of the stored contract.
		byte[] data = mJsonManager.getDeleteContract(item.getCtm_id(), item.getBus_id(), con_id);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	/** A new repayment or plan (10088), an edit (10067) or a new follow-up (10021) refreshes the screen. */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the plan and log flags are reset, because only those two lists are requested again.
		if (resultCode == 10088) {
			isPlanPackage = true;
			isRepayPackage = true;
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetContractRepayPlanList(con_id));
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetContractRepayLogList(con_id));
		} else if (resultCode == 10067 || requestCode == 2721) {
			onHeadLoading();
		} else if (resultCode == 10021) {
			mActivity.onRevGetContractProgress();
		}
	}

	private void onRevDeleteContract(String json) {
		if (mActivity.isShowing()) {
			mActivity.onCancelProgressDialog();
		}
		// A result below 20000 counts as success, and the screen closes with result 10070.
		// Example: 0 closes it, while 20001 keeps it open and shows the failure toast.
		if (mJsonManager.getJsonResult(json) < 20000) {
			mToast.showToast(R.string.contract_delete_ok);
			mActivity.setResult(10070);
			mActivity.finish();
		} else {
			mToast.showToast(R.string.contract_delete_failed);
		}
	}

	class ContractInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!"org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				return;
			}
			String json = intent.getStringExtra("org.crm.data.JsonClient.json");
			// The cases for info, plans, logs, deletion and follow-up lists check the contract id
			// first. 268, 277, 209, 210 and 445 are handled without that check.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 265:
				// A matching reply clears its pending flag, then the screen redraws.
				if (mJsonManager.getCon_id(json) == con_id) {
					isInfoPackage = false;
					mActivity.onRevGetContractInfo();
				}
				break;
			case 274:
				if (mJsonManager.getCon_id(json) == con_id) {
					isPlanPackage = false;
					mActivity.onRevGetContractRepayPlanList();
				}
				break;
			case 448:
				// The parser is given con_id and mRepayIdList. Only a return of 1 clears the flag
				// and redraws.
				if (mJsonManager.paserJsonGetContractRepayLogList(json, con_id, mRepayIdList) == 1) {
					isRepayPackage = false;
					mActivity.onRevGetContractRepayLogList();
				}
				break;
			case 268:
				mActivity.onRevUpdateContractInfo(json);
				break;
			case 270:
				if (mJsonManager.getCon_id(json) == con_id) {
					onRevDeleteContract(json);
				}
				break;
			case 277:
				if (mJsonManager.getJsonResult(json) < 20000) {
					// A successful 277 reply removes the repayment log whose id it carries.
					mActivity.removeRepayLog(mJsonManager.getRepay_id(json));
				}
				break;
			case -208:
				if (mJsonManager.getContract_id(json) == con_id) {
					mActivity.onRevGetProgressIDList();
				}
				break;
			case 209:
			case 210:
				// Follow-ups are redrawn only when getClient_flag returns 1.
				if (mJsonManager.getClient_flag(json) == 1) {
					mActivity.onRevGetContractProgress();
				}
				break;
			case -211:
			case -212:
			case -213:
				if (mJsonManager.getContract_id(json) == con_id) {
					mActivity.onRevGetContractProgress();
				}
				break;
			case 445:
				// Needs at least two entries, which become the two arguments of
				// updateRepayLogStatus. A missing extra is ignored.
				int[] ret = intent.getIntArrayExtra("org.crm.data.JsonClient.Result");
				if (ret != null) {
					mActivity.updateRepayLogStatus(ret[0], ret[1]);
				}
				break;
			}
		}
	}
}
