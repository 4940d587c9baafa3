/*
 * Loads one pool customer's follow-ups into a CustomerProgressDataManager that the activity's
 * adapter reads, and asks for the details that are missing. initData shows what SQLite holds, then
 * requests the id list. When that reply arrives, the activity calls onRevGetProgressIDList, which
 * reloads and sends a single detail request covering every follow-up that is still empty and was
 * never fetched.
 */
package com.quadalix.cn.customer.pool.ctminfo;

import android.text.TextUtils;

import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.customer.infodata.CustomerProgressDataManager;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The read-only follow-up feed of a pool customer: stored follow-ups first, then the server's id
 * list (208) and the details not fetched yet (209).
 */
class InfoProgressLogic {

	private PoolCtmInfoActivity mActivity;
	private TeamApplication mApp;
	private CustomerProgressJsonManager mJsonManager;
	private CustomerProgressDataManager mPManager;
	private int ctm_id;

	protected InfoProgressLogic(PoolCtmInfoActivity activity, int ctm_id) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mJsonManager = new CustomerProgressJsonManager(mApp);
		this.mPManager = new CustomerProgressDataManager();
		this.ctm_id = ctm_id;
	}

	protected CustomerProgressDataManager getDataManager() {
		return mPManager;
	}

	protected void initData() {
		onLoad();
		mJsonManager.getJsonGetProgressIDList(ctm_id, 0);
	}

	/** Reads all stored follow-ups; those never fetched are asked for. */
	protected void onLoad() {
		// Cleared first so each reload holds only what the query returns.
		mPManager.clearProList();
		mApp.getSQLiteHelper().queryCustomerProgress(mActivity, mApp.getUserInfo().getUserId(), mApp.getUserInfo().getTeamId(),
				ctm_id, 0, mPManager, 0, 100);
		mPManager.initShowProIdList();
		// The activity redraws its adapter, which reads this same data manager.
		mActivity.onNotifyDataSetChanged();
	}

	protected void onRevGetProgressIDList() {
		onLoad();
		ArrayList<Integer> proIds = new ArrayList<Integer>();
		for (int i = 0; i < mPManager.getSrcRroIdListSize(); i++) {
			int proId = mPManager.getSrcProId(i);
			CustomerProgressData data = mPManager.getCustomerProgressData(proId);
			// Both tests must pass: a follow-up already fetched (flag not 0) is not asked for
			// again even if its content is empty.
			if (TextUtils.isEmpty(data.getProContent()) && data.getIsGetDetail() == 0) {
				proIds.add(proId);
			}
		}
		// Nothing is sent when no follow-up is missing its details.
		if (proIds.size() > 0) {
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetProgressInfoByIDList(proIds));
		}
	}
}
