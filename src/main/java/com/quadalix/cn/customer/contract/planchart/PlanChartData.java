package com.quadalix.cn.customer.contract.planchart;

import java.util.HashMap;

/**
 * Repayment chart of a time range grouped by a date type, one PlanChartInfo per salesman.
 */
public class PlanChartData {

	private long start_time;
	private long end_time;
	private int dateType;
	private boolean plan;
	private HashMap<Integer, PlanChartInfo> infoMap = new HashMap<Integer, PlanChartInfo>();

	public PlanChartData() {
	}

	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public int getDateType() {
		return dateType;
	}

	/**
	 * True once the last packet of the range has arrived.
	 */
	public void setPlan(boolean plan) {
		this.plan = plan;
	}

	/**
	 * Returns the repayments of the salesman, creating them when absent.
	 */
	public PlanChartInfo getInfoMap(int user_id) {
		PlanChartInfo info = infoMap.get(user_id);
		if (info == null) {
			info = new PlanChartInfo();
			infoMap.put(user_id, info);
		}
		return info;
	}

	public void clearInfoMap() {
		infoMap.clear();
	}
}
