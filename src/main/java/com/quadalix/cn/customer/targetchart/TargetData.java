package com.quadalix.cn.customer.targetchart;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Objective against completion of a time range, one TargetItem per salesman, with the salesmen in
 * the order they arrived.
 */
public class TargetData {

	private long start_time;
	private long end_time;
	private boolean target;
	private HashMap<Integer, TargetItem> targetMap = new HashMap<Integer, TargetItem>();
	private ArrayList<Integer> userList = new ArrayList<Integer>();

	public TargetData() {
	}

	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	/**
	 * True once the last packet of the range has arrived.
	 */
	public void setTarget(boolean target) {
		this.target = target;
	}

	/**
	 * Returns the item of the salesman, creating it when absent.
	 */
	public TargetItem getTargetMap(int user_id) {
		TargetItem item = targetMap.get(user_id);
		if (item == null) {
			item = new TargetItem();
			targetMap.put(user_id, item);
		}
		return item;
	}

	/**
	 * Puts the salesman in the user list unless already there.
	 */
	public void addUserList(int user_id) {
		if (!userList.contains(user_id)) {
			userList.add(user_id);
		}
	}

	/**
	 * Clears the items and the user list.
	 */
	public void clearTargetMap() {
		targetMap.clear();
		userList.clear();
	}
}
