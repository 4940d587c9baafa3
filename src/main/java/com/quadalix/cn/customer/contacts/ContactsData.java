/*
 * Holds the grouping used by the contacts list: an ordered list of distinct initials, a map from
 * each initial to its distinct contact ids, and a separate list of the ids matched by the latest
 * search. ContactsLogic fills and sorts it, and the adapters read it.
 */
package com.quadalix.cn.customer.contacts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contacts grouped by the first letter of their spelling, plus the ids found by a search.
 */
public class ContactsData {

	/**
	 * Defines the group order. ContactsLogic sorts this list in place through getInitialList.
	 */
	private ArrayList<String> mInitialList = new ArrayList<String>();
	private HashMap<String, ArrayList<Integer>> mContactMap = new HashMap<String, ArrayList<Integer>>();
	private ArrayList<Integer> mSearchList = new ArrayList<Integer>();

	public ContactsData() {
	}

	/**
	 * Leaves the search list untouched. onSearchList clears it separately on each call.
	 */
	public void clearAllContactList() {
		mInitialList.clear();
		mContactMap.clear();
	}

	/** Adds the letter once; it is called once per contact. */
	public void addInitialList(String initial) {
		if (!mInitialList.contains(initial)) {
			mInitialList.add(initial);
		}
	}

	public ArrayList<String> getInitialList() {
		return mInitialList;
	}

	public int getInitialListSize() {
		return mInitialList.size();
	}

	public String getInitialListItem(int index) {
		return mInitialList.get(index);
	}

	/** The group index of the letter, or -1. */
	public int indexOfInitialListSize(String initial) {
		return mInitialList.indexOf(initial);
	}

	public void addContactList(String initial, int id) {
		ArrayList<Integer> list = mContactMap.get(initial);
		if (list == null) {
			list = new ArrayList<Integer>();
			mContactMap.put(initial, list);
		}
		// contains compares Integer values, so an id repeated under one initial is kept once.
		if (!list.contains(id)) {
			list.add(id);
		}
	}

	public int getContactListSize(String initial) {
		ArrayList<Integer> list = mContactMap.get(initial);
		return list == null ? 0 : list.size();
	}

	public int getContactListItem(String initial, int index) {
		// Throws if the initial has no list. Callers pass initials taken from mInitialList, and
		// ContactsLogic adds each of those together with at least one id.
		return mContactMap.get(initial).get(index);
	}

	public void clearSearchList() {
		mSearchList.clear();
	}

	public void addSearchList(int id) {
		// Has no duplicate check, because onSearchList visits each contact once per search.
		mSearchList.add(id);
	}

	public int getSearchListSize() {
		return mSearchList.size();
	}

	public int getSearchListItem(int index) {
		return mSearchList.get(index);
	}
}
