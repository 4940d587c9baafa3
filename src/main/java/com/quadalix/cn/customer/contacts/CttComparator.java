/*
 * Orders strings naturally but always puts "#" last, e.g. "#", "B", "A" sorts to A, B, #.
 */
package com.quadalix.cn.customer.contacts;

import java.util.Comparator;

public class CttComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		return (lhs.equals("#") && !rhs.equals("#")) ? 1 : (!lhs.equals("#") && rhs
				.equals("#")) ? -1 : lhs.compareTo(rhs);
	}

}
