/*
 * Builds the label and value rows of one customer from the application's customer cache, reading
 * it afresh on each getDataList call, and decides from the cached leader id whether the signed-in
 * user may edit.
 */
package com.quadalix.cn.customer.info;

import android.app.Activity;
import android.text.TextUtils;

import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

/**
 * The fields of one customer as label and value pairs; only its leader may add to it.
 */
class InfoDataLogic {

	private Activity mActivity;
	private TeamApplication mApp;
	private int ctm_id;
	/**
	 * Starts limited, so editing stays off until setLimitEditFlag has run.
	 */
	private boolean isLimitEdit = true;

	protected InfoDataLogic(Activity activity, int ctm_id) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.ctm_id = ctm_id;
	}

	/** Editing is limited unless I lead the customer. */
	protected void setLimitEditFlag() {
		isLimitEdit = mApp.getCustomerData().getCustomerMap(ctm_id).getLeader_id() != mApp.getUserInfo().getUserId();
	}

	protected boolean isLimitEdit() {
		return isLimitEdit;
	}

	/** {label, value} rows; withLeader adds the leader row. */
	protected ArrayList<String[]> getDataList(boolean withLeader) {
		CustomerItem item = mApp.getCustomerData().getCustomerMap(ctm_id);
		String[] status = mActivity.getResources().getStringArray(R.array.customer_status_array);
		String[] level = mActivity.getResources().getStringArray(R.array.customer_level_array);
		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { mActivity.getString(R.string.crm_customer_name), text(item.getCustomer_name()) });
		if (withLeader) {
			list.add(new String[] { mActivity.getString(R.string.crm_customer_leader), text(item.getLeader_name()) });
		}
		// Status and level codes map through string arrays via pick: a level of 2 shows the second
		// array entry.
		list.add(new String[] { mActivity.getString(R.string.crm_customer_status_title), pick(status, item.getCtm_status()) });
		list.add(new String[] { mActivity.getString(R.string.crm_customer_level_title), pick(level, item.getLevel()) });
		list.add(new String[] { mActivity.getString(R.string.crm_customer_business), text(item.getBusiness()) });
		// Province and city are joined with no separator; a missing part adds nothing.
		list.add(new String[] { mActivity.getString(R.string.crm_customer_area), text(item.getProvince()) + text(item.getCity()) });
		list.add(new String[] { mActivity.getString(R.string.crm_customer_address), text(item.getAddress()) });
		list.add(new String[] { mActivity.getString(R.string.crm_customer_note), text(item.getNote()) });
		// Create time is held in seconds; multiplying by 1000L keeps the product in long, since
		// 1,500,000,000 seconds times 1000 would overflow an int. Zero or less shows an empty
		// value.
		String create = item.getCreate_time() > 0 ? new DateLogic(mApp).getDate(item.getCreate_time() * 1000L, "yyyy-MM-dd") : "";
		list.add(new String[] { mActivity.getString(R.string.crm_customer_create_time), create });
		return list;
	}

	/** Codes count from 1; 0 or an unknown code shows nothing. */
	private String pick(String[] names, int code) {
		return code >= 1 && code <= names.length ? names[code - 1] : "";
	}

	private String text(String s) {
		// Null and empty both become an empty string, so no row carries null into a TextView.
		return TextUtils.isEmpty(s) ? "" : s;
	}
}
