/*
 * Funnel figures of one salesman: a money amount and a count for each of the four open steps and
 * for completed and failed businesses. It does no computation; SaleBusinessActivity adds these up
 * per step across salesmen for the header.
 */
package com.quadalix.cn.customer.business.funnel;

/**
 * Business money and numbers of one salesman per sales step.
 */
public class SaleFunnelItem {

	private int did;
	/**
	 * Money amounts; each pairs with the count of the same step below, for example first_step with
	 * first_num.
	 */
	private double first_step;
	private double second_step;
	private double third_step;
	private double fourth_step;
	/**
	 * Completed and failed are the last two of the six funnel rows, after the four open steps.
	 */
	private double complete;
	private double failed;
	/**
	 * Business counts per step; summed as ints in onShowFunnel.
	 */
	private int first_num;
	private int second_num;
	private int third_num;
	private int fourth_num;
	private int complete_num;
	private int failed_num;

	public SaleFunnelItem() {
	}

	public void setDid(int did) {
		this.did = did;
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

	public void setComplete(double complete) {
		this.complete = complete;
	}

	public void setFailed(double failed) {
		this.failed = failed;
	}

	public void setFirst_num(int first_num) {
		this.first_num = first_num;
	}

	public void setSecond_num(int second_num) {
		this.second_num = second_num;
	}

	public void setThird_num(int third_num) {
		this.third_num = third_num;
	}

	public void setFourth_num(int fourth_num) {
		this.fourth_num = fourth_num;
	}

	public void setComplete_num(int complete_num) {
		this.complete_num = complete_num;
	}

	public void setFailed_num(int failed_num) {
		this.failed_num = failed_num;
	}

	public double getFirst_step() {
		return first_step;
	}

	public double getSecond_step() {
		return second_step;
	}

	public double getThird_step() {
		return third_step;
	}

	public double getFourth_step() {
		return fourth_step;
	}

	public double getComplete() {
		return complete;
	}

	public double getFailed() {
		return failed;
	}

	public int getFirst_num() {
		return first_num;
	}

	public int getSecond_num() {
		return second_num;
	}

	public int getThird_num() {
		return third_num;
	}

	public int getFourth_num() {
		return fourth_num;
	}

	public int getComplete_num() {
		return complete_num;
	}

	public int getFailed_num() {
		return failed_num;
	}
}
