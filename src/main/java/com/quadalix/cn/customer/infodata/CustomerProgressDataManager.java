package com.quadalix.cn.customer.infodata;

import java.util.ArrayList;
import java.util.HashMap;

import com.quadalix.cn.report.ReportReplyItem;

/**
 * Follow-ups of one customer or business as read from the database: the ids in load order (src),
 * the ids the list shows (a copy taken by initShowProIdList), the follow-ups by id, and each
 * follow-up's reply ids with the replies by id.
 */
public class CustomerProgressDataManager {

	private ArrayList<Integer> mSrcProIdList = new ArrayList<Integer>();
	private ArrayList<Integer> mShowProIdList = new ArrayList<Integer>();
	private HashMap<Integer, CustomerProgressData> mProMap = new HashMap<Integer, CustomerProgressData>();
	private HashMap<Integer, ArrayList<Integer>> mReplyListMap = new HashMap<Integer, ArrayList<Integer>>();
	private HashMap<Integer, ReportReplyItem> mReplyMap = new HashMap<Integer, ReportReplyItem>();

	public CustomerProgressDataManager() {}

	public int getSrcRroIdListSize() {
		return mSrcProIdList.size();
	}

	public int getSrcProId(int index) {
		return mSrcProIdList.get(index);
	}

	/** Appends the id once, in load order. */
	public void addSrcProId(int proId) {
		if (!mSrcProIdList.contains(proId)) {
			mSrcProIdList.add(proId);
		}
	}

	public void clearProList() {
		mSrcProIdList.clear();
	}

	/** The shown list becomes a copy of the loaded ids. */
	public void initShowProIdList() {
		mShowProIdList.clear();
		mShowProIdList.addAll(mSrcProIdList);
	}

	public int getShowRroIdListSize() {
		return mShowProIdList.size();
	}

	public int getShowProId(int index) {
		return mShowProIdList.get(index);
	}

	/** Never null: an id not loaded gets a new empty follow-up. */
	public CustomerProgressData getCustomerProgressData(int proId) {
		CustomerProgressData data = mProMap.get(proId);
		if (data == null) {
			data = new CustomerProgressData();
			data.setProId(proId);
			mProMap.put(proId, data);
		}
		return data;
	}

	/** Never null; the reply ids of the follow-up in time order. */
	public ArrayList<Integer> getReplyList(int proId) {
		ArrayList<Integer> list = mReplyListMap.get(proId);
		if (list == null) {
			list = new ArrayList<Integer>();
			mReplyListMap.put(proId, list);
		}
		return list;
	}

	public ReportReplyItem getReplyItem(int replyId) {
		return mReplyMap.get(replyId);
	}

	/** Puts the reply in the map and appends its id to the follow-up's reply list once. */
	public void addReplyItem(int proId, int replyId, ReportReplyItem item) {
		mReplyMap.put(replyId, item);
		ArrayList<Integer> list = getReplyList(proId);
		if (!list.contains(replyId)) {
			list.add(replyId);
		}
	}
}
