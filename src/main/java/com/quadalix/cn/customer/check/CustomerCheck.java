/*
 * Shows each business from the 215 answer as a row with its name, leader, sale stage and presell
 * amount, for the month range chosen in MonthListActivity. onRequest resets mSaleData to the new
 * range and sends the request. onReply parses the answer into mSaleData and builds the rows,
 * skipping failed answers and answers for another start time.
 */
package com.quadalix.cn.customer.check;

import android.os.Bundle;
import android.widget.TextView;

import com.quadalix.cn.customer.MonthListActivity;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.targetchart.SaleTargetData;
import com.quadalix.cn.customer.targetchart.SaleTargetItem;
import com.quadalix.crm.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Checks the month's businesses of me and those under me (215): one row per business with its
 * leader, stage and amount.
 */
public class CustomerCheck extends MonthListActivity {

	private SaleTargetData mSaleData = new SaleTargetData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_check);
	}

	@Override
	protected void onRequest() {
		mSaleData.setStart_time(start_time);
		mSaleData.setEnd_time(end_time);
		mSaleData.clearTargetMap();
		mApp.getTcpManager().onAddSendData(true,
				mJsonManager.getSellBusinessList(mApp.getUserInfo().getUserId(), start_time, end_time, 1));
	}

	@Override
	protected boolean onReply(int type, String json) {
		if (type != 215 || json == null) {
			return false;
		}
		long[] ret = mJsonManager.onRevGetSellBusinessList(json, mSaleData);
		// A result of 20000 or more, or an answer whose start time differs from the current range,
		// builds no rows but is still reported as handled. This way a late answer for an earlier
		// month does not replace the list.
		if (ret[0] >= 20000 || ret[1] != start_time) {
			return true;
		}
		String[] steps = getResources().getStringArray(R.array.sale_chance_level);
		DecimalFormat format = new DecimalFormat("#,##0.00");
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (Map.Entry<Integer, SaleTargetItem> entry : mSaleData.getTargetMap().entrySet()) {
			String leader = mApp.getDepartData().getStaffMap(entry.getKey()).getUserName();
			for (int bus_id : entry.getValue().getBusinessList()) {
				BusinessItem item = mApp.getCustomerData().getBusinessMap(bus_id);
				double money = 0;
				// A presell value that is not a number leaves the amount at 0.
				try {
					money = Double.valueOf(item.getPresell());
				} catch (Exception e) {
				}
				// Turns the 1-based sell step into an index kept within the array. Step 1 gives
				// index 0, 0 or less also gives 0, and a step past the end gives the last entry.
				int step = Math.max(0, Math.min(steps.length - 1, item.getSell_step() - 1));
				rows.add(new String[] { item.getBusiness_name(), leader + "  " + steps[step] + "  ￥" + format.format(money) });
			}
		}
		onShowRows(getString(R.string.crm_check_count, rows.size()), rows);
		return true;
	}
}
