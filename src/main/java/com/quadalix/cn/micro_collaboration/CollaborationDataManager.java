package com.quadalix.cn.micro_collaboration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The collaborations last loaded, in list order and by id, so the detail screens can show one
 * by its id.
 */
class CollaborationDataManager {

	private static CollaborationDataManager mManager;

	private ArrayList<Integer> mIdList = new ArrayList<Integer>();
	private HashMap<Integer, CollaborationData> mDataMap = new HashMap<Integer, CollaborationData>();

	static synchronized CollaborationDataManager getIntence() {
		if (mManager == null) {
			mManager = new CollaborationDataManager();
		}
		return mManager;
	}

	/** Replaces the list with the collaborations given. */
	void setDataList(ArrayList<CollaborationData> list) {
		mIdList.clear();
		for (CollaborationData data : list) {
			mIdList.add(data.getId());
			mDataMap.put(data.getId(), data);
		}
	}

	void putData(CollaborationData data) {
		mDataMap.put(data.getId(), data);
	}

	int getListSize() {
		return mIdList.size();
	}

	int getListItem(int index) {
		return mIdList.get(index);
	}

	/** The collaboration with the id; an empty one when it was never loaded. */
	CollaborationData getData(int id) {
		CollaborationData data = mDataMap.get(id);
		if (data == null) {
			data = new CollaborationData();
			data.setId(id);
			mDataMap.put(id, data);
		}
		return data;
	}
}
