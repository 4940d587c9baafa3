/*
 * Holds the working state of an organisation tree screen in four lists: the rows shown, the
 * department path above them, the selected staff ids, and the ids that may not be picked. The
 * methods only add, insert, read, count, remove or clear entries. The list getters return the live
 * lists, so callers share and change this state directly.
 */
package com.quadalix.cn.depart;

import java.util.ArrayList;

/**
 * The state of an organisation tree screen: the rows shown, the department path above them, the
 * selected staff ids and the ids that may not be picked.
 */
public class TreeData {

	/**
	 * The rows currently shown; cleared and refilled whenever the screen moves to another
	 * department.
	 */
	private ArrayList<TreeItem> mTreeIdList = new ArrayList<TreeItem>();
	private ArrayList<Integer> mUpList = new ArrayList<Integer>();
	private ArrayList<Integer> mSelectList = new ArrayList<Integer>();
	private ArrayList<Integer> mOptionalList = new ArrayList<Integer>();

	public TreeData() {
	}

	public void clearTreeIdList() {
		mTreeIdList.clear();
	}

	public void addTreeIdList(TreeItem item) {
		mTreeIdList.add(item);
	}

	/**
	 * Inserts at index and shifts later rows down by one.
	 */
	public void addTreeIdList(int index, TreeItem item) {
		mTreeIdList.add(index, item);
	}

	public int getTreeIdListSize() {
		return mTreeIdList.size();
	}

	public TreeItem getTreeIdListItem(int index) {
		return mTreeIdList.get(index);
	}

	public void clearUpList() {
		mUpList.clear();
	}

	public void addUpList(int departId) {
		mUpList.add(departId);
	}

	public void addUpList(int index, int departId) {
		mUpList.add(index, departId);
	}

	public int getUpListSize() {
		return mUpList.size();
	}

	public int getUpListItem(int index) {
		return mUpList.get(index);
	}

	public ArrayList<Integer> getUpList() {
		return mUpList;
	}

	public void addAllSelectList(ArrayList<Integer> list) {
		mSelectList.addAll(list);
	}

	public boolean containsSelectList(int userId) {
		return mSelectList.contains(userId);
	}

	public void addSelectList(int userId) {
		// Adds without checking for duplicates, so a caller that must keep ids unique checks
		// containsSelectList first.
		mSelectList.add(userId);
	}

	/** Removes by value. */
	public void removeSelectList(int userId) {
		// The cast picks remove(Object); without it, id 5 would be taken as an index and drop
		// whatever sits sixth. Only the first match goes.
		mSelectList.remove((Integer) userId);
	}

	public int getSelectListSize() {
		return mSelectList.size();
	}

	public int getSelectListItem(int index) {
		return mSelectList.get(index);
	}

	public ArrayList<Integer> getSelectList() {
		return mSelectList;
	}

	public boolean containsOptionalList(int userId) {
		return mOptionalList.contains(userId);
	}

	public void addOptionalList(int userId) {
		mOptionalList.add(userId);
	}

	public void clearOptionalList() {
		mOptionalList.clear();
	}

}
