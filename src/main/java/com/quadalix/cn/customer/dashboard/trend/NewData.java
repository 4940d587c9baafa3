package com.quadalix.cn.customer.dashboard.trend;

import java.util.HashMap;

/**
 * Added-customer trend of a time range, one NewInfo per salesman.
 */
public class NewData {

	private long start_time;
	private long end_time;
	private boolean performance;
	private HashMap<Integer, NewInfo> newInfos = new HashMap<Integer, NewInfo>();

	public NewData() {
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
	public NewInfo getNewInfos(int user_id) {
		NewInfo info = newInfos.get(user_id);
		if (info == null) {
			info = new NewInfo();
			newInfos.put(user_id, info);
		}
		return info;
	}

	public void clearNewInfos() {
		newInfos.clear();
	}
}
