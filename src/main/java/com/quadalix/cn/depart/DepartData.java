package com.quadalix.cn.depart;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The team's departments and staff. The map getters create an entry for an unknown id, so they
 * never return null.
 */
public class DepartData {

	private HashMap<Integer, DepartItem> mDepartMap = new HashMap<Integer, DepartItem>();
	private HashMap<Integer, StaffItem> mStaffMap = new HashMap<Integer, StaffItem>();
	private ArrayList<Integer> mDepartStaffList = new ArrayList<Integer>();

	public DepartData() {
	}

	public DepartItem getDepartMap(int departId) {
		DepartItem item = mDepartMap.get(departId);
		if (item == null) {
			item = new DepartItem();
			item.setDepartId(departId);
			mDepartMap.put(departId, item);
		}
		return item;
	}

	public boolean containsDepartMap(int departId) {
		return mDepartMap.containsKey(departId);
	}

	public void clearDepartMap() {
		mDepartMap.clear();
	}

	public StaffItem getStaffMap(int userId) {
		StaffItem item = mStaffMap.get(userId);
		if (item == null) {
			item = new StaffItem();
			item.setUserId(userId);
			mStaffMap.put(userId, item);
		}
		return item;
	}

	/** Ids of all staff of the team, each once. */
	public void addDepartStaffList(int userId) {
		if (!mDepartStaffList.contains(userId)) {
			mDepartStaffList.add(userId);
		}
	}

	public int getDepartStaffSize() {
		return mDepartStaffList.size();
	}

	public int getDepartStaffItem(int index) {
		return mDepartStaffList.get(index);
	}

}
