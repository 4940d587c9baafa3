/*
 * Holds one salesman's objective and completed amount as doubles, set field by field through
 * unchecked setters that keep the value as given.
 */
package com.quadalix.cn.customer.targetchart;

/**
 * Sales objective and completed money of one salesman.
 */
public class TargetItem {

	private int did;
	private String userName;
	private double target;
	private double complete;

	public TargetItem() {
	}

	public void setDid(int did) {
		this.did = did;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setTarget(double target) {
		this.target = target;
	}

	public void setComplete(double complete) {
		this.complete = complete;
	}
}
