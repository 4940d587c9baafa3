/*
 * Plain fields for one repayment log. CreateRepayActivity fills contract, plan, time, money, note
 * and finance user for a new log; InfoRepayRecordAdapter shows money, time, user name and status;
 * InfoRepayRecordLogic sums status 1 and finds logs by repay_id.
 */
package com.quadalix.cn.customer.contract.repayplan;

/**
 * One repayment log entry of a contract.
 */
public class RepayItem {

	private int repay_id;
	private int con_id;
	/**
	 * 0 when the log is tied to no plan, which is what CreateRepayActivity sends if no plan_id
	 * reached it.
	 */
	private int plan_id;
	/**
	 * Seconds since the epoch, shown after multiplying by 1000.
	 */
	private int repay_time;
	private double repay_money;
	/**
	 * Index into the check status labels; 1 counts toward the confirmed total, and
	 * updateRepayLogStatus overwrites it.
	 */
	private int repay_status;
	private String repay_userName;
	private int pay_type;
	private String repay_note;
	/**
	 * The checker chosen in CreateRepayActivity.
	 */
	private int finance_userId;
	private int is_open_invoice;
	private String invoice_title;
	private double invoice_money;
	private String invoice_identify_number;

	public RepayItem() {}

	public int getRepay_id() {
		return repay_id;
	}

	public void setRepay_id(int repay_id) {
		this.repay_id = repay_id;
	}

	public int getCon_id() {
		return con_id;
	}

	public void setCon_id(int con_id) {
		this.con_id = con_id;
	}

	public int getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(int plan_id) {
		this.plan_id = plan_id;
	}

	public int getRepay_time() {
		return repay_time;
	}

	public void setRepay_time(int repay_time) {
		this.repay_time = repay_time;
	}

	public double getRepay_money() {
		return repay_money;
	}

	public void setRepay_money(double repay_money) {
		this.repay_money = repay_money;
	}

	public int getRepay_status() {
		return repay_status;
	}

	public void setRepay_status(int repay_status) {
		this.repay_status = repay_status;
	}

	public String getRepay_userName() {
		return repay_userName;
	}

	public void setRepay_userName(String repay_userName) {
		this.repay_userName = repay_userName;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public String getRepay_note() {
		return repay_note;
	}

	public void setRepay_note(String repay_note) {
		this.repay_note = repay_note;
	}

	public int getFinance_userId() {
		return finance_userId;
	}

	public void setFinance_userId(int finance_userId) {
		this.finance_userId = finance_userId;
	}

	public int getIs_open_invoice() {
		return is_open_invoice;
	}

	public String getInvoice_title() {
		return invoice_title;
	}

	public void setInvoice_title(String invoice_title) {
		this.invoice_title = invoice_title;
	}

	public double getInvoice_money() {
		return invoice_money;
	}

	public void setInvoice_money(double invoice_money) {
		this.invoice_money = invoice_money;
	}

	public String getInvoice_identify_number() {
		return invoice_identify_number;
	}

}
