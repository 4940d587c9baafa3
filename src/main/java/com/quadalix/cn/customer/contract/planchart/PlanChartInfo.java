package com.quadalix.cn.customer.contract.planchart;

import java.util.TreeMap;

/**
 * Repayments of one salesman, one PlanChartItem per time point.
 */
public class PlanChartInfo {

	private int did;
	private TreeMap<Long, PlanChartItem> planChartMap = new TreeMap<Long, PlanChartItem>();

	public PlanChartInfo() {
	}

	public void setDid(int did) {
		this.did = did;
	}

	/**
	 * Returns the item of the time point, creating it when absent.
	 */
	public PlanChartItem getPlanChartMap(long time) {
		PlanChartItem item = planChartMap.get(time);
		if (item == null) {
			item = new PlanChartItem();
			planChartMap.put(time, item);
		}
		return item;
	}
}
