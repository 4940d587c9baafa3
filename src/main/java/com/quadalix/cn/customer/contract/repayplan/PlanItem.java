/*
 * Plain fields for one planned repayment. CreateRepayActivity fills contract, time, money and
 * note; InfoRepayPlanAdapter shows time, money and is_repay; InfoRepayRecordLogic reads is_repay
 * and plan_id.
 */
package com.quadalix.cn.customer.contract.repayplan;

/**
 * One planned repayment of a contract.
 */
public class PlanItem {

	private int plan_id;
	private int con_id;
	private int plan_times;
	/**
	 * Seconds since the epoch; the adapter multiplies by 1000 to format the date.
	 */
	private int plan_time;
	private double plan_money;
	/**
	 * 1 shows as repaid; the first plan with 0 is tied to a new repayment.
	 */
	private int is_repay;
	private String note;

	public PlanItem() {}

	public int getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(int plan_id) {
		this.plan_id = plan_id;
	}

	public int getCon_id() {
		return con_id;
	}

	public void setCon_id(int con_id) {
		this.con_id = con_id;
	}

	public int getPlan_times() {
		return plan_times;
	}

	public void setPlan_times(int plan_times) {
		this.plan_times = plan_times;
	}

	public int getPlan_time() {
		return plan_time;
	}

	public void setPlan_time(int plan_time) {
		this.plan_time = plan_time;
	}

	public double getPlan_money() {
		return plan_money;
	}

	public void setPlan_money(double plan_money) {
		this.plan_money = plan_money;
	}

	public int getIs_repay() {
		return is_repay;
	}

	public void setIs_repay(int is_repay) {
		this.is_repay = is_repay;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
