/*
 * Keeps a RepayDataManager, shared with RepayAdapter, filled from SQLite and refreshes it as
 * broadcasts arrive. onCreate clears the unread repay count, shows the stored logs and requests
 * the id list. The 440 reply either asks for the details of the ids in mIdList or reloads at once;
 * the 441 reply reloads from the store. A 444 push is parsed straight into mData without reading
 * the store, and 445 reloads. Tapping a row opens RepayInfoActivity, and coming back from it
 * reloads.
 */
package com.quadalix.cn.customer.repay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The repayment logs I entered or check: shown from the store, refreshed with the id list (440)
 * and then their details (441); a pushed log to check (444) or a check result (445) updates it.
 */
public class RepayActivity extends MyActivity {

	private TeamApplication mApp;
	private RepayJsonManager mJsonManager;
	private RepayDataManager mData;
	/**
	 * Filled by the 440 parser; its ids go into the detail request.
	 */
	private ArrayList<Integer> mIdList;
	private RepayAdapter mAdapter;
	private RepayReceiver mReceiver;
	private TextView no_ret_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new RepayJsonManager(mApp);
		mData = new RepayDataManager();
		mIdList = new ArrayList<Integer>();

		((TextView) findViewById(R.id.title_text)).setText(R.string.contract_payment_title);
		no_ret_text = (TextView) findViewById(R.id.no_ret_text);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView repay_list = (ListView) findViewById(R.id.repay_list);
		mAdapter = new RepayAdapter(this, mData);
		repay_list.setAdapter(mAdapter);
		repay_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});

		mReceiver = new RepayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		// Opening this list resets the unread count before anything is loaded.
		mApp.getUserInfo().setUnread_repay_count(0);
		onLoadData();
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetCustomerContractRepayLogIDList());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, so any return from the info screen reloads, not only
		// the result 2722.
		if (requestCode == 2721) {
			onLoadData();
		}
	}

	private void onItemClicked(int index) {
		// The bounds check skips positions that the current id list does not hold.
		if (index >= 0 && index < mData.getRepayIdList().size()) {
			Intent intent = new Intent(this, RepayInfoActivity.class);
			intent.putExtra(RepayInfoActivity.KEY_REPAY_ID, mData.getRepayIdList().get(index));
			startActivityForResult(intent, 2721);
		}
	}

	/** Reads the stored logs, newest first. */
	private void onLoadData() {
		// Cleared first so logs no longer in the store drop off the list.
		mData.clearData();
		for (RepayItemData item : mApp.getSQLiteHelper().queryRepayLogList(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId())) {
			mData.addRepayData(item);
		}
		onNotifyDataSetChanged();
	}

	private void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
		no_ret_text.setVisibility(mData.getRepayIdList().size() == 0 ? View.VISIBLE : View.GONE);
	}

	class RepayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits the action; the check is repeated here.
			if (!"org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				return;
			}
			String json = intent.getStringExtra("org.crm.data.JsonClient.json");
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 440:
				// A parser result of 1 counts as success; any other value leaves the list as it
				// is.
				if (mJsonManager.paserJsonGetCustomerContractRepayLogIDList(json, mData, mIdList) == 1) {
					// An empty mIdList sends no detail request, so the stored logs are shown
					// straight away.
					if (mIdList.size() > 0) {
						mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetRepayLogInfoByIDList(mIdList));
					} else {
						onLoadData();
					}
				}
				break;
			case 441:
				if (mJsonManager.paserJsonGetRepayLogInfoByIDList(json) == 1) {
					onLoadData();
				}
				break;
			case 444:
				// The pushed log goes into mData directly and only the views are redrawn; no store
				// read.
				mJsonManager.paserJsonOnlineRecvNeedCheckContractRepay(json, mData);
				onNotifyDataSetChanged();
				break;
			case 445:
				onLoadData();
				break;
			}
		}
	}
}
