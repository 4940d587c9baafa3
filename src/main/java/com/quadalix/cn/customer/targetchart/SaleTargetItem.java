package com.quadalix.cn.customer.targetchart;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Sales objectives (per set time) and businesses of one salesman.
 */
public class SaleTargetItem {

	private String user_name;
	private TreeMap<Long, Integer> saleMap = new TreeMap<Long, Integer>();
	private ArrayList<Integer> businessList = new ArrayList<Integer>();

	public SaleTargetItem() {
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void putSaleMap(long time, int objective) {
		saleMap.put(time, objective);
	}

	/**
	 * Adds the business once; a repeated id is ignored.
	 */
	public void addBusinessList(int business_id) {
		if (!businessList.contains(business_id)) {
			businessList.add(business_id);
		}
	}

	public ArrayList<Integer> getBusinessList() {
		return businessList;
	}
}
