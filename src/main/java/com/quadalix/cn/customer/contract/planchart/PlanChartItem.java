package com.quadalix.cn.customer.contract.planchart;

/**
 * Repaid money of one salesman at one time point.
 */
public class PlanChartItem {

	private double repay_money;

	public PlanChartItem() {
	}

	public void setRepay_money(double repay_money) {
		this.repay_money = repay_money;
	}
}
