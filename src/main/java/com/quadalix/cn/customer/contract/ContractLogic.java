/*
 * Builds the contract list screen from locally stored contracts and keeps it in step with server
 * refreshes. onLoadData reads the ids from the store, fills each shared ContractItem and drops
 * those outside the mine/staff filter. It counts the rest per repayment status for the title menu,
 * keeps those of the chosen status in ContractData, then re-applies any search text. initData must
 * run first, as it registers the receiver that reloads after replies 266 and 267;
 * onUnRegisterReceiver undoes it. Taps open ContractInfoActivity, whose result picks a server
 * refresh or a local reload.
 */
package com.quadalix.cn.customer.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.teammanager.TeamUserManager;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The contract list: reads the stored contracts, filters them by repayment status (title menu)
 * and, for CRM managers, by whose they are (the menu's search section), and refreshes them with
 * 266 (JsonLogic then fetches the changed ones with 267).
 */
public class ContractLogic {

	private ContractActivity mActivity;
	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	private ContractData mData;
	private ContractReceiver mReceiver;

	/**
	 * Title menu entries; their count fixes the size of the per-status counters in onLoadData.
	 */
	private String[] mContractArr;
	private String[] mContractSearchArr;
	private String[] mStatusArr;
	/** Title menu index: 0 all, else repay_status + 1. */
	private int screenType;
	/** Search section index: -1 none, 0 mine, 1 my staff's. */
	private int searchType = -1;
	/**
	 * Kept trimmed across reloads, so the search results are rebuilt each time the list changes.
	 */
	private String mSearchText = "";

	public ContractLogic(ContractActivity activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mJsonManager = new CustomerJsonManager(mApp);
		this.mData = new ContractData();
		mContractArr = activity.getResources().getStringArray(R.array.contract_sift_arr);
		mContractSearchArr = activity.getResources().getStringArray(R.array.contract_sift_search_arr);
		mStatusArr = activity.getResources().getStringArray(R.array.contract_repay_status_arr);
	}

	protected void initData() {
		mReceiver = new ContractReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// The registerReceiver overload with an export flag exists only from API 33, so older
		// versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
		// screenType is still 0 here, so the first title shown is entry 0 (all).
		mActivity.onShowTitle(mContractArr[screenType]);
		onLoadData();
	}

	protected void onUnRegisterReceiver() {
		// Valid only after initData registered mReceiver; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void onHeadLoading() {
		// Only sends the request; the list is redrawn when the reply broadcast arrives.
		byte[] data = mJsonManager.getContractIDList();
		mApp.getTcpManager().onAddSendData(true, data);
	}

	protected ContractData getContractData() {
		return mData;
	}

	protected String[] getContractArr() {
		return mContractArr;
	}

	protected String[] getContractSearchArr() {
		return mContractSearchArr;
	}

	protected boolean isCrmManage() {
		int user_id = mApp.getUserInfo().getUserId();
		// True for users in the team manager's user list or flagged as system admin (value 1);
		// everyone else gets false.
		return TeamUserManager.getIntence().containsUserList(user_id) || mApp.getUserInfo().getIs_system_admin() == 1;
	}

	protected int getScreenType() {
		return screenType;
	}

	protected void onSiftTitle(int index) {
		screenType = index;
		// Picking a status drops the mine/staff filter, while onSiftTitleSearch keeps the current
		// status.
		searchType = -1;
		mActivity.onShowTitle(mContractArr[index]);
		onLoadData();
	}

	protected void onSiftTitleSearch(int index) {
		searchType = index;
		mActivity.onShowTitle(mContractSearchArr[index]);
		onLoadData();
	}

	/** Shows the repayment status text; an unknown status hides it. */
	protected void showConStatus(int repay_status, TextView textView) {
		// Example: with three status texts, statuses 0 to 2 show a text and 3 or -1 hide the view.
		if (repay_status >= 0 && repay_status < mStatusArr.length) {
			textView.setText(mStatusArr[repay_status]);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	protected void onItemClick(int index) {
		// Positions outside the current list are ignored, which covers a tap that lands after the
		// list shrank.
		if (index >= 0 && index < mData.getContractListSize()) {
			onGotContractInfo(mData.getContractListItem(index));
		}
	}

	protected void onSearchItemClick(int index) {
		if (index >= 0 && index < mData.getSearchListSize()) {
			onGotContractInfo(mData.getSearchListItem(index));
		}
	}

	private void onGotContractInfo(int con_id) {
		Intent intent = new Intent(mActivity, ContractInfoActivity.class);
		intent.putExtra("contract_id", con_id);
		// Request code 1; whatever the info screen returns comes back through onActivityResult
		// below.
		mActivity.startActivityForResult(intent, 1);
	}

	/** Matches the name, its spellings or the number; a blank text matches nothing. */
	protected void onSearchList(String text) {
		// A null text throws here. The search runs over mData's filtered list, not over every
		// stored contract.
		mSearchText = text.trim();
		mData.clearSearchList();
		if (!TextUtils.isEmpty(mSearchText)) {
			// Case-insensitive: key "ab" matches a name "Plan AB-2" because both sides are
			// lower-cased.
			String key = mSearchText.toLowerCase();
			for (int i = 0; i < mData.getContractListSize(); i++) {
				int con_id = mData.getContractListItem(i);
				ContractItem item = mApp.getCustomerData().getContractMap(con_id);
				if (contains(item.getCon_name(), key) || contains(item.getSprll1(), key) || contains(item.getSprll2(), key)
						|| contains(item.getCon_num(), key)) {
					mData.addSearchList(con_id);
				}
			}
		}
		// The empty-result tip shows only for a non-blank text with no hits; a blank text hides it
		// and leaves the search list empty.
		mActivity.onShowVisibility(!TextUtils.isEmpty(mSearchText) && mData.getSearchListSize() == 0 ? View.VISIBLE : View.GONE);
		mActivity.onNotifySearchDataSetChanged();
	}

	private boolean contains(String value, String key) {
		return value != null && value.toLowerCase().contains(key);
	}

	/** A deleted contract (10070) asks the server for the list again; other results re-read the store. */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 10070) {
			onHeadLoading();
		} else {
			onLoadData();
		}
	}

	/** Reads the listed contracts from the store and applies the filters. */
	private void onLoadData() {
		int team_id = mApp.getUserInfo().getTeamId();
		int user_id = mApp.getUserInfo().getUserId();
		ArrayList<Integer> idList = mApp.getSQLiteHelper().queryContractIdList(mApp, team_id, user_id);
		// counts[0] counts every contract passing the mine/staff filter; counts[k] counts
		// repay_status k - 1.
		int[] counts = new int[mContractArr.length];
		mData.clearContractList();
		for (int con_id : idList) {
			ContractItem item = mApp.getCustomerData().getContractMap(con_id);
			mApp.getSQLiteHelper().queryContractInfoItem(mApp, team_id, user_id, item);
			// With searchType -1 both checks are skipped, so every contract stays.
			if (searchType == 0 && item.getResponsible() != 1) {
				continue;
			}
			if (searchType == 1 && item.getUnder() != 1) {
				continue;
			}
			counts[0]++;
			// Example: with four entries, status 2 adds to counts[3]. Status 3 would index 4, so
			// it is counted only in counts[0].
			if (item.getRepay_status() >= 0 && item.getRepay_status() + 1 < counts.length) {
				counts[item.getRepay_status() + 1]++;
			}
			// The counts cover all statuses whatever screenType is, so each title entry keeps its
			// own number while only the chosen status is listed.
			if (screenType == 0 || item.getRepay_status() == screenType - 1) {
				mData.addContractList(con_id);
			}
		}
		String[] texts = new String[mContractArr.length];
		for (int i = 0; i < texts.length; i++) {
			// Each entry becomes its text followed by the count in parentheses, e.g. text T with 7
			// contracts gives "T(7)".
			texts[i] = mContractArr[i] + "(" + counts[i] + ")";
		}
		mActivity.onUpdateText(texts);
		mActivity.onNotifyDataSetChanged();
		mActivity.onShowNotips(mData.getContractListSize() == 0);
		// Runs after the list is rebuilt, since the search reads mData's contract list.
		if (mSearchText.length() > 0) {
			onSearchList(mSearchText);
		}
	}

	class ContractReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				// Any other type, or a missing one (default 0), is ignored.
				switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
				case 266:
				case 267:
					// Ends a pull refresh whichever of the two replies arrives.
					mActivity.onRefreshComplete();
					onLoadData();
					break;
				}
			}
		}
	}
}
