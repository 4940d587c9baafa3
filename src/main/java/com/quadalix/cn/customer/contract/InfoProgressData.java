/*
 * Caches follow-ups and replies by id. Each getter first checks its map, then asks the SQLite
 * helper, and caches whatever comes back. An id the store lacks gets a blank placeholder that is
 * cached like a real row, so later writes to the store show only after clearData empties both
 * maps.
 */
package com.quadalix.cn.customer.contract;

import com.quadalix.cn.report.ReportReplyItem;

import java.util.HashMap;

import org.talbenor.data.TeamApplication;

/**
 * The follow-ups of a contract and their replies by id, read from the store on first use.
 */
public class InfoProgressData {

	private TeamApplication mApp;
	private HashMap<Integer, InfoProgressItem> mProgressMap;
	private HashMap<Integer, ReportReplyItem> mReplyMap;

	public InfoProgressData(TeamApplication app) {
		this.mApp = app;
		this.mProgressMap = new HashMap<Integer, InfoProgressItem>();
		this.mReplyMap = new HashMap<Integer, ReportReplyItem>();
	}

	public InfoProgressItem getProgressMap(int pro_id) {
		InfoProgressItem item = mProgressMap.get(pro_id);
		if (item == null) {
			item = mApp.getSQLiteHelper().queryContractProgressItem(mApp, mApp.getUserInfo().getUserId(), mApp.getUserInfo().getTeamId(), pro_id);
			if (item == null) {
				item = new InfoProgressItem();
				// The placeholder keeps the requested id, so callers can still tell which
				// follow-up it is.
				item.setPro_id(pro_id);
			}
			mProgressMap.put(pro_id, item);
		}
		return item;
	}

	public ReportReplyItem getReplyMap(int reply_id) {
		ReportReplyItem item = mReplyMap.get(reply_id);
		if (item == null) {
			item = mApp.getSQLiteHelper().queryContractProgressReplyItem(mApp, mApp.getUserInfo().getUserId(), mApp.getUserInfo().getTeamId(), reply_id);
			if (item == null) {
				// Unlike a follow-up placeholder, the blank reply gets no id set.
				item = new ReportReplyItem();
			}
			mReplyMap.put(reply_id, item);
		}
		return item;
	}

	/**
	 * Call this after the stored follow-ups change, so the next lookups read the store again.
	 */
	protected void clearData() {
		mProgressMap.clear();
		mReplyMap.clear();
	}
}
