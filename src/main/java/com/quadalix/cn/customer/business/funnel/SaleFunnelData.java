package com.quadalix.cn.customer.business.funnel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sales funnel of a time range, one SaleFunnelItem per salesman, with the salesmen in the order
 * they arrived.
 */
public class SaleFunnelData {

	private long start_time;
	private long end_time;
	private boolean sale;
	private HashMap<Integer, SaleFunnelItem> saleMap = new HashMap<Integer, SaleFunnelItem>();
	private ArrayList<Integer> userList = new ArrayList<Integer>();

	public SaleFunnelData() {
	}

	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public ArrayList<Integer> getUserList() {
		return userList;
	}

	/**
	 * True once the last packet of the range has arrived.
	 */
	public void setSale(boolean sale) {
		this.sale = sale;
	}

	/**
	 * Returns the item of the salesman, creating it when absent.
	 */
	public SaleFunnelItem getSaleMap(int user_id) {
		SaleFunnelItem item = saleMap.get(user_id);
		if (item == null) {
			item = new SaleFunnelItem();
			saleMap.put(user_id, item);
		}
		return item;
	}

	public void addUserList(int user_id) {
		if (!userList.contains(user_id)) {
			userList.add(user_id);
		}
	}

	/**
	 * Clears the items and the user list.
	 */
	public void clearSaleList() {
		saleMap.clear();
		userList.clear();
	}
}
