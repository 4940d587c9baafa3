package com.quadalix.cn.customer.dashboard.trend;

/**
 * Completed and repaid money of one salesman at one time point.
 */
public class PerItem {

	private double complete;
	private double repay;

	public PerItem() {
	}

	public void setComplete(double complete) {
		this.complete = complete;
	}

	public void setRepay(double repay) {
		this.repay = repay;
	}
}
