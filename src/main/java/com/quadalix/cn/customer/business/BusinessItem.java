/*
 * Holds one business of a customer as plain fields that are set and read through accessors, plus
 * two id lists for its contacters and contracts. The two adders skip an id already present, so
 * each list keeps the order of first insertion with no repeats. getContacterList returns the list
 * object itself, while the contract list is reached only by size and index.
 */
package com.quadalix.cn.customer.business;

import java.util.ArrayList;

/**
 * A sales opportunity (business) of a customer, with its contacter and contract ids.
 */
public class BusinessItem {

	private int business_id;
	private String business_name;
	private String business_note;
	/**
	 * The owning customer; InfoProgressLogic and the business screens read it to find the customer
	 * when an intent carries only the business id.
	 */
	private int customer_id;
	private String sprll1;
	private String sprll2;
	private int leader;
	private String leader_name;
	private int depid;
	/**
	 * Shown through the crm_money format string in SaleBusinessActivity, so it stays text and is
	 * not summed.
	 */
	private String presell;
	/**
	 * Step number starting at 1: SellStepSelectedActivity stores list position + 1 here, and a
	 * value of 0 or less checks no step.
	 */
	private int sell_step;
	/**
	 * A long, unlike the int create and update times; these accessors do no conversion between
	 * them.
	 */
	private long deal_date;
	private int create_time;
	private int update_time;
	private int update;
	private int mark_flag;
	private int unread;
	private int responsible;
	private int responsible_type;
	private int under;
	private int under_type;
	private double total_repay_money;
	private double checked_repay_money;
	/**
	 * Created with the object, so neither list is ever null; int ids are boxed into Integer on the
	 * way in.
	 */
	private ArrayList<Integer> contacterList = new ArrayList<Integer>();
	private ArrayList<Integer> contractList = new ArrayList<Integer>();

	public BusinessItem() {}

	public int getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(int business_id) {
		this.business_id = business_id;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public String getBusiness_note() {
		return business_note;
	}

	public void setBusiness_note(String business_note) {
		this.business_note = business_note;
	}

	public int getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}

	public String getSprll1() {
		return sprll1;
	}

	public void setSprll1(String sprll1) {
		this.sprll1 = sprll1;
	}

	public String getSprll2() {
		return sprll2;
	}

	public void setSprll2(String sprll2) {
		this.sprll2 = sprll2;
	}

	public int getLeader() {
		return leader;
	}

	public void setLeader(int leader) {
		this.leader = leader;
	}

	public String getLeader_name() {
		return leader_name;
	}

	public void setLeader_name(String leader_name) {
		this.leader_name = leader_name;
	}

	public int getDepid() {
		return depid;
	}

	public void setDepid(int depid) {
		this.depid = depid;
	}

	public String getPresell() {
		return presell;
	}

	public void setPresell(String presell) {
		this.presell = presell;
	}

	public int getSell_step() {
		return sell_step;
	}

	public void setSell_step(int sell_step) {
		this.sell_step = sell_step;
	}

	public long getDeal_date() {
		return deal_date;
	}

	public void setDeal_date(long deal_date) {
		this.deal_date = deal_date;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public int getMark_flag() {
		return mark_flag;
	}

	public void setMark_flag(int mark_flag) {
		this.mark_flag = mark_flag;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public int getResponsible() {
		return responsible;
	}

	public void setResponsible(int responsible) {
		this.responsible = responsible;
	}

	public int getResponsible_type() {
		return responsible_type;
	}

	public void setResponsible_type(int responsible_type) {
		this.responsible_type = responsible_type;
	}

	public int getUnder() {
		return under;
	}

	public void setUnder(int under) {
		this.under = under;
	}

	public int getUnder_type() {
		return under_type;
	}

	public void setUnder_type(int under_type) {
		this.under_type = under_type;
	}

	public double getTotal_repay_money() {
		return total_repay_money;
	}

	public void setTotal_repay_money(double total_repay_money) {
		this.total_repay_money = total_repay_money;
	}

	public double getChecked_repay_money() {
		return checked_repay_money;
	}

	public void setChecked_repay_money(double checked_repay_money) {
		this.checked_repay_money = checked_repay_money;
	}

	/**
	 * Returns the live list, not a copy, so anything added through it bypasses the duplicate check
	 * in addContacterList.
	 */
	public ArrayList<Integer> getContacterList() {
		return contacterList;
	}

	public int getContacterListSize() {
		return contacterList.size();
	}

	/**
	 * Unboxes the stored Integer; an index outside 0..size-1 throws IndexOutOfBoundsException from
	 * ArrayList.
	 */
	public int getContacterListItem(int index) {
		return contacterList.get(index);
	}

	/** Adds the id once; an id already in the list stays where it is. */
	public void addContacterList(int id) {
		// contains boxes the id and compares by equals in a linear scan, so adding 5, 7 and then 5
		// leaves [5, 7].
		if (!contacterList.contains(id)) {
			contacterList.add(id);
		}
	}

	/**
	 * Empties only the contacter ids; the contract list is left as it is.
	 */
	public void clearContacterList() {
		contacterList.clear();
	}

	public int getContractListSize() {
		return contractList.size();
	}

	/**
	 * Same bounds rule as getContacterListItem: valid indexes are 0..getContractListSize()-1.
	 */
	public int getContractListItem(int index) {
		return contractList.get(index);
	}

	/** Adds the id once; an id already in the list stays where it is. */
	public void addContractList(int id) {
		if (!contractList.contains(id)) {
			contractList.add(id);
		}
	}

}
