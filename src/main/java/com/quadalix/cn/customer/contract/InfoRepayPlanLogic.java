/*
 * Loads the contract's repayment plans from the local database into a list that
 * InfoRepayPlanAdapter reads by reference, tells the activity to refresh, and opens
 * CreateRepayActivity in plan mode.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;

import com.quadalix.cn.customer.contract.repayplan.CreateRepayActivity;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The contract's repayment plans, as stored from the 274 reply.
 */
public class InfoRepayPlanLogic {

	private ContractInfoActivity mActivity;
	private TeamApplication mApp;
	private final int con_id;
	private ArrayList<PlanItem> mPlanList;

	public InfoRepayPlanLogic(ContractInfoActivity activity, int con_id) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.con_id = con_id;
		this.mPlanList = new ArrayList<PlanItem>();
	}

	protected void initData() {
		// The list is cleared and refilled in place so the adapter's reference stays valid; the
		// activity is notified after the refill.
		mPlanList.clear();
		mPlanList.addAll(mApp.getSQLiteHelper().queryConRepayPlanList(mApp, mApp.getUserInfo().getTeamId(),
				mApp.getUserInfo().getUserId(), con_id));
		mActivity.onNotifyPaymentSetChanged();
	}

	protected ArrayList<PlanItem> getPaymentData() {
		return mPlanList;
	}

	protected void onGotoCreatePlan() {
		// The cached contract supplies the customer and business ids for the form.
		ContractItem item = mApp.getCustomerData().getContractMap(con_id);
		Intent intent = new Intent(mActivity, CreateRepayActivity.class);
		intent.putExtra("customer_id", item.getCtm_id());
		intent.putExtra("business_id", item.getBus_id());
		intent.putExtra("contract_id", con_id);
		intent.putExtra(CreateRepayActivity.KEY_IS_PLAN, true);
		// CreateRepayActivity sets result 10088 after a successful save.
		mActivity.startActivityForResult(intent, 1);
	}
}
