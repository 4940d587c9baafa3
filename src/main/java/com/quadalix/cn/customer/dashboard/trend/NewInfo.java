package com.quadalix.cn.customer.dashboard.trend;

import java.util.TreeMap;

/**
 * Added-customer trend of one salesman, one NewItem per time point.
 */
public class NewInfo {

	private int did;
	private TreeMap<Long, NewItem> newItems = new TreeMap<Long, NewItem>();

	public NewInfo() {
	}

	public void setDid(int did) {
		this.did = did;
	}

	/**
	 * Returns the item of the time point, creating it when absent.
	 */
	public NewItem getNewItems(long time) {
		NewItem item = newItems.get(time);
		if (item == null) {
			item = new NewItem();
			newItems.put(time, item);
		}
		return item;
	}
}
