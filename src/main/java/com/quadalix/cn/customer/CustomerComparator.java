/*
 * Orders customer ids by fetching each one from the application's customer cache. With sortType 0
 * it compares a lower-cased spelling, falling back to the name. Any other sortType puts the larger
 * update_time first.
 */
package com.quadalix.cn.customer;

import java.util.Comparator;

import org.talbenor.data.TeamApplication;

/**
 * Orders customer ids: sortType 0 by the name's spelling, any other value newest update first.
 */
public class CustomerComparator implements Comparator<Integer> {

	private TeamApplication mApp;
	private int sortType;

	public CustomerComparator(TeamApplication mApp, int sortType) {
		this.mApp = mApp;
		this.sortType = sortType;
	}

	@Override
	public int compare(Integer lhs, Integer rhs) {
		// getCustomerMap creates and caches an empty item for an unknown id, so left and right are
		// never null.
		CustomerItem left = mApp.getCustomerData().getCustomerMap(lhs);
		CustomerItem right = mApp.getCustomerData().getCustomerMap(rhs);
		if (sortType == 0) {
			return spell(left).compareTo(spell(right));
		}
		// The arguments are swapped so the larger update_time sorts first. Integer.compare cannot
		// overflow the way a subtraction could.
		return Integer.compare(right.getUpdate_time(), left.getUpdate_time());
	}

	private String spell(CustomerItem item) {
		String s = item.getSprll1();
		if (s == null || s.length() == 0) {
			s = item.getCustomer_name();
		}
		// A customer with neither a spelling nor a name compares as the empty string, so it sorts
		// before all others.
		return s == null ? "" : s.toLowerCase();
	}
}
