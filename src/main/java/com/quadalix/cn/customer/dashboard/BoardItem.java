/*
 * Plain holder of one salesman's month figures, filled by setters and read through the few getters
 * the dashboard uses.
 */
package com.quadalix.cn.customer.dashboard;

/**
 * Month figures of one salesman on the dashboard.
 */
public class BoardItem {

	/**
	 * BoardData keys its map on this id, so two items with the same id keep only the later one.
	 */
	private int user_id;
	private int did;
	private double objective;
	private double first_step;
	private double second_step;
	private double third_step;
	private double fourth_step;
	/**
	 * The dashboard floors this per item before adding it to the total, while the row shows it
	 * with two decimals.
	 */
	private double complete;
	private double repay;
	private int added_busi;

	public BoardItem() {
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public void setObjective(double objective) {
		this.objective = objective;
	}

	public void setFirst_step(double first_step) {
		this.first_step = first_step;
	}

	public void setSecond_step(double second_step) {
		this.second_step = second_step;
	}

	public void setThird_step(double third_step) {
		this.third_step = third_step;
	}

	public void setFourth_step(double fourth_step) {
		this.fourth_step = fourth_step;
	}

	public double getComplete() {
		return complete;
	}

	public void setComplete(double complete) {
		this.complete = complete;
	}

	public void setRepay(double repay) {
		this.repay = repay;
	}

	public void setAdded_busi(int added_busi) {
		this.added_busi = added_busi;
	}

	public double getObjective() {
		return objective;
	}

	public double getRepay() {
		return repay;
	}

	public int getAdded_busi() {
		return added_busi;
	}
}
