/*
 * A plain data holder for one payment entry: the contract it belongs to, who created and who
 * checked it, its status, time, amount, note and pay type, a read flag, and the invoice details.
 * Every field has a matching getter and setter that store or return the value as given, with no
 * checks and nothing derived. Numbers start at 0 and strings at null until a setter runs.
 */
package com.quadalix.cn.customer.repay;

/**
 * One payment log ("回款") as the payment list shows it.
 */
public class RepayItemData {

	/**
	 * Id of this payment entry; nothing in the class checks that it is positive or unique.
	 */
	private int repay_id;
	private int con_id;
	private String con_name;
	/**
	 * The spelling and initial are stored apart from con_name and are not worked out from it here,
	 * so whoever sets con_name must also set these two to keep them matching.
	 */
	private String con_name_spelling;
	private String con_name_initial;
	private int creator_id;
	private String creator_name;
	private int checker_id;
	private String checker_name;
	/**
	 * A plain int code with no allowed range enforced in this class.
	 */
	private int repay_status;
	private int repay_time;
	/**
	 * A double, so sums of many amounts can pick up binary rounding error.
	 */
	private double repay_money;
	private String repay_note;
	private int pay_type;
	private int is_read;
	/**
	 * An int flag that no code here ties to the invoice fields below: those keep whatever was last
	 * set, whatever this flag holds.
	 */
	private int is_invoice;
	private String invoice_title;
	private double invoice_money;
	private String invoice_num;

	public RepayItemData() {}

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

	public String getCon_name() {
		return con_name;
	}

	public void setCon_name(String con_name) {
		this.con_name = con_name;
	}

	public String getCon_name_spelling() {
		return con_name_spelling;
	}

	public void setCon_name_spelling(String con_name_spelling) {
		this.con_name_spelling = con_name_spelling;
	}

	public String getCon_name_initial() {
		return con_name_initial;
	}

	public void setCon_name_initial(String con_name_initial) {
		this.con_name_initial = con_name_initial;
	}

	public int getCreator_id() {
		return creator_id;
	}

	public void setCreator_id(int creator_id) {
		this.creator_id = creator_id;
	}

	public String getCreator_name() {
		return creator_name;
	}

	public void setCreator_name(String creator_name) {
		this.creator_name = creator_name;
	}

	public int getChecker_id() {
		return checker_id;
	}

	public void setChecker_id(int checker_id) {
		this.checker_id = checker_id;
	}

	public String getChecker_name() {
		return checker_name;
	}

	public void setChecker_name(String checker_name) {
		this.checker_name = checker_name;
	}

	public int getRepay_status() {
		return repay_status;
	}

	public void setRepay_status(int repay_status) {
		this.repay_status = repay_status;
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

	public String getRepay_note() {
		return repay_note;
	}

	public void setRepay_note(String repay_note) {
		this.repay_note = repay_note;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	public int getIs_invoice() {
		return is_invoice;
	}

	public void setIs_invoice(int is_invoice) {
		this.is_invoice = is_invoice;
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

	public String getInvoice_num() {
		return invoice_num;
	}

	public void setInvoice_num(String invoice_num) {
		this.invoice_num = invoice_num;
	}

}
