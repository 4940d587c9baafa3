package com.quadalix.cn.customer;

import java.util.ArrayList;
import java.util.HashMap;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.clue.ClueItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.customer.contract.ContractItem;

/**
 * The customer-domain cache the application hands out: customers, businesses, contacters, clues
 * and contracts by id, and the id lists of the customers held (mine and the pool's), businesses
 * and contacters. A map getter never returns null: an id not cached yet gets a new empty item.
 */
public class CustomerData {

	private HashMap<Integer, CustomerItem> mCustomerMap = new HashMap<Integer, CustomerItem>();
	private HashMap<Integer, BusinessItem> mBusinessMap = new HashMap<Integer, BusinessItem>();
	private HashMap<Integer, ContacterItem> mContacterMap = new HashMap<Integer, ContacterItem>();
	private HashMap<Integer, ClueItem> mClueMap = new HashMap<Integer, ClueItem>();
	private HashMap<Integer, ContractItem> mContractMap = new HashMap<Integer, ContractItem>();
	private ArrayList<Integer> mCustomerList = new ArrayList<Integer>();
	private ArrayList<Integer> mBusinessList = new ArrayList<Integer>();
	private ArrayList<Integer> mContacterList = new ArrayList<Integer>();

	public CustomerData() {}

	public CustomerItem getCustomerMap(int ctmId) {
		CustomerItem item = mCustomerMap.get(ctmId);
		if (item == null) {
			item = new CustomerItem();
			item.setCustomer_id(ctmId);
			mCustomerMap.put(ctmId, item);
		}
		return item;
	}

	/** A null item is not stored, so the next get makes an empty one. */
	public void putCustomerMap(int ctmId, CustomerItem item) {
		if (item != null) {
			mCustomerMap.put(ctmId, item);
		}
	}

	public BusinessItem getBusinessMap(int busId) {
		BusinessItem item = mBusinessMap.get(busId);
		if (item == null) {
			item = new BusinessItem();
			item.setBusiness_id(busId);
			mBusinessMap.put(busId, item);
		}
		return item;
	}

	/** A null item is not stored, so the next get makes an empty one. */
	public void putBusinessMap(int busId, BusinessItem item) {
		if (item != null) {
			mBusinessMap.put(busId, item);
		}
	}

	public ContacterItem getContacterMap(int cttId) {
		ContacterItem item = mContacterMap.get(cttId);
		if (item == null) {
			item = new ContacterItem();
			item.setContacter_id(cttId);
			mContacterMap.put(cttId, item);
		}
		return item;
	}

	/** A null item is not stored, so the next get makes an empty one. */
	public void putContacterMap(int cttId, ContacterItem item) {
		if (item != null) {
			mContacterMap.put(cttId, item);
		}
	}

	public ClueItem getClueMap(int clueId) {
		ClueItem item = mClueMap.get(clueId);
		if (item == null) {
			item = new ClueItem();
			item.setClue_id(clueId);
			mClueMap.put(clueId, item);
		}
		return item;
	}

	public ContractItem getContractMap(int conId) {
		ContractItem item = mContractMap.get(conId);
		if (item == null) {
			item = new ContractItem();
			item.setCon_id(conId);
			mContractMap.put(conId, item);
		}
		return item;
	}

	public ArrayList<Integer> getCustomerList() {
		return mCustomerList;
	}

	/** The listed customers that a public pool holds (pooled) or that are mine (not pooled). */
	public ArrayList<Integer> getCustomerList(boolean pooled) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int id : mCustomerList) {
			if ((getCustomerMap(id).getPool_id() != 0) == pooled) {
				list.add(id);
			}
		}
		return list;
	}

	public void addCustomerList(int ctmId) {
		if (!mCustomerList.contains(ctmId)) {
			mCustomerList.add(ctmId);
		}
	}

	public void clearCustomerList() {
		mCustomerList.clear();
	}

	public ArrayList<Integer> getBusinessList() {
		return mBusinessList;
	}

	public void addBusinessList(int busId) {
		if (!mBusinessList.contains(busId)) {
			mBusinessList.add(busId);
		}
	}

	/** Puts the id at index, moving it there if the list already holds it. */
	public void addBusinessList(int index, int busId) {
		mBusinessList.remove(Integer.valueOf(busId));
		mBusinessList.add(Math.min(index, mBusinessList.size()), busId);
	}

	public void clearBusinessList() {
		mBusinessList.clear();
	}

	public ArrayList<Integer> getContacterList() {
		return mContacterList;
	}

	public int getContacterListSize() {
		return mContacterList.size();
	}

	public int getContacterListItem(int index) {
		return mContacterList.get(index);
	}

	public void addContacterList(int cttId) {
		if (!mContacterList.contains(cttId)) {
			mContacterList.add(cttId);
		}
	}

	public void clearContacterList() {
		mContacterList.clear();
	}
}
