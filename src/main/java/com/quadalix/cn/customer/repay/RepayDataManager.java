package com.quadalix.cn.customer.repay;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Repayment logs by id, with the ids in display order.
 */
public class RepayDataManager {

	private HashMap<Integer, RepayItemData> mRepayMap;
	private ArrayList<Integer> mRepayIdList;

	public RepayDataManager() {
		mRepayMap = new HashMap<Integer, RepayItemData>();
		mRepayIdList = new ArrayList<Integer>();
	}

	/** The log of this id; a new one is made and kept when there is none. */
	public RepayItemData getRepayItemData(int repay_id) {
		RepayItemData item = mRepayMap.get(repay_id);
		if (item == null) {
			item = new RepayItemData();
			item.setRepay_id(repay_id);
			mRepayMap.put(repay_id, item);
		}
		return item;
	}

	public void addRepayData(RepayItemData item) {
		mRepayMap.put(item.getRepay_id(), item);
		if (!mRepayIdList.contains(item.getRepay_id())) {
			mRepayIdList.add(item.getRepay_id());
		}
	}

	public void addRepayData(int index, RepayItemData item) {
		mRepayMap.put(item.getRepay_id(), item);
		mRepayIdList.remove((Integer) item.getRepay_id());
		mRepayIdList.add(index, item.getRepay_id());
	}

	public void clearData() {
		mRepayMap.clear();
		mRepayIdList.clear();
	}

	public ArrayList<Integer> getRepayIdList() {
		return mRepayIdList;
	}
}
