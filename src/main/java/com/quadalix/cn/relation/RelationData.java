/*
 * Lazily created, process-wide list of related accounts, kept in the order added. Indexes are
 * positions in this list and shift after removeData. Only getIntence is synchronized; the list
 * methods are not.
 */
package com.quadalix.cn.relation;

import org.talbenor.data.UserInfo;

import java.util.ArrayList;

/**
 * The accounts related to the logged-in one (reply 153 and the pushes 150/152/154/155).
 */
public class RelationData {

	private static RelationData mRelationData;

	private ArrayList<UserInfo> mList = new ArrayList<UserInfo>();

	private RelationData() {
	}

	public static synchronized RelationData getIntence() {
		if (mRelationData == null) {
			mRelationData = new RelationData();
		}
		return mRelationData;
	}

	public int getCount() {
		return mList.size();
	}

	public UserInfo getData(int index) {
		return mList.get(index);
	}

	public void addData(UserInfo info) {
		mList.add(info);
	}

	public void removeData(int index) {
		mList.remove(index);
	}

	public void clearData() {
		mList.clear();
	}

}
