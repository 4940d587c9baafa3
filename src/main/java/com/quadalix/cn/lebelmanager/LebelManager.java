/*
 * Holds an ordered, growable list of label strings that the popup's grid reads by index and count;
 * getLebelStr throws for an index outside 0 to size minus 1.
 */
package com.quadalix.cn.lebelmanager;

import java.util.ArrayList;

/**
 * The labels a LebelPopup offers, in their order.
 */
public class LebelManager {

	private ArrayList<String> mLebels = new ArrayList<String>();

	public LebelManager() {
	}

	public void clearLebelData() {
		mLebels.clear();
	}

	public void addLebel(String lebel) {
		mLebels.add(lebel);
	}

	public String getLebelStr(int index) {
		return mLebels.get(index);
	}

	public int getLebelSize() {
		return mLebels.size();
	}
}
