package com.quadalix.cn.sign;

import java.util.ArrayList;

/**
 * Today's clock-in records of the user, one SignItem per configuration, filled from reply 362.
 */
public class SignDayItem {

	private ArrayList<SignItem> mSignList = new ArrayList<SignItem>();

	public SignDayItem() {
	}

	public int getSignListSize() {
		return mSignList.size();
	}

	public SignItem getSignListItem(int index) {
		return mSignList.get(index);
	}

	public void addSignList(SignItem item) {
		mSignList.add(item);
	}

	public void clearSignList() {
		mSignList.clear();
	}
}
