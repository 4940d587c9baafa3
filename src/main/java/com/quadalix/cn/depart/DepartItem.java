/*
 * Holds one department node: its id, parent id and name, plus the ids of its child departments and
 * staff. DepartLogic reads these to build rows and follows the parent id to build the breadcrumb.
 */
package com.quadalix.cn.depart;

import java.util.ArrayList;

public class DepartItem {

	/**
	 * getDepartList and getStaffList hand out these lists themselves, so changes made by callers
	 * affect this item.
	 */
	private ArrayList<Integer> mDepartList = new ArrayList<Integer>();
	private ArrayList<Integer> mStaffList = new ArrayList<Integer>();
	private int DepartId = 0, DepartUpId = 0, StaffId = 0;
	private String DepartName = "";
	private boolean isFinished = false;

	public ArrayList<Integer> getDepartList() {
		return mDepartList;
	}

	public int getDepartListItem(int index) {
		return mDepartList.get(index);
	}

	public void removeDepartList(int departId) {
		// The Integer cast makes remove delete by value, not by index; removeStaffList relies on
		// the same cast.
		mDepartList.remove((Integer) departId);
	}

	public int getDepartListSize() {
		return mDepartList.size();
	}

	public void addDepartList(int departId) {
		this.mDepartList.add(departId);
	}

	public void clearDepartList(){
		mDepartList.clear();
	}




	public ArrayList<Integer> getStaffList() {
		return mStaffList;
	}


	public void addStaffList(int staffId){
		// Staff ids are kept unique and a repeated id is ignored, whereas addDepartList accepts
		// duplicates.
		if (!mStaffList.contains(staffId)) {
			mStaffList.add(staffId);
		}
	}

	/**
	 * Inserts at the given index unless the id is already present; the index must lie between 0
	 * and the list size.
	 */
	public void addStaffList(int index, int staffId){
		if (!mStaffList.contains(staffId)) {
			mStaffList.add(index, staffId);
		}
	}

	public void removeStaffList(int staffId){
		mStaffList.remove((Integer)staffId);
	}

	public int getStaffListSize(){
		return mStaffList.size();
	}

	public void clearStaffList(){
		mStaffList.clear();
	}

	public int getStaffListItem(int index){
		return mStaffList.get(index);
	}

	public int getDepartId() {
		return DepartId;
	}

	public void setDepartId(int departId) {
		DepartId = departId;
	}

	public String getDepartName() {
		return DepartName;
	}

	public void setDepartName(String departName) {
		DepartName = departName;
	}

	public boolean isFinished() {
		return isFinished;
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	public int getDepartUpId() {
		return DepartUpId;
	}

	public void setDepartUpId(int departUpId) {
		DepartUpId = departUpId;
	}


	public int getStaffId() {
		return StaffId;
	}


	public void setStaffId(int staffId) {
		StaffId = staffId;
	}

}
