/*
 * Two ordered lists of contract ids: one for the full list and one for search results. Reads are
 * public, but only the package can change them. Neither list checks for duplicates, so a caller
 * must clear a list before refilling it.
 */
package com.quadalix.cn.customer.contract;

import java.util.ArrayList;

/**
 * The contract ids shown in the list and those matching the search, in display order.
 */
public class ContractData {

	private ArrayList<Integer> mContractList;
	private ArrayList<Integer> mSearchList;

	public ContractData() {
		mContractList = new ArrayList<Integer>();
		mSearchList = new ArrayList<Integer>();
	}

	public int getContractListSize() {
		return mContractList.size();
	}

	public int getContractListItem(int index) {
		return mContractList.get(index);
	}

	protected void addContractList(int con_id) {
		mContractList.add(con_id);
	}

	protected void clearContractList() {
		mContractList.clear();
	}

	public int getSearchListSize() {
		return mSearchList.size();
	}

	public int getSearchListItem(int index) {
		return mSearchList.get(index);
	}

	protected void addSearchList(int con_id) {
		mSearchList.add(con_id);
	}

	protected void clearSearchList() {
		mSearchList.clear();
	}
}
