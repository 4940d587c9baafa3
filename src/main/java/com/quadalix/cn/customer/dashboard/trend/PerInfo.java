package com.quadalix.cn.customer.dashboard.trend;

import java.util.TreeMap;

/**
 * Performance trend of one salesman, one PerItem per time point.
 */
public class PerInfo {

	private int did;
	private TreeMap<Long, PerItem> perItems = new TreeMap<Long, PerItem>();

	public PerInfo() {
	}

	public void setDid(int did) {
		this.did = did;
	}

	/**
	 * Returns the item of the time point, creating it when absent.
	 */
	public PerItem getPerItems(long time) {
		PerItem item = perItems.get(time);
		if (item == null) {
			item = new PerItem();
			perItems.put(time, item);
		}
		return item;
	}
}
