/*
 * Holds one time range of sales objectives and step totals, plus a map from salesman id to that
 * salesman's SaleTargetItem. Callers fill the totals through the setters and reach each item
 * through the id lookup, which creates the item on first use. The map can be emptied before a new
 * load, and both getters hand out the live map, so changes show up in this object at once.
 */
package com.quadalix.cn.customer.targetchart;

import java.util.HashMap;

/**
 * Sales objectives and step totals of a time range, one SaleTargetItem per salesman.
 */
public class SaleTargetData {

	private long start_time;
	private long end_time;
	private int onRevType;
	private double objective_value;
	private double first_step_value;
	private double second_step_value;
	private double third_step_value;
	private double fourth_step_value;
	private double complete_value;
	private double repay_value;
	/**
	 * Keyed by user id; filled only by the lookup-or-create getter below.
	 */
	private HashMap<Integer, SaleTargetItem> targetMap = new HashMap<Integer, SaleTargetItem>();

	public SaleTargetData() {
	}

	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	/**
	 * 0 lets a first packet clear the map.
	 */
	public int getOnRevType() {
		return onRevType;
	}

	public void setObjective_value(double objective_value) {
		this.objective_value = objective_value;
	}

	public void setFirst_step_value(double first_step_value) {
		this.first_step_value = first_step_value;
	}

	public void setSecond_step_value(double second_step_value) {
		this.second_step_value = second_step_value;
	}

	public void setThird_step_value(double third_step_value) {
		this.third_step_value = third_step_value;
	}

	public void setFourth_step_value(double fourth_step_value) {
		this.fourth_step_value = fourth_step_value;
	}

	public void setComplete_value(double complete_value) {
		this.complete_value = complete_value;
	}

	public void setRepay_value(double repay_value) {
		this.repay_value = repay_value;
	}

	/**
	 * Returns the item of the salesman, creating it when absent.
	 */
	public SaleTargetItem getTargetMap(int user_id) {
		// Example: the first call with id 7 stores a new empty item and returns it, and later
		// calls with 7 return that same object until the map is cleared.
		SaleTargetItem item = targetMap.get(user_id);
		if (item == null) {
			item = new SaleTargetItem();
			targetMap.put(user_id, item);
		}
		return item;
	}

	public void clearTargetMap() {
		targetMap.clear();
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	/**
	 * Returns the map itself, not a copy, so a caller that edits it changes this object.
	 */
	public HashMap<Integer, SaleTargetItem> getTargetMap() {
		return targetMap;
	}
}
