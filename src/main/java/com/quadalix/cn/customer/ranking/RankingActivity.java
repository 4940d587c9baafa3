/*
 * Fills the month list screen with a sales ranking. onRequest sets the chosen range on
 * RankingData, empties it and sends the request. onReply accepts only type 349 replies that carry
 * JSON, parses them into RankingData, sorts the ranked ids and passes numbered rows to onShowRows.
 */
package com.quadalix.cn.customer.ranking;

import android.os.Bundle;
import android.widget.TextView;

import com.quadalix.cn.customer.MonthListActivity;
import com.quadalix.crm.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The sales ranking of a month (349): salesmen with a completion above zero, highest first.
 */
public class RankingActivity extends MonthListActivity {

	private RankingData mRankingData = new RankingData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_target_ranking);
	}

	@Override
	protected void onRequest() {
		mRankingData.setStart_time(start_time);
		mRankingData.setEnd_time(end_time);
		// Emptied before each request so salesmen from a previous month do not mix into the new
		// list.
		mRankingData.clearRankingMap();
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getGetSaleTopRankList(start_time, end_time));
	}

	@Override
	protected boolean onReply(int type, String json) {
		if (type != 349 || json == null) {
			return false;
		}
		mJsonManager.onRevGetSaleTopRankList(json, mRankingData);
		// Sorting a copy leaves RankingData's own list in arrival order.
		ArrayList<Integer> ids = new ArrayList<Integer>(mRankingData.getRankingList());
		Collections.sort(ids, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				// rhs is compared before lhs, so order is descending: 500.0 sorts before 120.5.
				return Double.compare(mRankingData.getRankingMap(rhs).getComplete(), mRankingData.getRankingMap(lhs).getComplete());
			}
		});
		DecimalFormat format = new DecimalFormat("#,##0.00");
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < ids.size(); i++) {
			RankingItem item = mRankingData.getRankingMap(ids.get(i));
			// Row i gets rank i+1, and 1234.5 formats as ￥1,234.50.
			rows.add(new String[] { (i + 1) + "  " + item.getUser_name(), "￥" + format.format(item.getComplete()) });
		}
		onShowRows(getString(R.string.crm_ranking_count, ids.size()), rows);
		return true;
	}
}
