package com.quadalix.cn.customer.dashboard.trend;

import java.util.HashMap;

/**
 * Performance trend of a time range, one PerInfo per salesman.
 */
public class PerData {

	private long start_time;
	private long end_time;
	private boolean performance;
	private HashMap<Integer, PerInfo> trendItems = new HashMap<Integer, PerInfo>();

	public PerData() {
	}

	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	/**
	 * True once the last packet of the range has arrived.
	 */
	public void setPerformance(boolean performance) {
		this.performance = performance;
	}

	/**
	 * Returns the trend of the salesman, creating it when absent.
	 */
	public PerInfo getTrendItems(int user_id) {
		PerInfo info = trendItems.get(user_id);
		if (info == null) {
			info = new PerInfo();
			trendItems.put(user_id, info);
		}
		return info;
	}

	public void clearTrendItems() {
		trendItems.clear();
	}
}
