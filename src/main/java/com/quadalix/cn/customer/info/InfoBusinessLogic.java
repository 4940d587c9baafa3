/*
 * Keeps the business ids of the shown customer, copied from the cached customer by initData. It
 * also puts each business from the SQLite store into the app's business cache so
 * InfoBusinessAdapter can draw it, and opens the chosen business on a click.
 */
package com.quadalix.cn.customer.info;

import android.content.Intent;

import com.quadalix.cn.bus.info.BusInfoActivity;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The businesses of the customer shown; a row opens the business.
 */
class InfoBusinessLogic {

	private CustomerInfoActivity mActivity;
	private TeamApplication mApp;
	private ArrayList<Integer> mBusinessList = new ArrayList<Integer>();

	protected InfoBusinessLogic(CustomerInfoActivity activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
	}

	protected void initData() {
		// Cleared before copying, so repeated initData calls do not duplicate ids.
		mBusinessList.clear();
		mBusinessList.addAll(mApp.getCustomerData().getCustomerMap(mActivity.getCustomerId()).getBusinessList());
		// Their details (222) are written to the store only.
		for (int bus_id : mBusinessList) {
			mApp.getCustomerData().putBusinessMap(bus_id,
					mApp.getSQLiteHelper().queryBusinessInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), bus_id));
		}
		mActivity.onDataNotifyChange();
	}

	protected ArrayList<Integer> getBusinessList() {
		return mBusinessList;
	}

	protected void onItemClick(int position) {
		// Positions outside the list are ignored.
		if (position < 0 || position >= mBusinessList.size()) {
			return;
		}
		Intent intent = new Intent(mActivity, BusInfoActivity.class);
		intent.putExtra("business_id", mBusinessList.get(position));
		intent.putExtra("customer_id", mActivity.getCustomerId());
		mActivity.startActivityForResult(intent, 10050);
	}
}
