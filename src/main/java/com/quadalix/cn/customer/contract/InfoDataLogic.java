/*
 * Supplies the data tab of the contract info screen. Every getter looks the contract up again in
 * the shared customer data map by the id held by ContractInfoLogic, so a change written into that
 * shared item shows on the next redraw. Customer and business names come from the same data
 * holder, and a tap on either opens its info screen when an id is set. onNotifyChange refills the
 * item from the store and redraws the head and the tab.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;
import android.text.TextUtils;

import com.quadalix.cn.bus.info.BusInfoActivity;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.info.CustomerInfoActivity;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;

/**
 * The data tab of a contract: the stored contract with its customer, business and leader names.
 */
public class InfoDataLogic {

	private ContractInfoActivity mActivity;
	private ContractInfoLogic mLogic;
	private TeamApplication mApp;
	private TextLogic mTextLogic;
	private CustomerJsonManager mJsonManager;

	public InfoDataLogic(ContractInfoActivity activity, ContractInfoLogic logic) {
		this.mActivity = activity;
		this.mLogic = logic;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mTextLogic = new TextLogic();
		this.mJsonManager = new CustomerJsonManager(mApp);
	}

	protected ContractItem getContractItem() {
		return mApp.getCustomerData().getContractMap(mLogic.getCon_id());
	}

	protected String getConTotalMoney() {
		// Formatting is left to TextLogic's getFormatMoney2.
		return mTextLogic.getFormatMoney2(getContractItem().getTotal_money());
	}

	protected String getConBelong() {
		return mApp.getCustomerData().getCustomerMap(getContractItem().getCtm_id()).getCustomer_name();
	}

	protected String getConBusName() {
		int bus_id = getContractItem().getBus_id();
		// A bus_id of 0 means no business and gives an empty name.
		return bus_id == 0 ? "" : mApp.getCustomerData().getBusinessMap(bus_id).getBusiness_name();
	}

	/** The stored leader name, else the staff directory's. */
	protected String getConLeader() {
		String name = getContractItem().getLeader_name();
		if (TextUtils.isEmpty(name)) {
			name = mApp.getDepartData().getStaffMap(getContractItem().getLeader()).getUserName();
		}
		return name;
	}

	protected void onGotCustomerInfo() {
		int ctm_id = getContractItem().getCtm_id();
		// 0 means no customer, so the tap does nothing.
		if (ctm_id != 0) {
			Intent intent = new Intent(mActivity, CustomerInfoActivity.class);
			intent.putExtra("customer_id", ctm_id);
			mActivity.startActivity(intent);
		}
	}

	protected void onGotConBusInfo() {
		ContractItem item = getContractItem();
		if (item.getBus_id() != 0) {
			Intent intent = new Intent(mActivity, BusInfoActivity.class);
			intent.putExtra("business_id", item.getBus_id());
			// The business screen also receives the customer id.
			intent.putExtra("customer_id", item.getCtm_id());
			mActivity.startActivity(intent);
		}
	}

	/** Re-reads the stored contract and redraws the head and the data tab. */
	protected void onNotifyChange() {
		TeamApplication ta = mApp;
		// Fills the shared item in place, so other readers of the map see the stored values too.
		ta.getSQLiteHelper().queryContractInfoItem(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), getContractItem());
		mActivity.onShowName();
		mActivity.showConMoney();
		mActivity.onNotifyDataSetChanged();
	}

	/** A saved edit (the editor has stored it): redraw. */
	protected void onRevUpdateContractInfo(String json) {
		// Failure results (20000 or above) leave the screen as it is.
		if (mJsonManager.getJsonResult(json) < 20000) {
			onNotifyChange();
		}
	}
}
