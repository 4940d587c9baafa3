/*
 * Holds the contract's repayment logs read from the local database, sums the confirmed ones for
 * display, and opens the create and detail screens. Removals and status changes are applied to the
 * same list in place. Every change ends in onNotifyChange, which refreshes the activity's total
 * and then its log list.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;

import com.quadalix.cn.customer.contract.repayplan.CreateRepayActivity;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;
import com.quadalix.cn.customer.contract.repayplan.RepayItem;
import com.quadalix.cn.customer.repay.RepayInfoActivity;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;

/**
 * The contract's repayment logs, as stored from the 448 reply, and their confirmed total.
 */
public class InfoRepayRecordLogic {

	private ContractInfoActivity mActivity;
	private TeamApplication mApp;
	private TextLogic mTextLogic;
	private final int con_id;
	/**
	 * The same list object is returned by getRepayList and read by the adapter, so it is only
	 * cleared, refilled or edited, never replaced.
	 */
	private ArrayList<RepayItem> mRepayList;

	public InfoRepayRecordLogic(ContractInfoActivity activity, int con_id) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mTextLogic = new TextLogic();
		this.con_id = con_id;
		this.mRepayList = new ArrayList<RepayItem>();
	}

	protected void initData() {
		mRepayList.clear();
		mRepayList.addAll(mApp.getSQLiteHelper().queryConRepayLogList(mApp, mApp.getUserInfo().getTeamId(),
				mApp.getUserInfo().getUserId(), con_id));
		onNotifyChange();
	}

	protected ArrayList<RepayItem> getRepayList() {
		return mRepayList;
	}

	/** The sum of the confirmed (status 1) logs. */
	protected String getConfigMoney() {
		// Example: logs of 100 (status 1), 50 (status 0) and 30 (status 1) give 130; an empty list
		// formats 0.
		double money = 0;
		for (RepayItem item : mRepayList) {
			if (item.getRepay_status() == 1) {
				money += item.getRepay_money();
			}
		}
		return mTextLogic.getFormatMoney2(money);
	}

	/** Opens the new repayment, tied to the first plan not yet repaid. */
	protected void onCreateRepay(ArrayList<PlanItem> plans) {
		ContractItem item = mApp.getCustomerData().getContractMap(con_id);
		Intent intent = new Intent(mActivity, CreateRepayActivity.class);
		intent.putExtra("customer_id", item.getCtm_id());
		intent.putExtra("business_id", item.getBus_id());
		intent.putExtra("contract_id", con_id);
		// Plans are scanned in list order. When every plan is repaid or the list is empty, no
		// plan_id extra is put, and CreateRepayActivity then reads 0.
		for (PlanItem plan : plans) {
			if (plan.getIs_repay() == 0) {
				intent.putExtra("plan_id", plan.getPlan_id());
				break;
			}
		}
		mActivity.startActivityForResult(intent, 1);
	}

	protected void onItemClick(int index) {
		// An index outside the list is ignored.
		if (index >= 0 && index < mRepayList.size()) {
			Intent intent = new Intent(mActivity, RepayInfoActivity.class);
			intent.putExtra(RepayInfoActivity.KEY_REPAY_ID, mRepayList.get(index).getRepay_id());
			// Request code 2721 marks a return from the detail screen.
			mActivity.startActivityForResult(intent, 2721);
		}
	}

	protected void removeRepayLog(int repay_id) {
		// Only the first log with the id is removed. When none matches, the list is unchanged but
		// the views are still refreshed.
		for (int i = 0; i < mRepayList.size(); i++) {
			if (mRepayList.get(i).getRepay_id() == repay_id) {
				mRepayList.remove(i);
				break;
			}
		}
		onNotifyChange();
	}

	protected void updateRepayLogStatus(int repay_id, int repay_type) {
		// Every log with the id gets the new value, and repay_type is stored as the status.
		for (RepayItem item : mRepayList) {
			if (item.getRepay_id() == repay_id) {
				item.setRepay_status(repay_type);
			}
		}
		onNotifyChange();
	}

	/**
	 * The total is redrawn first, then the list.
	 */
	private void onNotifyChange() {
		mActivity.showRepayMoney();
		mActivity.onNotifyRepayLogChanged();
	}
}
