/*
 * MonthListActivity supplies the month range, calls onRequest to send the query and calls onReply
 * with each reply. The reply is parsed into mBoardData, which onRequest empties first so figures
 * of the previous month never mix in.
 */
package com.quadalix.cn.customer.dashboard;

import android.os.Bundle;
import android.widget.TextView;

import com.quadalix.crm.R;
import com.quadalix.cn.customer.MonthListActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The sales dashboard of a month (446): won amount, objective, repayments and new businesses per
 * salesman; the total is the won amount the work tab shows.
 */
public class DashBoardActivity extends MonthListActivity {

	private BoardData mBoardData = new BoardData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_sale_dashboard);
	}

	@Override
	protected void onRequest() {
		mBoardData.setStart_month(start_time);
		mBoardData.setEnd_month(end_time);
		mBoardData.clearMonthBoard();
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getGetDashboardStatisticalData(start_time, end_time));
	}

	@Override
	protected boolean onReply(int type, String json) {
		// Returns false for any other reply type or a null body, leaving it unhandled here.
		if (type != 446 || json == null) {
			return false;
		}
		// A parse result other than 1 still counts as handled but redraws nothing.
		if (mJsonManager.onRevGetDashboardStatisticalData(json, mBoardData) != 1) {
			return true;
		}
		DecimalFormat format = new DecimalFormat("#,##0.00");
		double total = 0;
		ArrayList<String[]> rows = new ArrayList<String[]>();
		// Rows follow HashMap order, which is not sorted by name or amount.
		for (BoardItem item : mBoardData.getMonthBoard().values()) {
			// Each amount is floored before summing: 10.7 and 5.9 add to 15, shown as 15, while
			// the rows show 10.70 and 5.90.
			total += Math.floor(item.getComplete());
			String name = mApp.getDepartData().getStaffMap(item.getUser_id()).getUserName();
			rows.add(new String[] { name, getString(R.string.crm_board_row, format.format(item.getComplete()),
					format.format(item.getObjective()), format.format(item.getRepay()), item.getAdded_busi()) });
		}
		onShowRows(getString(R.string.crm_board_total, new DecimalFormat("#,##0").format(total)), rows);
		return true;
	}
}
